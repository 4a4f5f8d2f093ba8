/*
 * Fetches every concern category with one GET that takes no role or property.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.ConcernCategory

import retrofit2.http.GET

interface ConcernCategoryService {
    @GET("concernCategory")
    suspend fun getConcernCategory(): List<ConcernCategory>
}
