/*
 * Registers the property page as a navigation destination that takes no arguments and has a fixed
 * route. When it is shown, it builds the scope's dependencies and passes one of them, with the
 * navigator, to the page.
 */
package net.lorrodor.lorrodor.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.PropertyPage

object PropertyPageDestination : DirectionDestination {
    override val baseRoute: String = "property_page"
    override val route: String = baseRoute

    /**
     * With no arguments, the object itself serves as the Direction to navigate to.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencies = buildDependencies()
        PropertyPage(dependencies.require(), destinationsNavigator)
    }
}
