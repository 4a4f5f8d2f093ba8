/*
 * Navigation destination for the concern-creation page, with a single propertyUuid path segment.
 * invoke builds a Direction from the id, argsFrom rebuilds NavArgs from a Bundle or
 * SavedStateHandle and throws when the id is missing, and Content passes it with an AuthViewModel
 * and the navigator to CreateConcernPage.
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
import net.lorrodor.lorrodor.pages.CreateConcernPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object CreateConcernPageDestination : TypedDestination<net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs> {
    override val route: String
    override val baseRoute: String = "create_concern_page"

    init {
        // Runs after baseRoute is initialised, since that property is declared first, giving the
        // template create_concern_page/{propertyUuid}.
        route = baseRoute + "/{propertyUuid}"
    }

    operator fun invoke(propertyUuid: String): Direction {
        // Fills the one placeholder with the serialized id, so the result is create_concern_page/
        // followed by that value.
        return Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))
    }

    /**
     * Delegates to the string overload so NavArgs and plain-id navigation produce identical paths.
     */
    override fun invoke(navArgs: net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs): Direction = this(
	    propertyUuid = navArgs.propertyUuid
)

    override fun argsFrom(bundle: Bundle?): net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs {
        // A null from safeGet becomes a RuntimeException, so NavArgs always carries a non-null id.
        return net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs {
        return net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val propertyUuid: String
    )

    /**
     * This key must equal the placeholder in route and the key read in both argsFrom overloads.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(
        navArgument("propertyUuid") { type = DestinationsStringNavType }
)

    @Composable
    override fun DestinationScope<net.lorrodor.lorrodor.destinations.destinations.CreateConcernPageDestination.NavArgs>.Content()
{
        // require takes the AuthViewModel from this container by type.
        val dependenciesContainer = buildDependencies()

        val propertyUuid = navArgs.propertyUuid

        CreateConcernPage(
            authViewModel = dependenciesContainer.require<AuthViewModel>(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }
}
