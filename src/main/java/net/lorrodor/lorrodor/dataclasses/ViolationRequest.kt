package net.lorrodor.lorrodor.dataclasses

/**
 * Both fields default to null, so ViolationRequest() sets neither.
 */
data class ViolationRequest(
    val acknowledgement_flag: String? = null, // Default to null if not provided
    val remarks: String? = null // Default to null if not provided
)
