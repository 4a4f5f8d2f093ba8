package net.lorrodor.lorrodor.dataclasses

/**
 * A payment collected from the user.
 */
data class CollectionResponse(
    val id: Int,
    val reference_no: String?,
    val amount: Double,
    val collected_at: String?
)
