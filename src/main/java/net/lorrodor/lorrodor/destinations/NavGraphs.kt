/*
 * Declares the app's one navigation graph for the compose-destinations host that MainActivity
 * creates. NavGraph implements the library's NavGraphSpec and indexes its destinations by route.
 * NavGraphs.root lists every page, starting at company selection. A page reaches the host only by
 * appearing in that list and being imported here; its parameters and injected dependencies are
 * resolved through that route.
 */
package net.lorrodor.lorrodor.destinations

import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import net.lorrodor.lorrodor.destinations.destinations.AmenityPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BulletinPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BillsPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CompanySelectionPageDestination
import net.lorrodor.lorrodor.destinations.destinations.DashboardPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateGatePassPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateWorkpermitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.CreateVisitorPageDestination
import net.lorrodor.lorrodor.destinations.destinations.Destination
import net.lorrodor.lorrodor.destinations.destinations.EmergencyContactPageDestination
import net.lorrodor.lorrodor.destinations.destinations.FaqsPageDestination
import net.lorrodor.lorrodor.destinations.destinations.GatePassPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.LeasePageDestination
import net.lorrodor.lorrodor.destinations.destinations.LoginPageDestination
import net.lorrodor.lorrodor.destinations.destinations.NotificationPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PaymentRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PetPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PetRegistrationPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PropertyPageDestination
import net.lorrodor.lorrodor.destinations.destinations.QRDetailPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.SignUpDestination
import net.lorrodor.lorrodor.destinations.destinations.SoaViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.UnitInfoPageDestination
import net.lorrodor.lorrodor.destinations.destinations.UnitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.VehiclePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ViolationPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ReserveAmenitiesPageDestination
import net.lorrodor.lorrodor.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.VisitorPageDestination

/**
 * A graph is a route name, a start destination and its pages; nestedNavGraphs defaults to empty,
 * so root is one flat graph.
 */
data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<Destination>,
    override val nestedNavGraphs: List<NavGraph> = emptyList()
) : NavGraphSpec {
    /**
     * Built once at construction with associateBy, so if two destinations shared a route only the
     * later one would be kept. A destination left out of the list has no entry here, and the host
     * cannot show it.
     */
    override val destinationsByRoute: Map<String, Destination> = destinations.associateBy { it.route }
}

/**
 * A single shared instance, so the graph and its route map are built once per process.
 */
object NavGraphs {
    /**
     * The app opens on company selection because it is the start route. The list order has no
     * effect on lookup, which goes through destinationsByRoute; a new page must be added to this
     * list as well as imported.
     */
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
            NotificationPageDestination,
            DashboardPageDestination,
            QRDetailPageDestination,
            SoaViewerPageDestination,
            UnitPageDestination,
            UnitInfoPageDestination,
            LeasePageDestination,
            ConcernPageDestination,
            CreateConcernPageDestination,
            ServiceRequestPageDestination,
            CreateServiceRequestPageDestination,
            BillsPageDestination,
            PaymentRequestPageDestination,
            ActionSuccessPageDestination,
            PetPageDestination,
            PetRegistrationPageDestination,
            VehiclePageDestination,
            ViolationPageDestination,
            AmenityPageDestination,
            ReserveAmenitiesPageDestination,
            WorkpermitPageDestination,
            CreateWorkpermitPageDestination,
            GatePassPageDestination,
            CreateGatePassPageDestination,
            VisitorPageDestination,
            CreateVisitorPageDestination
        )
    )
}
