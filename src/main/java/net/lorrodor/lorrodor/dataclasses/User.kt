/*
 * Holds one user's record as an immutable data class; the last five properties default to null, so
 * callers may leave them out when constructing a User.
 */
package net.lorrodor.lorrodor.dataclasses

/**
 * The non-null properties, including token, irpmi_soas and is_info_confirmed, have no defaults and
 * must be passed to the constructor.
 */
data class User(
    val token: String,
    val id: Int,
    val name: String,
    val username: String,
    val email: String,
    val role_id: String,
    val mobile_number: String?,
    val portalTenantUuid: String?,
    val owner_uuid: String?, // Handles both String and null
    val tenant_uuid: String?,
    val irpmi_soas: List<SOAIrpmi>,
    val is_info_confirmed: Int,
    val uuid: String? = null,
    val password: String? = null,
    val role: String? = null,
    val preferred_payment_method: String? = null,
    val bank_name: String? = null,
    val deposit_day: String? = null
)
