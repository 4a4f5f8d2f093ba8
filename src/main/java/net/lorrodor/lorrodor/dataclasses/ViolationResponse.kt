/*
 * Carries one violation record with its nested type, unit, owner and property objects; only image
 * and occured_at default to null when left out.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * Flags such as is_billed and acknowledgement_flag are Int, and every timestamp is a String.
 */
data class ViolationResponse(
    val id: Int,
    val reference_no: String,
    val property_uuid: String,
    val tenant_uuid: String,
    val owner_uuid: String,
    val unit_uuid: String,
    val type_id: Int,
    val violation: String,
    val details: String?,
    val image: String? = null,
    val is_billed: Int,
    val user_id: Int,
    val created_at: String,
    val updated_at: String,
    val occured_at: String?=null,
    val acknowledgement_flag: Int,
    val remarks: String,
    val type: ViolationType,
    val unit: Unit,
    val owner: Owner,
    val property: Property
)
