/*
 * Defines the destination that opens PdfImageViewerPage with two required strings, url and title,
 * both carried as path segments of the route. invoke serializes each value into its own segment,
 * url first and title second. argsFrom recovers both from a Bundle or a SavedStateHandle and
 * throws a RuntimeException naming whichever is absent. Unlike the other two destinations here,
 * Content builds no dependency container and hands the page only the two values and the navigator.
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
import net.lorrodor.lorrodor.pages.PdfImageViewerPage

public object PdfImageViewerPageDestination : TypedDestination<PdfImageViewerPageDestination.NavArgs>
    {

    /**
     * The segment order here must match invoke: url first, title second.
     */
    override val route: String = "pdf_image_viewer_page/{url}/{title}"

    override val baseRoute: String = "pdf_image_viewer_page"

    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        url = DestinationsStringNavType.safeGet(bundle, "url")
            ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
        title = DestinationsStringNavType.safeGet(bundle, "title")
            ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        )

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        url = DestinationsStringNavType.get(savedStateHandle, "url")
            ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
        title = DestinationsStringNavType.get(savedStateHandle, "title")
            ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        )

    override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.url, navArgs.title)

    /**
     * Each value goes through serializeValue instead of being concatenated raw, so the route stays
     * in the form that the reader in argsFrom expects; this matters for url, which typically holds
     * slashes.
     */
    public operator fun invoke(url: String, title: String): Direction = Direction(
        route =
            "pdf_image_viewer_page/${DestinationsStringNavType.serializeValue("url", url)}/${DestinationsStringNavType.serializeValue("title", title)}",
        )

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument("url") {
            type = DestinationsStringNavType
            },
        navArgument("title") {
            type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val url = navArgs.url
        val title = navArgs.title
        PdfImageViewerPage(
            url = url,
            title = title,
            navigator = destinationsNavigator
            )

        }

    /**
     * The field order mirrors the route, and both fields are non-null, so a missing value fails in
     * argsFrom rather than reaching the page.
     */
    public data class NavArgs(
        public val url: String,
        public val title: String,
        )
    }
