package net.lorrodor.lorrodor.dataclasses

/**
 * A policy of a property by its type ("pet", …); file is the guideline's path under the server's
 * /storage/, null when none was uploaded.
 */
data class PropertyPolicyResponse(
    val id: Int,
    val type: String,
    val file: String?
)
