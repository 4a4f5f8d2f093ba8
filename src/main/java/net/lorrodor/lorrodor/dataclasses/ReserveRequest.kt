/*
 * Reservation input with start date and time only, and no id, end fields, status or bill_id.
 */
package net.lorrodor.lorrodor.dataclasses

data class ReserveRequest(
    val property_uuid: String,
    val amenity_id: Int,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val start_date: String,
    val start_time: String,
    val remarks: String?
)
