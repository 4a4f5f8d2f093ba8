/*
 * Defines the navigation destination for reserving amenities, keyed by a mandatory property UUID
 * carried as a path segment of its route. Directions are built from the UUID alone or from
 * NavArgs, and both paths produce the same route. On arrival, argsFrom restores the UUID from a
 * Bundle or a SavedStateHandle. Content then resolves two dependencies and hands them, the
 * navigator and the UUID to the page.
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
import net.lorrodor.lorrodor.pages.ReserveAmenitiesPage

object ReserveAmenitiesPageDestination : TypedDestination<ReserveAmenitiesPageDestination.NavArgs> {
    override val baseRoute: String = "reserve_amenities_page"
    override val route: String = "${baseRoute}/{propertyUuid}"

    /**
     * Delegates to the string overload so that both entry points build the route the same way.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    operator fun invoke(propertyUuid: String): Direction {
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val arguments: List<NamedNavArgument> get() = listOf(navArgument("propertyUuid") {
        type = DestinationsStringNavType
    })

    data class NavArgs(
        val propertyUuid: String,
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencies = buildDependencies()
        val propertyUuid = navArgs.propertyUuid
        // Each require() call resolves its dependency from the type of the page parameter it
        // fills, so the two calls can return different objects. Changing the page's parameter
        // types or their order changes what each call asks for.
        ReserveAmenitiesPage(dependencies.require(), dependencies.require(), destinationsNavigator, propertyUuid)
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        // A missing propertyUuid throws, since the page is never opened without one.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        // This path restores arguments from saved state and enforces the same mandatory rule as
        // the Bundle path.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }
}
