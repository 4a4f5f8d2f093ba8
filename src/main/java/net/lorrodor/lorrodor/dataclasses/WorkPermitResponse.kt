package net.lorrodor.lorrodor.dataclasses

/**
 * A work permit as the server returns it after a create and in the list; dates are plain
 * "yyyy-MM-dd" strings.
 */
data class WorkPermitResponse(
    val id: Int,
    val reference_no: String,
    val work_category: String,
    val name: String,
    val start_date: String,
    val end_date: String,
    val status: String
)
