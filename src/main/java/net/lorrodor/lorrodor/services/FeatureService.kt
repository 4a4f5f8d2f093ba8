/*
 * Fetches the feature list of a property; the role string fills the first path segment and the
 * property uuid fills the second.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.Feature

import retrofit2.http.GET
import retrofit2.http.Path

interface FeatureService {

    /**
     * Get features for this property
     */
    @GET("{user_role}/{property}/features")
    suspend fun getFeatures(
        @Path("user_role") userRole: String,
        @Path("property") propertyUuid: String
    ): List<Feature>
}
