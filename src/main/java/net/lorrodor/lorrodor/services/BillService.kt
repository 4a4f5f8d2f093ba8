package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.BillResponse

import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Bills are requested per role and per property through the billsV2 path.
 */
interface BillService {

    /**
     * Get bills for the given role and property
     */
    @GET("{type}/{property_uuid}/billsV2")
    suspend fun getBills(
        @Path("type") userRole: String,
        @Path("property_uuid") propertyUuid: String
    ): List<BillResponse>
}
