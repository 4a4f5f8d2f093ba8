/*
 * Declares Retrofit calls to list violations and to update one by id. The update sends a
 * ViolationRequest body and returns a list of ViolationResponse rather than a single item.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ViolationRequest
import net.lorrodor.lorrodor.dataclasses.ViolationResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface ViolationService {
    @GET("violations")
    suspend fun getViolation():
            List<ViolationResponse>

    @PUT("violation/{violationId}")
    suspend fun updateViolation(
        @Path("violationId") violationId: Int,
        @Body violationRequest: ViolationRequest
    ): List<ViolationResponse>
}
