/*
 * Declares the navigation destination for PaymentRequestPage, keyed by one mandatory string,
 * propertyUuid. invoke writes that value into the route path. argsFrom reads it back from either a
 * Bundle or a SavedStateHandle and throws a RuntimeException when it is missing. Content passes it
 * on with an AuthViewModel from the dependency container and the destination's navigator. The key
 * name propertyUuid has to agree across route, arguments, argsFrom and invoke.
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
import net.lorrodor.lorrodor.pages.PaymentRequestPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object PaymentRequestPageDestination : TypedDestination<PaymentRequestPageDestination.NavArgs>
    {

    override val route: String = "payment_request_page/{propertyUuid}"

    override val baseRoute: String = "payment_request_page"

    /**
     * Both argsFrom overloads must use the same key, so that a Direction built by invoke can be
     * read back from either source.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    )

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
    )

    override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.propertyUuid)

    /**
     * The value is serialized by the same nav type that argsFrom uses to read it, which keeps the
     * two sides consistent; an ID like 42 gives payment_request_page/42.
     */
    public operator fun invoke(propertyUuid: String): Direction = Direction(
        route = "payment_request_page/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}",
        )

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument("propertyUuid") {
            type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependenciesContainer = buildDependencies()
        val propertyUuid = navArgs.propertyUuid
        PaymentRequestPage(
            authViewModel = dependenciesContainer.require<AuthViewModel>(),
            propertyUuid = propertyUuid,
            nav = destinationsNavigator
                )

        }

    public data class NavArgs(
        public val propertyUuid: String,
        )
    }
