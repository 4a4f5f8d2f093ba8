package net.lorrodor.lorrodor.dataclasses

/**
 * A notification to the user about one feature; is_seen_flag is 1 once it was opened.
 */
data class NotificationResponse(
    val id: Int,
    var is_seen_flag: Int,
    val feature: Feature,
    val created_at: String,
    val content: String
)
