/*
 * Fetches every mode of payment with one GET that takes no role or property.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ModeOfPaymentResponse

import retrofit2.http.GET

interface ModeOfPaymentService {

    @GET("mode-of-payment")
    suspend fun getModeOfPayment(): List<ModeOfPaymentResponse>
}
