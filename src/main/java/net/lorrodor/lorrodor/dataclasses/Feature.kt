package net.lorrodor.lorrodor.dataclasses

/**
 * A feature enabled for a property, by its key ("bill", "concern", …).
 */
data class Feature(
    val feature: String
)
