/*
 * Draws a password-visibility icon tinted with the theme's primary colour, with its accessibility
 * label following the shared visibility state.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.Painter

import net.lorrodor.lorrodor.ui.theme.PropertyColors

internal class MobileViewPasswordIcon(
    private val icon: Painter,
    private val theme: PropertyColors,
    private val passwordVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Because passwordVisible.value is read during composition, a change to that state
        // recomposes the icon with the matching label.
        Icon(
            painter = icon,
            contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
            tint = theme.primary
        )
    }
}
