/*
 * Declares the Retrofit calls for a property's amenities: listing the amenities, reading
 * reservations and posting a new reservation. Every path starts with a role segment and then the
 * property id, so callers must supply both. The calls that return parsed types throw when the
 * request fails.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.PropertyAmenityResponse
import net.lorrodor.lorrodor.dataclasses.ReserveAmenity
import net.lorrodor.lorrodor.dataclasses.ReserveRequest
import net.lorrodor.lorrodor.dataclasses.ReserveResponse

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AmenityService {

    /**
     * Lists the amenities of one property for the given role.
     */
    @GET("{type}/{property}/propertyAmenity")
    suspend fun getPropertyAmenities(@Path("type") userRole: String,
                                     @Path("property") propertyId: String
    ): List<PropertyAmenityResponse>

    /**
     * Sends ownerUuid as the owner_uuid query and tenantUuid as the tenant_uuid query.
     */
    @GET("{type}/{property}/propertyAmenity/getReserve")
    suspend fun getReserveAmenity(@Path("type") userRole: String,
                                  @Path("property") property: String,
                                  @Query("owner_uuid") ownerUuid: String,
                                  @Query("tenant_uuid") tenantUuid: String
    ): List<ReserveResponse>

    /**
     * Calls the getReserveAmenity path and parses a list of ReserveAmenity; unlike
     * getReserveAmenity above, it sends no owner or tenant filter.
     */
    @GET("{type}/{property}/propertyAmenity/getReserveAmenity")
    suspend fun getReserve(@Path("type") userRole: String,
                                  @Path("property") property: String
    ): List<ReserveAmenity>


    /**
     * Returns the raw ResponseBody, so the caller reads the reply itself and must close the body.
     */
    @POST("{type}/{property}/propertyAmenity/reserve")
    suspend fun reserveAmenity(
        @Path("type") userRole: String,
        @Path("property") propertyId: String,
        @Body body: ReserveRequest
    ): ResponseBody
}
