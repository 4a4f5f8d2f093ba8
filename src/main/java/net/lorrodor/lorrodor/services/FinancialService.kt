/*
 * Fetches financial statistics for a property between startDate and endDate, which are sent as
 * query strings exactly as given; the path fixes the role to owner.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.FinancialStats

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FinancialService {
    @GET("owner/{property_uuid}/financialV2")
    suspend fun getFinancialStats(
        @Path("property_uuid") propertyUuid: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): FinancialStats
}
