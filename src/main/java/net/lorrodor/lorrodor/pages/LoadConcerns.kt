/*
 * Fetches a property's concerns for one recipient, then the subcategory list, and writes the
 * results into Compose state holders that the caller owns. A failed concerns response sets the
 * error message but still goes on to the subcategories. A thrown exception skips the remaining
 * steps. Loading is cleared in every case.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.ConcernResponse
import net.lorrodor.lorrodor.dataclasses.Subcategory
import net.lorrodor.lorrodor.dataclasses.User

internal suspend fun loadConcerns(
    context: Context,
    propertyUuid: String,
    recipientUuid: String,
    userState: State<User?>,
    concernsState: MutableState<List<ConcernResponse>>,
    errorMessageState: MutableState<String>,
    subcategoriesState: MutableState<Map<Int, Subcategory>>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        val user = userState.value
        // A role_id of "7" sends "owner"; any other value, or a null user, sends "tenant".
        val userRole = if (user?.role_id == "7") "owner" else "tenant"

        val response = RetrofitInstance.concern(context)
            .getConcerns(
                userRole,
                propertyUuid,
                recipientUuid
            )

        if (response.isSuccessful) {

            // A null body becomes an empty list rather than null.
            concernsState.value = response.body().orEmpty()
            Log.d(
                "Concern Response Data",
                concernsState.value.toString()
            )
        } else {
            errorMessageState.value = "Failed to fetch concerns: ${response.code()}"
        }

        // Fetch subcategories
        val subcategoryResponse = RetrofitInstance.subcategory(context).getSubCategory()
            .associateBy { it.id }
        // The map is keyed by id, so for duplicate ids the last entry wins.
        subcategoriesState.value = subcategoryResponse
    } catch (e: Exception) {
        errorMessageState.value = "Error: ${e.localizedMessage}"
        Log.d("error", errorMessageState.value)
    } finally {
        isLoadingState.value = false
    }
}
