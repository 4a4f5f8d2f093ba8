/*
 * Navigation destination for the concern page, carrying propertyUuid and recipientUuid as two path
 * segments. invoke turns the ids into a Direction, argsFrom reads them back into NavArgs from a
 * Bundle or SavedStateHandle and fails if either is absent, and Content passes them with an
 * AuthViewModel and the navigator to ConcernPage.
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
import net.lorrodor.lorrodor.pages.ConcernPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object ConcernPageDestination : TypedDestination<net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs> {
    override val route: String
    override val baseRoute: String = "concern_page"

    init {
        // baseRoute is declared above this block, so it is already set here; the placeholder names
        // must match the keys in arguments and argsFrom.
        route = baseRoute + "/{propertyUuid}/{recipientUuid}"
    }

    operator fun invoke(propertyUuid: String, recipientUuid: String): Direction {
        // Each value goes through the string nav type's serializer before joining, in the same
        // order, property then recipient, as the placeholders in route.
        return Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid) + "/" + DestinationsStringNavType.serializeValue("recipientUuid", recipientUuid))
    }

    /**
     * Unpacks NavArgs and delegates to the two-string invoke, so both ways of navigating build the
     * same path.
     */
    override fun invoke(navArgs: net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs): Direction = this(
	    propertyUuid = navArgs.propertyUuid,
		recipientUuid = navArgs.recipientUuid
)

    /**
     * When safeGet yields null for a key, the elvis throws a RuntimeException naming that
     * argument, so NavArgs never holds a null id.
     */
    override fun argsFrom(bundle: Bundle?): net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs {
        return net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            recipientUuid = DestinationsStringNavType.safeGet(bundle, "recipientUuid")
                ?: throw RuntimeException("'recipientUuid' argument is mandatory, but was not present!")
        )
    }

    /**
     * Mirrors the Bundle overload for a SavedStateHandle source, with the same exceptions for a
     * missing argument.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs {
        return net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
            recipientUuid = DestinationsStringNavType.get(savedStateHandle, "recipientUuid")
                ?: throw RuntimeException("'recipientUuid' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val propertyUuid: String,
        val recipientUuid: String
    )

    /**
     * Declared as a getter, so a new list of both string arguments is built on each read.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("propertyUuid") { type = DestinationsStringNavType },
		navArgument("recipientUuid") { type = DestinationsStringNavType }
)

    @Composable
    override fun DestinationScope<net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination.NavArgs>.Content()
{
        // require takes the AuthViewModel from this container by type.
        val dependenciesContainer = buildDependencies()

        val propertyUuid = navArgs.propertyUuid
		val recipientUuid = navArgs.recipientUuid

        ConcernPage(
            authVM = dependenciesContainer.require<AuthViewModel>(),
            navigator = destinationsNavigator,
            propertyUuid = propertyUuid,
			recipientUuid = recipientUuid
        )
    }
}
