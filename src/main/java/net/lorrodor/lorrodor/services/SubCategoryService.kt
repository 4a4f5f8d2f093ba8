/*
 * Declares one Retrofit GET that returns the concern subcategory list and takes no parameters.
 */
package net.lorrodor.lorrodor.services

import net.lorrodor.lorrodor.dataclasses.Subcategory
import retrofit2.http.GET

interface SubCategoryService {
    @GET("concernSubcategory")
    suspend fun getSubCategory(
    ):List<Subcategory>
}
