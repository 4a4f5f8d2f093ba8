/*
 * Declares Retrofit calls that list all properties or fetch one, passing its UUID as a query
 * parameter rather than in the path.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.Property
import retrofit2.http.GET
import retrofit2.http.Query

interface PropertyService {
    @GET("propertiesV2")
    suspend fun getproperty(): List<Property>

    @GET("propertiesInfo")
    suspend fun getPropertyInfo(
        @Query ("property_uuid") property: String
    ): Property
}
