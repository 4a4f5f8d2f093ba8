/*
 * Describes a navigation destination that takes one required string, propertyUuid, and shows
 * NotificationPage for it. Callers build a Direction through invoke, which puts the serialized
 * value into the route. On arrival, argsFrom rebuilds NavArgs from a Bundle or a SavedStateHandle
 * and throws a RuntimeException if the value is absent. Content then reads navArgs and passes the
 * value, an AuthViewModel required from the dependency container and the navigator to the page.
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
import net.lorrodor.lorrodor.pages.NotificationPage
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

public object NotificationPageDestination : TypedDestination<NotificationPageDestination.NavArgs> {

    /**
     * The {propertyUuid} placeholder must have the same name as the argument declared in arguments
     * and the key read in argsFrom, or the value will not be found.
     */
    override val route: String = "notification_page/{propertyUuid}"

    override val baseRoute: String = "notification_page"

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
     * For a value that needs no escaping, such as abc, the result is notification_page/abc.
     */
    public operator fun invoke(propertyUuid: String): Direction = Direction(
        route = "notification_page/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}",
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
        NotificationPage(
            authViewModel = dependenciesContainer.require<AuthViewModel>(),
            nav = destinationsNavigator,
            propertyUuid = propertyUuid
        )

    }

    public data class NavArgs(
        public val propertyUuid: String,
    )
}
