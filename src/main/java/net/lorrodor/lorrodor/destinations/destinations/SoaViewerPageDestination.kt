/*
 * Describes the navigation destination that opens SoaViewerPage with a property UUID string and an
 * SOAIrpmi value. The SOAIrpmi value travels through the route via sOAIrpmiNavType, which writes
 * it into the path in invoke and reads it back in both argsFrom methods. Every part is keyed on
 * propertyUuid and soa. Content unpacks the restored NavArgs and hands them, along with the
 * navigator, to the page.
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
import net.lorrodor.lorrodor.dataclasses.SOAIrpmi
import net.lorrodor.lorrodor.destinations.navtype.sOAIrpmiNavType
import net.lorrodor.lorrodor.pages.SoaViewerPage

object SoaViewerPageDestination : TypedDestination<SoaViewerPageDestination.NavArgs> {

    override val baseRoute = "soa_viewer_page"

    override val route = "$baseRoute/{propertyUuid}/{soa}"

    override val arguments: List<NamedNavArgument> get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            },
            navArgument("soa") {
                // The SOAIrpmi value uses its own nav type, which must pair with the
                // serializeValue call in invoke and the get calls in argsFrom.
                type = sOAIrpmiNavType
            }
    )

    /**
     * Throws a RuntimeException if either argument is absent from the Bundle, so a NavArgs is
     * never built with only one value.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
                propertyUuid =
                    DestinationsStringNavType.safeGet(bundle,"propertyUuid")
                            ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                soa =
                    sOAIrpmiNavType.safeGet(bundle,"soa")
                            ?: throw RuntimeException("'soa' argument is mandatory, but was not present!")
        )
    }



    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
                propertyUuid =
                    DestinationsStringNavType.get(savedStateHandle,"propertyUuid")
                                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!"),
                soa =
                    sOAIrpmiNavType.get(savedStateHandle,"soa")
                                ?: throw RuntimeException("'soa' argument is mandatory, but was not present!")
            )
    }



    data class NavArgs(
            val propertyUuid: String,
            val soa: SOAIrpmi
    )

    /**
     * Unlike the string type, sOAIrpmiNavType.serializeValue takes only the value; its output
     * becomes the second path segment, after the property UUID.
     */
    operator fun invoke(propertyUuid: String, soa: SOAIrpmi) : Direction {
        return Direction(
                "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}" +
                        "/${sOAIrpmiNavType.serializeValue(soa)}"
        )
    }



    override operator fun invoke(navArgs: NavArgs) : Direction = invoke(
            propertyUuid = navArgs.propertyUuid,
            soa = navArgs.soa
    )




    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // The order of the NavArgs components decides which value lands in which variable here.
        val (propertyUuid, soa) = navArgs
        SoaViewerPage(
                nav = destinationsNavigator, propertyUuid = propertyUuid, soa = soa
        )
    }
}
