/*
 * An owner's display name and, when known, the owner's uuid.
 */
package net.lorrodor.lorrodor.dataclasses

data class Owner(
    val owner_uuid: String?,
    val owner: String
)
