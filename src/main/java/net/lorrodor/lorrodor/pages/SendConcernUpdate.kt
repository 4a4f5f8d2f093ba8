package net.lorrodor.lorrodor.pages

import android.content.Context
import android.util.Log

import androidx.compose.runtime.State

import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.ConcernResponse
import net.lorrodor.lorrodor.dataclasses.UpdateConcern
import net.lorrodor.lorrodor.dataclasses.User
import kotlin.coroutines.cancellation.CancellationException

/** Acknowledges [concern] with [remark]; the result tells whether the server took it. */
internal suspend fun sendConcernUpdate(
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    remark: String,
    userState: State<User?>
): Boolean {
    return try {
        val user = userState.value
        // Same rule as in loadConcerns: "7" gives "owner", anything else "tenant".
        val userRole = if (user?.role_id == "7") "owner" else "tenant"
        val updateConcern = UpdateConcern("1", remark)
        val concernId = concern.id

        RetrofitInstance.concern(context)
            .updateConcern(
                userRole,
                propertyUuid,
                concernId,
                updateConcern
            )
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A failure is logged and reported as false; a null message logs as an empty string.
        Log.e("ConcernUpdate", e.message ?: "")
        false
    }
}
