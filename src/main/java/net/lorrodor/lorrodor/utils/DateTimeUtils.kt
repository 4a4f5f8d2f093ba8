package net.lorrodor.lorrodor.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the server's timestamps ("2025-01-31 14:05:00", with or without a "T" and a zone) into
 * text for people. A value that does not parse is returned as it came.
 */
object DateTimeUtils {
    private fun parse(value: String) = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value.replace('T', ' ').take(19))
    } catch (e: java.text.ParseException) {
        try { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.take(10)) } catch (e: java.text.ParseException) { null }
    }

    fun formatReadableDateTime(value: String): String =
        parse(value)?.let { SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(it) } ?: value

    fun formatReadableDate(value: String): String =
        parse(value)?.let { SimpleDateFormat("MMM d, yyyy", Locale.US).format(it) } ?: value
}
