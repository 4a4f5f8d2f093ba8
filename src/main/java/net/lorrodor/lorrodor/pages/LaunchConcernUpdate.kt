/*
 * Launches a concern acknowledgement as a coroutine in the caller's scope and passes the Boolean
 * from sendConcernUpdate to a callback.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.lorrodor.lorrodor.dataclasses.ConcernResponse
import net.lorrodor.lorrodor.dataclasses.User

internal fun launchConcernUpdate(
    coroutineScope: CoroutineScope,
    context: Context,
    propertyUuid: String,
    concern: ConcernResponse,
    userState: State<User?>,
    remark: String,
    onResult: (Boolean) -> Unit
) {
    // Returns at once; the update is cancelled with this scope, and its result reaches onResult.
    coroutineScope.launch {
        // onResult runs inside the coroutine, on the scope's dispatcher; it gets false when
        // sendConcernUpdate catches a failure.
        onResult(sendConcernUpdate(
            context = context,
            propertyUuid = propertyUuid,
            concern = concern,
            remark = remark,
            userState = userState
        ))
    }
}
