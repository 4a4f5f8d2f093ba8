/*
 * Declares Retrofit calls to read user info and to update it by sending a string map as the
 * request body; both return a User.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserService {
    @GET("info")
    suspend fun getUserInfo(
    ): User


    @PUT("update")
    suspend fun updateUser(
        @Body body: Map<String, String>
    ): User
}
