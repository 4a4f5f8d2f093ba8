package net.lorrodor.lorrodor.dataclasses

/**
 * The body that acknowledges a service request: the flag, the resident's remarks and the device's
 * push token, so the server can notify this device about the request.
 */
data class AcknowledgeService(
    val acknowledge: Boolean,
    val remarks: String,
    val fcm_token: String
)
