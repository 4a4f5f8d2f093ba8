package net.lorrodor.lorrodor.dataclasses

/**
 * The server's envelope around a payload, as the login endpoint returns it.
 */
data class ApiResponse<T>(
    val message: String?,
    val data: T
)
