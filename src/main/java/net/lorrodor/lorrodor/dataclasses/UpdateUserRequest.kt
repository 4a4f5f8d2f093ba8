/*
 * A profile body for Gson to serialise, with every field sent; bank_name and deposit_day may be
 * null.
 */
package net.lorrodor.lorrodor.dataclasses

data class UpdateUserRequest(
    val name: String,
    val email: String,
    val mobile_number: String,
    val username: String,
    val password: String,
    val role: String,
    val preferred_payment_method: String,
    val bank_name: String?,
    val deposit_day: String?,
    val active: Int,
    val is_info_confirmed: Int
)
