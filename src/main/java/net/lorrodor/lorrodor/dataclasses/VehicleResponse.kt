package net.lorrodor.lorrodor.dataclasses

// Data class for the response
data class VehicleResponse(
    val id: Int,
    val make: String,
    val model: String,
    val year: String,
    val plate_number: String,
    val tenant_uuid: String?,
    val user_id: Int?,
    val owner_uuid: String?,
    val property_uuid: String,
    val bill_id: Int?,
    val remarks: String?,
    val image: String,
    val orocr: String,
    val avail_sticker: Int,
    val created_at: String,
    val updated_at: String,
    val owner: Owner
)
