package net.lorrodor.lorrodor.utils

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

/**
 * Picks the layout for the window's width class: anything wider than a phone (Medium, Expanded)
 * takes the horizontal (tablet) layout, as Home does.
 */
object ResposiveController {
    fun isHorizontal(windowSize: WindowWidthSizeClass): Boolean = windowSize != WindowWidthSizeClass.Compact
}
