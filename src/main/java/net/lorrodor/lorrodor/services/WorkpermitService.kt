/*
 * Declares Retrofit calls to create a work permit through a multipart form and to fetch a
 * property's work permits, optionally sending an owner or tenant UUID.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.WorkPermitResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface WorkpermitService {
    /**
     * The Accept header asks for JSON. The ten text parts before drawings are required. Drawings,
     * lease, personnel, personnelValidIds, equipment and timeline default to null, and null parts
     * are left out of the form, so callers send only the attachments they have.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("{type}/{property}/create-workpermits")
    suspend fun createWorkPermit(
        @Path("type") type: String,
        @Path("property") property: String,

        @Part("deedofsale_uuid") deedOfSaleUuid: RequestBody,
        @Part("contract_uuid") contractUuid: RequestBody,
        @Part("work_category") workCategory: RequestBody,
        @Part("authorize_representative") authorizeRepresentative: RequestBody,
        @Part("contact_person") contactPerson: RequestBody,
        @Part("concern_subcategory_id") concernSubcategoryId: RequestBody,
        @Part("start_date") startDate: RequestBody,
        @Part("end_date") endDate: RequestBody,
        @Part("name") contractorName: RequestBody,
        @Part("mobile_number") contractorMobile: RequestBody,
        @Part drawings: List<MultipartBody.Part>? = null,
        @Part lease: MultipartBody.Part? = null,
        @Part("personnel") personnel: RequestBody? = null,
        @Part personnelValidIds: List<MultipartBody.Part>? = null,
        @Part("equipment") equipment: RequestBody? = null,
        @Part timeline: MultipartBody.Part? = null
    ): WorkPermitResponse

    /**
     * The list is requested with a form-encoded POST. A null ownerUuid or tenantUuid field is left
     * out of the body.
     */
    @FormUrlEncoded
    @POST("{type}/{property}/workpermits")
    suspend fun getAllWorkPermits(
        @Path("type") type: String,
        @Path("property") property: String,
        @Field("ownerUuid") ownerUuid: String? = null,
        @Field("tenantUuid") tenantUuid: String? = null
    ): List<WorkPermitResponse>
}
