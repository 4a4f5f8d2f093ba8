/*
 * Lists a property's gate passes and creates new ones; both calls take the role and the property
 * uuid as path segments, and createGatePass returns the created pass parsed from the reply.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.CreateGatePassRequest
import net.lorrodor.lorrodor.dataclasses.GatePassResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface GatePassService {

    @GET("{type}/{property}/gate-pass")
    suspend fun getGatePasses(
        @Path("type") userRole: String,
        @Path("property") propertyUuid: String
    ): List<GatePassResponse>

    @POST("{type}/{property}/gate-pass/create")
    suspend fun createGatePass(
        @Path("type") userRole: String,
        @Path("property") propertyUuid: String,
        @Body request: CreateGatePassRequest
    ): GatePassResponse
}
