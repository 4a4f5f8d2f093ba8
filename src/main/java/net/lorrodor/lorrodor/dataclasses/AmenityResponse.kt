/*
 * One amenity's numeric id and name, as Gson fills them.
 */
package net.lorrodor.lorrodor.dataclasses

data class AmenityResponse(
    val id: Int,
    val amenity: String
)
