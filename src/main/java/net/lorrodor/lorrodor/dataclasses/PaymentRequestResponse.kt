package net.lorrodor.lorrodor.dataclasses

/**
 * The server's answer to a processed batch of payment requests.
 */
data class PaymentRequestResponse(
    val message: String?,
    val batch_no: String?
)
