/*
 * Declares the Retrofit calls for a property's payment requests. A GET lists them and a multipart
 * POST submits them, both under the same user type and property UUID path.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.PaymentRequest
import net.lorrodor.lorrodor.dataclasses.PaymentRequestResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface PaymentRequestService {
    @GET("{type}/{property_uuid}/payment-requestsV2/")
    suspend fun getPaymentRequest(
        @Path("type") usertype: String,
        @Path("property_uuid") property: String
    ): List<PaymentRequest>

    /**
     * Null optional parts such as bank_name are left out of the form. The bills and
     * proof_of_payment parts keep whatever names the caller built them with. Returning Response
     * means HTTP errors come back as a value instead of being thrown.
     */
    @Multipart
    @POST("{usertype}/{property_uuid}/payment-requestsV2/process")
    suspend fun createAndConfirmPaymentRequests(
        @Path("usertype") usertype: String,
        @Path("property_uuid") property: String,
        @Part("type") type: RequestBody,
        @Part("mode_of_payment_id") modeOfPaymentId: RequestBody,
        @Part("recipient_uuid") recipientUuid: RequestBody? = null,
        @Part("bank_name") bankName: RequestBody? = null,
        @Part("check_reference_no") checkReferenceNo: RequestBody? = null,
        @Part("date_deposited") dateDeposited: RequestBody? = null,
        @Part bills: List<MultipartBody.Part>,
        @Part proof_of_payment: List<MultipartBody.Part>
    ): Response<PaymentRequestResponse>
}
