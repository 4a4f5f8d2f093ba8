/*
 * One bulletin post; its event time and attachment path may be absent.
 */
package net.lorrodor.lorrodor.dataclasses

data class Bulletin(
    val id: Int,
    val title: String,
    val description: String,
    val event_at: String?,
    val attachment: String?
)
