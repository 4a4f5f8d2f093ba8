/*
 * Describes the navigation destination that opens ServiceRequestPage with two required string
 * arguments, a property UUID and a recipient. The route template, the argument list, the two
 * argsFrom readers and the invoke builder all share the keys propertyUuid and recipient, so
 * renaming one means renaming them all. Callers build a Direction through invoke, the navigation
 * library matches it against route, and Content reads the values back as NavArgs to render the
 * page.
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
import net.lorrodor.lorrodor.pages.ServiceRequestPage

object ServiceRequestPageDestination : TypedDestination<ServiceRequestPageDestination.NavArgs> {

    override val baseRoute = "service_request_page"

    /**
     * Each placeholder's position must match the segment order written by invoke, or the two
     * values would be read back swapped.
     */
    override val route = "$baseRoute/{propertyUuid}/{recipient}"

    override val arguments: List<NamedNavArgument> get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
            navArgument("recipient") {
                type = DestinationsStringNavType
            }
    )

    /**
     * Reads both arguments from a Bundle; if either key is missing, the call throws instead of
     * returning a partial NavArgs.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
                propertyUuid =
                    DestinationsStringNavType.safeGet(bundle,"propertyUuid")
                            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                recipient =
                    DestinationsStringNavType.safeGet(bundle,"recipient")
                            ?: throw RuntimeException("'recipient' argument is mandatory, but was not present!")
        )
    }



    /**
     * Mirrors the Bundle reader for a SavedStateHandle, with the same keys and the same failure on
     * a missing value.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
                propertyUuid =
                    DestinationsStringNavType.get(savedStateHandle,"propertyUuid")
                                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                recipient =
                    DestinationsStringNavType.get(savedStateHandle,"recipient")
                                ?: throw RuntimeException("'recipient' argument is mandatory, but was not present!")
            )
    }



    data class NavArgs(
            val propertyUuid: String,
            val recipient: String
    )

    /**
     * The string nav type serializes each value before it goes into its path segment, in the same
     * order as the route template.
     */
    operator fun invoke(propertyUuid: String, recipient: String) : Direction {
        return Direction(
                "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}" +
                        "/${DestinationsStringNavType.serializeValue("recipient", recipient)}"
        )
    }



    override operator fun invoke(navArgs: NavArgs) : Direction = invoke(
            propertyUuid = navArgs.propertyUuid,
            recipient = navArgs.recipient
    )




    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependenciesContainer = buildDependencies()
        // Destructuring follows the NavArgs constructor order, so reordering its properties would
        // swap these two values.
        val (propertyUuid, recipient) = navArgs
        ServiceRequestPage(
                authViewModel = dependenciesContainer.require(),
                navigator = destinationsNavigator, propertyUuid = propertyUuid, recipient = recipient
        )
    }
}
