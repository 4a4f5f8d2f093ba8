/*
 * Declares the login screen as a route with no arguments: route equals baseRoute, and invoke
 * returns the object itself as the Direction.
 */
package net.lorrodor.lorrodor.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.LoginPage

object LoginPageDestination : DirectionDestination {
    override val baseRoute: String = "login_page"
    override val route: String = baseRoute

    operator fun invoke(): Direction = this

    /**
     * LoginPage's authViewModel and widthSizeClass are both required from the dependencies by
     * their parameter types, so the host must register both.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencies = buildDependencies()
        LoginPage(
            navigator = destinationsNavigator,
            authViewModel = dependencies.require(),
            widthSizeClass = dependencies.require()
        )
    }
}
