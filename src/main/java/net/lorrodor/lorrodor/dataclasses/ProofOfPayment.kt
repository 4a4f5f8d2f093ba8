package net.lorrodor.lorrodor.dataclasses

/**
 * The proof of payment uploaded for a statement of account.
 */
data class ProofOfPayment(
    val soa_id: Long,
    val attachment: String,
    val status: String?
)
