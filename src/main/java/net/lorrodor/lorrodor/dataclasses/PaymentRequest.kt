package net.lorrodor.lorrodor.dataclasses

/**
 * One payment request: the payment of one bill, sent with the other bills of its batch. The status
 * is "pending", "approved" or "declined"; proof_of_payment is a storage path or a JSON array of them.
 */
data class PaymentRequest(
    val batch_no: String,
    val status: String,
    val created_at: String,
    val amount: Double,
    val mode_of_payment: String,
    val reason_for_rejection: String?,
    val proof_of_payment: String?,
    val bill: PaymentRequestBill
)

/**
 * The bill a payment request pays, with the unit it was billed to.
 */
data class PaymentRequestBill(
    val particular: Any?,
    val unit: Unit
)
