package net.lorrodor.lorrodor.dataclasses

/**
 * An amenity a property offers for reservation; amenity.amenity is its name.
 */
data class PropertyAmenityResponse(
    val amenity_id: Int,
    val amenity: AmenityResponse
)
