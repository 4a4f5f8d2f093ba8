/*
 * Declares a navigation screen that takes one required string, propertyUuid, and shows the gate
 * pass creation page for it. A caller gets a Direction from invoke, which writes the value into
 * the route path. On arrival, argsFrom reads the value back from a Bundle or SavedStateHandle into
 * NavArgs, and Content draws the page with it. The route placeholder, the navArgument name and the
 * keys read in argsFrom must all be the same string.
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
import net.lorrodor.lorrodor.pages.CreateGatePassPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

object CreateGatePassPageDestination : TypedDestination<CreateGatePassPageDestination.NavArgs> {

    /**
     * The {propertyUuid} segment is filled from the argument declared under the same name in
     * arguments.
     */
    override val route: String = "create_gate_pass_page/{propertyUuid}"

    override val baseRoute: String = "create_gate_pass_page"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(name = "propertyUuid") {
                type = DestinationsStringNavType
            },
        )

    operator fun invoke(
        propertyUuid: String,
    ): Direction {
        // For a value the serializer leaves as is, invoke("abc") yields create_gate_pass_page/abc,
        // which matches route with its placeholder filled.
        return Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))
    }

    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
        navArgs.propertyUuid,
        )
    }

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // NavArgs has one property, so this destructuring takes propertyUuid as its first
        // component.
        val (propertyUuid) = navArgs
        CreateGatePassPage(
            nav = destinationsNavigator,
            authViewModel = dependencyContainer.require<AuthViewModel>(),
            propertyUuid = propertyUuid,
        )
    }

    /**
     * A missing value throws here instead of building NavArgs with a null.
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
