package net.lorrodor.lorrodor.dataclasses

/**
 * The body of a new gate pass. purpose is "movein" or "moveout"; is_urgent is "1" or "0"; only one
 * of tenant_uuid and owner_uuid is set, by role.
 */
data class CreateGatePassRequest(
    val purpose: String,
    val role: String,
    val tenant_uuid: String?,
    val owner_uuid: String?,
    val unit_uuid: String?,
    val expected_exit_date: String? = null,
    val reason_for_leaving: String? = null,
    val mobile_number: String,
    val particulars: List<GatePassParticularRequest>?,
    val authorized_personnel: AuthorizedPersonnel?,
    val plate_number: String,
    val type_of_vehicle: String,
    val valid_until: String,
    val is_urgent: String
)
