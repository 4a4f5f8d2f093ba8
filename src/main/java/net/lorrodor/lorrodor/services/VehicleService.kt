/*
 * Declares Retrofit calls to list a property's vehicles and to register one as a multipart form.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.VehicleResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface VehicleService {
    @GET("{type}/{property}/vehicle/")
    suspend fun getVehicle(
        @Path("type") type: String,
        @Path("property") property: String
    ): List<VehicleResponse>

    /**
     * The property UUID goes both into the URL and into the property_uuid form part, so callers
     * pass it twice. All parts are required, including the image and orocr files, and the raw
     * ResponseBody is returned for the caller to read and close.
     */
    @Multipart
    @POST("{type}/{property}/vehicle/register")
    suspend fun registerVehicle(
        @Path("type") type: String,
        @Path("property") property: String,
        @Part("property_uuid") property_uuid: RequestBody,
        @Part("owner_uuid") ownerUuid: RequestBody,
        @Part("tenant_uuid") tenantUuid: RequestBody,
        @Part("make") make: RequestBody,
        @Part("model") model: RequestBody,
        @Part("year")year: RequestBody,
        @Part("plate_number") plateNumbmer: RequestBody,
        @Part("remarks") textArea: RequestBody,
        @Part image: MultipartBody.Part,
        @Part orocr: MultipartBody.Part,
        @Part("avail_sticker") availingStickerCheckbox: RequestBody,
    ): ResponseBody

}
