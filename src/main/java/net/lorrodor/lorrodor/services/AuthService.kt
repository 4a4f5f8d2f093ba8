/*
 * Declares the login call, which posts a string map as the body and parses an ApiResponse wrapping
 * a User.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ApiResponse
import net.lorrodor.lorrodor.dataclasses.User

import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {

    /**
     * Authentication Endpoint
     */
    @POST("login")
    suspend fun login(@Body body: Map<String, String>): ApiResponse<User>
}
