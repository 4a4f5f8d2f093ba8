package net.lorrodor.lorrodor.dataclasses

/**
 * A concern (or a service request, which is a concern in the Maintenance category) as the server
 * lists it. acknowledge_flag is blank until the resident acknowledges it; type is who raised it.
 */
data class ConcernResponse(
    val id: Int,
    val reference_no: String,
    val subject: String?,
    val concern: String,
    val status: String?,
    val category: ConcernCategory?,
    val subcategory_id: Int?,
    val unit: Unit?,
    val owner: Owner?,
    val image: String?,
    val acknowledge_flag: String?,
    val type: String?
)
