/*
 * Holds one contract record as an immutable value; the data class generates equality, hashCode,
 * toString, copy and componentN functions over every listed property.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * Only properties typed with ? accept null; the others, such as start, end, rent and status, are
 * declared non-null and need a value when an instance is built.
 */
data class ContractResponse(
    val uuid: String,
    val unit_uuid: String,
    val tenant_uuid: String,
    val property_uuid: String,
    val start: String,
    val end: String,
    val moveout_at: String?,
    val bill_reference_no: String?,
    val rent: Int,
    val status: String,
    val moveout_reason: String?,
    val discount: Int,
    val user_id: Int,
    val contract: String?,
    val created_at: String,
    val updated_at: String,
    val interaction_id: Int,
    val remarks: String?,
    val deleted_at: String?,
    val bank_name: String?,
    val account_name: String?,
    val account_number: String?,
    val contact_number: String?,
    val deleted_by_user_id: Int,
    val reason_for_deletion: String?,
    val moveout_reason_id: Int?,
    val management_fee: Double,
    val contract_status_id: Int,
    val water_reading: Double?,
    val electric_reading: Double?,
    val mor_no: String?,
    val unit: Unit
)
