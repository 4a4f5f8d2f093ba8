/*
 * Declares Retrofit calls that list a property's SOA entries and that read or upload the proof of
 * payment for one of them. The SOA id is a Long path segment when reading but a form part when
 * uploading, so the caller must convert it to a RequestBody for the upload.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ProofOfPayment
import net.lorrodor.lorrodor.dataclasses.SOAIrpmi
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SOAIrpmiService {

    @GET("{type}/{property_uuid}/soa")
    suspend fun getIrpmiSoa(
        @Path("type") type: String,
        @Path("property_uuid") property: String
    ): List<SOAIrpmi>

    @GET("{type}/{property_uuid}/soa/proof-of-payment/{soa_id}")
    suspend fun getProofOfPayment(
        @Path("type") type: String,
        @Path("property_uuid") property: String,
        @Path("soa_id") soaId: Long
    ): ProofOfPayment

    // Upload a file as the proof of payment
    @Multipart
    @POST("{type}/{property_uuid}/soa/proof-of-payment")
    suspend fun uploadProofOfPayment(
        @Path("type") type: String,
        @Path("property_uuid") property: String,
        @Part("soa_id") soaId: RequestBody,
        @Part attachment: MultipartBody.Part
    ): ProofOfPayment
}
