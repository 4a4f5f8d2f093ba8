/*
 * Declares the route for the service request creation page, keyed by one required string,
 * propertyUuid. The invoke overloads turn that string, or a NavArgs holding it, into a Direction
 * whose path carries the value. The two argsFrom methods do the reverse, reading the value from a
 * Bundle or SavedStateHandle. Both throw if the value is absent. Content passes the value to the
 * page together with the navigator and an AuthViewModel it requires from the built dependency
 * container.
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
import net.lorrodor.lorrodor.pages.CreateServiceRequestPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object CreateServiceRequestPageDestination : TypedDestination<CreateServiceRequestPageDestination.NavArgs> {

    /**
     * The base route plus one path segment holding the property identifier; the brace name must
     * match the declared argument.
     */
    override val route: String = "create_service_request_page/{propertyUuid}"

    override val baseRoute: String = "create_service_request_page"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(name = "propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // The value is run through the string nav type's serializer before joining, so
        // invoke("p1") gives create_service_request_page/p1 when serialization leaves it
        // unchanged.
        return Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))
    }

    /**
     * Forwards to the single-string overload, so both ways of navigating build the same path.
     */
    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
        navArgs.propertyUuid,
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        val (propertyUuid) = navArgs
        CreateServiceRequestPage(
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid,
        )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    /**
     * Used when the arguments come from a SavedStateHandle rather than a Bundle; the missing-value
     * rule is the same.
     */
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
