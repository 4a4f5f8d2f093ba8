/*
 * Declares the Retrofit calls for concerns: creating one as a multipart form, listing those for a
 * recipient, and acknowledging one. Two methods hit the same acknowledge endpoint; they differ in
 * the body they send and in whether an HTTP failure throws or comes back as a Response.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.AcknowledgeService
import net.lorrodor.lorrodor.dataclasses.ConcernRequest
import net.lorrodor.lorrodor.dataclasses.ConcernResponse
import net.lorrodor.lorrodor.dataclasses.UpdateConcern

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface ConcernService {

    /**
     * Each text field goes as its own named part, so callers wrap every string in a RequestBody.
     * The image part has no name in its annotation, so the MultipartBody.Part must carry its own
     * form name; a null image is left out. Because the defaulted image comes before required
     * parameters, skipping it needs named arguments. A Response wrapper means a failed status is
     * returned, not thrown.
     */
    @Multipart
    @POST("{type}/{property_uuid}/concern/createConcerns")
    suspend fun createConcern(
        @Path("type") userRole: String,
        @Path("property_uuid") propertyUuid: String,
        @Part("unit_uuid") unitUuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("category_id") categoryId: RequestBody,
        @Part("subject") subject: RequestBody,
        @Part("concern") concern: RequestBody,
        @Part("mobile_number") mobileNumber: RequestBody,
        @Part image: MultipartBody.Part? = null,
        @Part("subcategory_id") subcategoryId: RequestBody,
        @Part("availability_time") availabilityTime: RequestBody,
        @Part("availability_date") availabilityDate: RequestBody,
        @Part("is_urgent") urgent: RequestBody,
    ): Response<ConcernRequest>

    /**
     * An HTTP error does not throw here; the caller checks isSuccessful, and body() can be null.
     */
    @GET("{type}/{property}/concern/getConcerns/{recipient_uuid}")
    suspend fun getConcerns(
        @Path("type") userRole: String,
        @Path("property") propertyUuid: String,
        @Path("recipient_uuid") recipientUuid: String,
    ): Response<List<ConcernResponse>>

    /**
     * Returns the parsed body directly, so a non-success status throws instead of coming back as a
     * Response.
     */
    @PUT("{type}/{property_uuid}/concern/acknowledge/{id}")
    suspend fun updateConcern(
        @Path("type") userRole: String,
        @Path("property_uuid") propertyUuid: String,
        @Path("id") concernId: Int,
        @Body concern: UpdateConcern,
    ): ConcernResponse

    /**
     * The same acknowledgement as the service-request page sends it: with the device's push token,
     * and a Response wrapper, so a failure comes back instead of throwing.
     */
    @PUT("{type}/{property_uuid}/concern/acknowledge/{id}")
    suspend fun updateConcernById(
        @Path("type") userRole: String,
        @Path("property_uuid") propertyUuid: String,
        @Path("id") concernId: Int,
        @Body acknowledge: AcknowledgeService,
    ): Response<ConcernResponse>
}
