package net.lorrodor.lorrodor.dataclasses

/**
 * A property the user belongs to; image and qr_code (its payment QR) are paths under the server's
 * /storage/.
 */
data class Property(
    val uuid: String,
    val name: String,
    val image: String?,
    val qr_code: String?
)
