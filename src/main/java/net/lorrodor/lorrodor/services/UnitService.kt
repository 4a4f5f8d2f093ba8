/*
 * Declares one Retrofit GET that lists a property's units, with the user type and property UUID as
 * path segments.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.Unit
import retrofit2.http.GET
import retrofit2.http.Path

interface UnitService {
    @GET("{type}/{property}/unitsV2")
    suspend fun getUnits(
        @Path("type") type: String,
        @Path("property") property: String
    ): List<Unit>
}
