/*
 * Connects the pet registration page to typed navigation. invoke serializes a property id into the
 * route path. The argsFrom overloads read that id back from a bundle or a SavedStateHandle into
 * NavArgs. Content passes it to PetRegistrationPage, whose navigator parameter is named nav,
 * together with an AuthViewModel required from the dependency container. Every step depends on the
 * argument key propertyUuid.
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

import net.lorrodor.lorrodor.pages.PetRegistrationPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object PetRegistrationPageDestination : TypedDestination<PetRegistrationPageDestination.NavArgs> {

    override val baseRoute: String = "pet_registration_page"
    /**
     * The path segment after pet_registration_page/ is matched to the argument named propertyUuid
     * declared in arguments.
     */
    override val route: String = "$baseRoute/{propertyUuid}"

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    /**
     * Serializes the raw id through DestinationsStringNavType before inserting it into the path,
     * so the value read back by argsFrom goes through the same string type.
     */
    operator fun invoke(
        propertyUuid: String,
    ): Direction {

        return Direction(
            "${baseRoute}/${
                com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue(
                    "propertyUuid",
                    propertyUuid,
                )
            }"
        )
    }

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument("propertyUuid") {
            type = DestinationsStringNavType
        },
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring relies on NavArgs having propertyUuid as its first and only component.
        val (propertyUuid) = navArgs
        val dependencyContainer =
            buildDependencies()
        PetRegistrationPage(
            dependencyContainer.require<AuthViewModel>(false),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )
    }

    /**
     * A null bundle or absent key ends in RuntimeException, so this page is never shown without an
     * id.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(
                bundle,
                "propertyUuid",
            )
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    /**
     * The SavedStateHandle path has the same failure case as the bundle path.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(
                savedStateHandle,
                "propertyUuid",
            )
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
        )
    }

    data class NavArgs(
        val propertyUuid: String,
    )
}
