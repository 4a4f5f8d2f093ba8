/*
 * Defines the navigation destination for the QR detail page, which carries one mandatory string,
 * the property UUID, as a path segment of its route. Callers build a Direction from a bare UUID or
 * from NavArgs. When the page opens, the argument is read back from a Bundle or a
 * SavedStateHandle, and the page receives it along with the navigator.
 */
package net.lorrodor.lorrodor.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.lorrodor.pages.QRDetailPage

object QRDetailPageDestination : TypedDestination<QRDetailPageDestination.NavArgs> {
    override val baseRoute: String = "q_r_detail_page"
    /**
     * The {propertyUuid} placeholder must match the name declared in arguments and read by both
     * argsFrom methods, or the value cannot be found.
     */
    override val route: String = "${baseRoute}/{propertyUuid}"

    override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
        invoke(propertyUuid)
    }

    operator fun invoke(propertyUuid: String): Direction {
        // The value is serialized by the same nav type that later reads the argument back.
        return Direction(
            route = "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}"
        )
    }

    override val arguments: List<NamedNavArgument> get() = listOf(navArgument("propertyUuid") {
        type = DestinationsStringNavType
    })

    data class NavArgs(
        val propertyUuid: String,
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        QRDetailPage(destinationsNavigator, navArgs.propertyUuid)
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        // A missing value throws rather than defaulting, because NavArgs has no nullable or
        // default field to fall back on.
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }
}
