/*
 * Fetches a property's contracts for a role; role and property uuid fill the path, and failures
 * throw from the suspend call.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ContractResponse

import retrofit2.http.GET
import retrofit2.http.Path

interface ContractService {
    @GET("{type}/{property}/contractsV2")
    suspend fun getContracts(
        @Path("type") userRole: String,
        @Path("property") propertyUuid: String
    ): List<ContractResponse>
}
