/*
 * Declares the calls to read an owner's deeds of sale and to update one deed through a multipart
 * POST. Both paths start with the role and the property uuid.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.DeedOfSale
import net.lorrodor.lorrodor.dataclasses.DeedOfSaleResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface DeedOfSaleService {

    /**
     * unitUuid is a nullable query; Retrofit leaves out a null query parameter, so passing null
     * lists the owner's deeds without a unit filter.
     */
    @GET("{type}/{property}/deed-of-sales/{owner_uuid}")
    suspend fun getDeedOfSale(
        @Path("type") userRole: String,
        @Path("property") propertyId: String,
        @Path("owner_uuid") ownerUuid: String,
        @Query("unit_uuid") unitUuid: String?,
    ): List<DeedOfSale>

    /**
     * Price and status are required parts. Every other text part and every file part is nullable,
     * and Retrofit skips null parts, so an update sends only what the caller supplies. File parts
     * have no name in the annotation, so each MultipartBody.Part must be built with its form field
     * name; the Kotlin parameter names do not set it.
     */
    @Multipart
    @POST("{type}/{property}/deed-of-sales/update/{uuid}")
    suspend fun updateDeedOfSale(
        @Path("type") userRole: String,
        @Path("property") propertyUuid: String,
        @Path("uuid") deedUuid: String,
        @Part("price") price: RequestBody,
        @Part("status") status: RequestBody,
        @Part("turnover_at") turnoverAt: RequestBody?,
        @Part("acceptance_at") acceptanceAt: RequestBody?,
        @Part("remarks") remarks: RequestBody?,
        @Part contract: MultipartBody.Part?,
        @Part title: MultipartBody.Part?,
        @Part tax_declaration: MultipartBody.Part?,
        @Part deed_of_sales: MultipartBody.Part?,
        @Part contract_to_sell: MultipartBody.Part?,
        @Part certificate_of_membership: MultipartBody.Part?,
        @Part business_permit: MultipartBody.Part?,
        @Part("size") size: RequestBody?,
        @Part("occupancy") occupancy: RequestBody?
    ): DeedOfSaleResponse
}
