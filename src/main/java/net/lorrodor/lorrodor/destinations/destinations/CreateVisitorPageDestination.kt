/*
 * Ties the visitor creation page into navigation under a route with one path argument,
 * propertyUuid. Navigating there starts with invoke, which builds a Direction from the base route
 * and the serialized identifier. When the screen opens, argsFrom recovers the identifier from
 * either a Bundle or a SavedStateHandle and throws if it is absent. Content then hands it to the
 * page along with the navigator and an AuthViewModel from the dependency container.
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
import net.lorrodor.lorrodor.pages.CreateVisitorPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object CreateVisitorPageDestination : TypedDestination<CreateVisitorPageDestination.NavArgs> {

    /**
     * The text inside the braces is the argument key, shared with navArgument and both argsFrom
     * methods.
     */
    override val route: String = "create_visitor_page/{propertyUuid}"

    override val baseRoute: String = "create_visitor_page"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(name = "propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // Example: invoke("v9") gives create_visitor_page/v9, assuming the serializer keeps plain
        // letters and digits unchanged.
        return Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))
    }

    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
        navArgs.propertyUuid,
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Dependencies are built before the page so that require can supply the AuthViewModel.
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        CreateVisitorPage(
            nav = destinationsNavigator,
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            propertyUuid = propertyUuid,
        )
    }

    /**
     * The Bundle may be null; in that case the value is missing and the exception is thrown.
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

    data class NavArgs(
        val propertyUuid: String,
    )
}
