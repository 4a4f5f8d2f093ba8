package net.lorrodor.lorrodor.dataclasses

/** One item of a new gate pass. */
data class GatePassParticularRequest(
    val inventory: String,
    val quantity: Int,
    val remarks: String?
)
