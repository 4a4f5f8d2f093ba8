package net.lorrodor.lorrodor.dataclasses

/**
 * One mode of payment (Bank Deposit, Check, ...); the same list for every property.
 */
data class ModeOfPaymentResponse(
    val id: Int,
    val mode_of_payment: String
)
