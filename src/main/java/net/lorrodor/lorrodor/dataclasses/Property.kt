package net.lorrodor.lorrodor.dataclasses

/**
 * A property the user belongs to; image is a path under the server's /storage/.
 */
data class Property(
    val uuid: String,
    val name: String,
    val image: String?
)
