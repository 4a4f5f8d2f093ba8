package net.lorrodor.lorrodor.dataclasses

/**
 * The body that acknowledges a concern: the flag ("1") and the resident's remark.
 */
data class UpdateConcern(
    val acknowledge_flag: String,
    val remarks: String
)
