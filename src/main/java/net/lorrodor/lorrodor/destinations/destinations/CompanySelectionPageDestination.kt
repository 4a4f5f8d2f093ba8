/*
 * Argument-free destination whose route is just its base route; it renders CompanySelectionPage
 * with the scope's navigator.
 */
package net.lorrodor.lorrodor.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.CompanySelectionPage

object CompanySelectionPageDestination : DirectionDestination {
    override val route: String
    override val baseRoute: String = "company_selection_page"

    init {
        route = baseRoute
    }

    /**
     * With no arguments the object itself serves as the Direction, so invoke returns it.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CompanySelectionPage(
            navigator = destinationsNavigator
        )
    }
}
