package net.lorrodor.lorrodor.destinations

import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import net.lorrodor.lorrodor.destinations.destinations.AmenityPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BulletinPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CompanySelectionPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateWorkpermitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.Destination
import net.lorrodor.lorrodor.destinations.destinations.EmergencyContactPageDestination
import net.lorrodor.lorrodor.destinations.destinations.FaqsPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.LoginPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PropertyPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ReserveAmenitiesPageDestination
import net.lorrodor.lorrodor.destinations.destinations.SignUpDestination
import net.lorrodor.lorrodor.destinations.destinations.WorkpermitPageDestination

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<Destination>,
    override val nestedNavGraphs: List<NavGraph> = emptyList()
) : NavGraphSpec {
    override val destinationsByRoute: Map<String, Destination> = destinations.associateBy { it.route }
}

object NavGraphs {
    val root = NavGraph(
        route = "root",
        startRoute = CompanySelectionPageDestination,
        destinations = listOf(
            CompanySelectionPageDestination,
            LoginPageDestination,
            SignUpDestination,
            PropertyPageDestination,
            HomePageDestination,
            FaqsPageDestination,
            EmergencyContactPageDestination,
            ProfilePageDestination,
            PdfImageViewerPageDestination,
            BulletinPageDestination,
            AmenityPageDestination,
            ReserveAmenitiesPageDestination,
            WorkpermitPageDestination,
            CreateWorkpermitPageDestination
        )
    )
}
