/*
 * Defines the navigation destination that opens ViolationPage for the property named by a string
 * route argument, propertyUuid. invoke builds the Direction by appending the serialized id to
 * "violation_page/", which fills the {propertyUuid} slot of route. When the screen is shown,
 * Content reads the id from navArgs and hands it, with the destinations navigator and an auth view
 * model, to ViolationPage. argsFrom reads the same key from either a Bundle or a SavedStateHandle,
 * and both versions reject a missing value.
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
import net.lorrodor.lorrodor.pages.ViolationPage

object ViolationPageDestination : TypedDestination<ViolationPageDestination.NavArgs> {

    override val baseRoute: String = "violation_page"

    override val route: String = "violation_page/{propertyUuid}"

    override val arguments: List<NamedNavArgument> = listOf(navArgument("propertyUuid") {
        type = DestinationsStringNavType
    })

    override operator fun invoke(navArgs: NavArgs): Direction = invoke(propertyUuid =
            navArgs.propertyUuid)

    /**
     * The prefix must match baseRoute and the path shape of route, or the built Direction would
     * not resolve to this destination.
     */
    operator fun invoke(propertyUuid: String): Direction = Direction("violation_page/" + 
            DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The auth view model is pulled from this container by its type with require().
        val dependencyContainer = buildDependencies()
        val propertyUuid = navArgs.propertyUuid
        ViolationPage(
                navController = destinationsNavigator,
                propertyUuid = propertyUuid,
                authViewModel = dependencyContainer.require()
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        val propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
        if (propertyUuid == null) { throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!") }
        return NavArgs(propertyUuid)
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        // This path serves state restored through SavedStateHandle and gives the same error as the
        // Bundle version when the key is absent.
        val propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
        if (propertyUuid == null) { throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!") }
        return NavArgs(propertyUuid)
    }

    data class NavArgs(
        val propertyUuid: String
    )
}
