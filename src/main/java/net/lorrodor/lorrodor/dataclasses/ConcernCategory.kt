/*
 * A concern category's numeric id and name, as sent by the server.
 */
package net.lorrodor.lorrodor.dataclasses

data class ConcernCategory(
    val id: Int,
    val category: String
)
