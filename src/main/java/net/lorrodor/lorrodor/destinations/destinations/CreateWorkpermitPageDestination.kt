/*
 * Maps the create-workpermit screen to a navigation route carrying one string argument,
 * propertyUuid. Callers build a Direction through either invoke overload, which appends the
 * serialized value to baseRoute, while route and arguments declare the matching pattern. Content
 * reads the value back from navArgs and hands it, with the navigator and an auth view model from
 * the dependency container, to CreateWorkpermitPage. Both argsFrom methods rebuild NavArgs from
 * saved navigation state and throw when the value is absent.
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
import net.lorrodor.lorrodor.pages.CreateWorkpermitPage

object CreateWorkpermitPageDestination: TypedDestination<CreateWorkpermitPageDestination.NavArgs> {
    /**
     * Delegates to the operator overload so both entry points yield the same route string.
     */
    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid = propertyUuid)
    }
    operator fun invoke(propertyUuid: String): Direction {
        // The result fills the {propertyUuid} placeholder of route: create_workpermit_page/
        // followed by the serialized value.
        return Direction(
            route = "$baseRoute/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)
        )
    }
    override val baseRoute: String = "create_workpermit_page"
    override val route: String = "$baseRoute/{propertyUuid}"
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument(name = "propertyUuid") {
            type = DestinationsStringNavType
        }
    )
    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Positional destructuring takes the first NavArgs component, so field order in NavArgs
        // matters here.
        val (propertyUuid) = navArgs

        // require picks the dependency by the expected parameter type and fails when the container
        // lacks it.
        CreateWorkpermitPage(
            navigator = destinationsNavigator,
            authViewModel = dependencyContainer.require(),
            propertyUuid = propertyUuid
        )
    }
    /**
     * A missing value throws instead of defaulting, because NavArgs.propertyUuid is non-null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }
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
