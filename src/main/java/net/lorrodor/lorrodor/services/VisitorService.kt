/*
 * Declares Retrofit calls to fetch, create and export visitor records under a user type and
 * property path. Creation is a multipart form carrying a valid-ID file, and export streams a file
 * back.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.VisitorResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

interface VisitorService {
    @GET("{type}/{property}/visitor/{uuid}")
    suspend fun getVisitor(
        @Path("type") type: String,
        @Path("property") property: String,
        @Path("uuid") uuid: String
    ): List<VisitorResponse>

    /**
     * Every text field and the validId file are required parts. Wrapping the result in Response
     * lets the caller check the status code and error body without catching an exception.
     */
    @Multipart
    @POST("{type}/{property}/visitor/create")
    suspend fun createVisitor(
        @Path("type") type: String,
        @Path("property") property: String,
        @Part("visitor_name") visitorName: RequestBody,
        @Part("vehicle_model") visitorVehicleModel: RequestBody,
        @Part("vehicle_make") visitorVehicleMake: RequestBody,
        @Part("vehicle_year") visitorVehicleYear: RequestBody,
        @Part("vehicle_plate_no") visitorVehiclePlateNo: RequestBody,
        @Part("visitor_email") visitorEmail: RequestBody,
        @Part("visitor_mobile_number") visitorMobileNumber: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("unit_uuid") unitUuid: RequestBody,
        @Part("arrival_datetime") arrivalDateTime: RequestBody,
        @Part("departure_datetime") departureDateTime: RequestBody,
        @Part("reason_to_visit") reasonToVisit: RequestBody,
        @Part validId: MultipartBody.Part
    ): Response<VisitorResponse>

    /**
     * Streaming keeps the export body from being read into memory up front, so the caller must
     * consume and close the ResponseBody. As with createVisitor, a failed status is returned
     * rather than thrown.
     */
    @Streaming
    @GET("{type}/{property}/visitor/{visitor}/export")
    suspend fun exportVisitor(
        @Path("type") type: String,
        @Path("property") property: String,
        @Path("visitor") visitor: String
    ): Response<ResponseBody>

}
