package net.lorrodor.lorrodor.dataclasses

/**
 * A registered pet of the user, as PetPage lists it.
 */
data class PetResponse(
    val id: Int,
    val name: String,
    val type: String,
    val breed: String,
    val size: String?,
    val weight: String?,
    val color: String?,
    val gender: String?
)
