/*
 * Holds three fixed colour sets and returns one according to the stored subdomain.
 */
package net.lorrodor.lorrodor.ui.theme

import android.content.Context
import androidx.compose.ui.graphics.Color
import net.lorrodor.lorrodor.sharedprefs.SubdomainPrefs

/**
 * The colours the pages read, one set per company.
 */
data class PropertyColors(
    val primary: Color,
    val secondary: Color,
    val accent: Color,
    val background: Color,
    val unselected: Color,
    val onPrimary: Color
)

object SubdomainColors {
    /**
     * Each set fills all six roles, so a page can read any field whichever company is chosen.
     */
    private val irpmi = PropertyColors(
        primary = Color(0xFF1565C0),
        secondary = Color(0xFF42A5F5),
        accent = Color(0xFFFFB300),
        background = Color(0xFFE3F2FD),
        unselected = Color(0xFF9E9E9E),
        onPrimary = Color.White
    )
    private val smarthaus = PropertyColors(
        primary = Color(0xFF2E7D32),
        secondary = Color(0xFF66BB6A),
        accent = Color(0xFFF4511E),
        background = Color(0xFFE8F5E9),
        unselected = Color(0xFF9E9E9E),
        onPrimary = Color.White
    )
    private val default = PropertyColors(
        primary = Color(0xFF424242),
        secondary = Color(0xFF757575),
        accent = Color(0xFFFFB300),
        background = Color(0xFFF5F5F5),
        unselected = Color(0xFFBDBDBD),
        onPrimary = Color.White
    )

    /**
     * Matching ignores case, so "IRPMI" selects irpmi, and a null or unknown subdomain gets
     * default. The preference is read on every call, so a newly stored subdomain applies from the
     * next call.
     */
    fun getTheme(context: Context): PropertyColors =
        when (SubdomainPrefs.getSubdomain(context)?.lowercase()) {
            "irpmi" -> irpmi
            "smarthaus" -> smarthaus
            else -> default
        }
}
