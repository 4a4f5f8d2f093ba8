/*
 * Connects the emergency-contact screen to a route that carries a property id as its only string
 * argument. Directions are built by serializing that id after baseRoute, matching the route
 * pattern and argument list declared below. Content resolves an auth view model, destructures the
 * id from navArgs and renders EmergencyContactPage with the navigator. Restoring arguments from a
 * Bundle or SavedStateHandle goes through the same string nav type and throws if the id is
 * missing.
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
import net.lorrodor.lorrodor.pages.EmergencyContactPage

object EmergencyContactPageDestination: TypedDestination<EmergencyContactPageDestination.NavArgs> {
    /**
     * Forwards to the string overload so a NavArgs value and a raw id produce identical
     * Directions.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }
    operator fun invoke(propertyUuid: String): Direction {
        // Route becomes emergency_contact_page/ followed by the serialized id, filling the
        // {propertyUuid} slot.
        return Direction(
            route = "$baseRoute/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
        )
    }
    override val baseRoute: String = "emergency_contact_page"
    override val route: String = "$baseRoute/{propertyUuid}"
    /**
     * The argument name here must equal the route placeholder, or the value cannot be matched.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument(name = "propertyUuid") {
            type = DestinationsStringNavType
        }
    )
    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Destructuring is positional, reading the first NavArgs property.
        val (propertyUuid) = navArgs

        // require supplies the auth view model by its type; a container without one makes this
        // call fail.
        EmergencyContactPage(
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
     * The id is mandatory, so a missing entry throws rather than yielding a NavArgs with a
     * default.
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
