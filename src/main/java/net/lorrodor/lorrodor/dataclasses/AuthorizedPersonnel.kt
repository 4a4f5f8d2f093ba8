package net.lorrodor.lorrodor.dataclasses

/** The person allowed to take the items through the gate. */
data class AuthorizedPersonnel(
    val name: String,
    val mobile_number: String,
    val relationship_to_resident: String?
)
