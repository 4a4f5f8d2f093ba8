/*
 * Reservation record like ReserveAmenity but without bill_id. It adds created_at and updated_at
 * strings and nested Property, Owner and AmenityResponse objects.
 */
package net.lorrodor.lorrodor.dataclasses

data class ReserveResponse(
    val id: Int,
    val amenity_id: Int,
    val property_uuid: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val start_date: String,
    val end_date: String,
    val start_time: String,
    val end_time: String,
    val status: String,
    val remarks: String?,
    val created_at: String,
    val updated_at: String,
    val property: Property,
    val owner: Owner,
    val amenity: AmenityResponse
)
