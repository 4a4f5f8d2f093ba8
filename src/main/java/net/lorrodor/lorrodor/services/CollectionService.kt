/*
 * Fetches the collections of a property for a role, which fills the first path segment; a failed
 * request throws from the suspend call.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.CollectionResponse

import retrofit2.http.GET
import retrofit2.http.Path

interface CollectionService {

    @GET("{type}/{property_uuid}/collections")
    suspend fun getCollections(
        @Path("type") userRole: String,
        @Path("property_uuid") propertyUuid: String
    ): List<CollectionResponse>


}
