/*
 * Names one violation category; only id and type must be supplied.
 */
package net.lorrodor.lorrodor.dataclasses

data class ViolationType(
    val id: Int,
    val type: String,
    val description: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
