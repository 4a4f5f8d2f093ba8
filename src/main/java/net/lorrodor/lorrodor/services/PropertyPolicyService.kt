/*
 * Declares one Retrofit GET that fetches a property's policies, with the user type and property
 * UUID placed in the URL path.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.PropertyPolicyResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface PropertyPolicyService {
    @GET("{type}/{property}/policies")
    suspend fun getPolicy(
        @Path("type") type: String,
        @Path("property") property: String
    ): List<PropertyPolicyResponse>
}
