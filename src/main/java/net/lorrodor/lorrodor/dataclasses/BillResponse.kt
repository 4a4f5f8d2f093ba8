package net.lorrodor.lorrodor.dataclasses

/**
 * One bill; particular is the server's free-form object (a map with a "particular" key).
 */
data class BillResponse(
    val id: Int,
    val bill_no: String,
    val reference_no: String?,
    val status: String,
    val bill: Double,
    val total_amount: Double?,
    val bill_date: String?,
    val particular: Any?,
    val concern_id: Int?,
    val unit: Unit?
)
