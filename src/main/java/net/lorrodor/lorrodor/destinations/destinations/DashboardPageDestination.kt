/*
 * Binds the dashboard screen to a route of the form dashboard_page/{propertyUuid}. The operator
 * invoke serializes a property id into a concrete Direction, and the NavArgs overload forwards to
 * it. When shown, Content resolves an auth view model from the dependency container and passes it,
 * the navigator and the id to DashboardPage. The argsFrom pair restores the id from a Bundle or
 * SavedStateHandle and refuses to continue without it.
 */
package net.lorrodor.lorrodor.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.DashboardPage

object DashboardPageDestination: TypedDestination<DashboardPageDestination.NavArgs> {
    /**
     * Unpacks NavArgs and reuses the string overload, keeping one place that formats the route.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }
    operator fun invoke(propertyUuid: String): Direction {
        // Example shape: dashboard_page/ plus whatever serializeValue returns for the given id.
        return Direction(
            route = "$baseRoute/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
        )
    }
    override val baseRoute: String = "dashboard_page"
    override val route: String = "$baseRoute/{propertyUuid}"
    /**
     * Declares the single string argument whose name must match the placeholder in route.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument(name = "propertyUuid") {
            type = DestinationsStringNavType
        }
    )
    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Takes NavArgs' first component by position; reordering NavArgs fields would change what
        // is read.
        val (propertyUuid) = navArgs

        // The auth view model comes from require, which looks it up by type in the container.
        DashboardPage(
            authViewModel = dependencyContainer.require(),
            navigator = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }
    /**
     * Same rule as the Bundle variant: absence throws, since NavArgs has no nullable field.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }
    data class NavArgs (
        val propertyUuid: String
    )
}
