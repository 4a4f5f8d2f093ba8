/*
 * Holds one visitor record as an immutable data class, so instances compare by value.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * Nullable fields such as departed_at and the vehicle details may be null; every other field must
 * be given.
 */
data class VisitorResponse(
    val uuid: String,
    val visitor: String,
    val email: String,
    val mobile_number: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val unit_uuid: String,
    val property_uuid: String,
    val arrived_at: String,
    val departed_at: String?,
    val reason_to_visit: String?,
    val valid_id: String?,
    val status: String,
    val unit: Unit,
    val vehicle_model: String?,
    val vehicle_make: String?,
    val vehicle_year: String?,
    val vehicle_plate_no: String?
)
