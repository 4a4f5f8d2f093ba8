/*
 * A concern subcategory's numeric id and name, as sent by the server.
 */
package net.lorrodor.lorrodor.dataclasses

data class Subcategory(
    val id: Int,
    val subcategory: String
)
