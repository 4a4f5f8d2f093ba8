package net.lorrodor.lorrodor.dataclasses

/**
 * A unit of a property. This name shadows kotlin.Unit wherever it is imported.
 */
data class Unit(
    val unit_uuid: String,
    val unit: String,
    val owner_uuid: String?,
    val tenant_uuid: String?,
    val category_id: String?,
    val size: String?,
    val occupancy: String?
)
