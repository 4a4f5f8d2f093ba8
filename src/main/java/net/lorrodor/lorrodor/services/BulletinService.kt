/*
 * Fetches a property's bulletins; the path fixes the role segment to owner, so no role is passed.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.Bulletin

import retrofit2.http.GET
import retrofit2.http.Path

interface BulletinService {

    @GET("owner/{property_uuid}/bulletinsV2")
    suspend fun getbulletin(
        @Path("property_uuid") propertyUuid: String
    ): List<Bulletin>
}
