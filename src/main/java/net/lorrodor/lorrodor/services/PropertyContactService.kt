/*
 * Declares one Retrofit GET that lists the emergency contacts for a property, addressed by user
 * type and property UUID.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.PropertyContact
import retrofit2.http.GET
import retrofit2.http.Path

interface PropertyContactService {
    @GET("{type}/{property}/emergency")
    suspend fun getPropertyContact(
        @Path("type") type: String,  // User type
        @Path("property") property: String  // Property UUID
    ): List<PropertyContact>
}
