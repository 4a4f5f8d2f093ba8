package net.lorrodor.lorrodor.dataclasses

/**
 * An emergency contact of a property.
 */
data class PropertyContact(
    val name: String,
    val contact_number: String
)
