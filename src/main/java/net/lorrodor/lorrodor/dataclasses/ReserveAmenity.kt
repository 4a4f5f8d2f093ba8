/*
 * Amenity reservation record with start and end dates and times, status, bill_id and nullable
 * tenant, owner and remarks.
 */
package net.lorrodor.lorrodor.dataclasses

data class ReserveAmenity(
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
    val bill_id: Int
)
