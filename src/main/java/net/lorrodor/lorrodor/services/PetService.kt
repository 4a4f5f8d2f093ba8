/*
 * Declares Retrofit calls to list a property's pets and to register a new one as a multipart form
 * with a photo and a vaccination certificate.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.PetResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PetService {
    @GET("{type}/{property}/pet/")
    suspend fun getPets(
        @Path("type") type: String,
        @Path("property") propertyUuid: String
    ): List<PetResponse>

    /**
     * The path segment and the form field are both named type: the first is the user type in the
     * URL, and petType fills the form field. Every part is required, and the raw ResponseBody is
     * returned unparsed, so the caller must read and close it.
     */
    @Multipart
    @POST("{type}/{property}/pet/register")
    suspend fun registerPet(
        @Path("type") type: String,
        @Path("property") propertyId: String,
        @Part("name") name: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("remarks") remarks: RequestBody,
        @Part("type") petType: RequestBody,
        @Part("breed") breed: RequestBody,
        @Part("size") size: RequestBody,
        @Part("weight") weight: RequestBody,
        @Part("property_uuid") propertyUuidBody: RequestBody,
        @Part("color") color: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part image: MultipartBody.Part,
        @Part vaccination_cert: MultipartBody.Part
    ): ResponseBody
}
