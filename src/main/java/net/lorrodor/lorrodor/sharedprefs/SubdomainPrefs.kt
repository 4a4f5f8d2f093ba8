/*
 * Reads and writes one string in a private preferences file, and SubdomainColors reads it to pick
 * the theme.
 */
package net.lorrodor.lorrodor.sharedprefs

import android.content.Context

/**
 * The company the resident picked on the first screen.
 */
object SubdomainPrefs {
    private const val PREFS = "subdomain_prefs"
    private const val KEY = "subdomain"

    /**
     * Returns null until setSubdomain has stored a value.
     */
    fun getSubdomain(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

    fun setSubdomain(context: Context, subdomain: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, subdomain).apply()
    }
}
