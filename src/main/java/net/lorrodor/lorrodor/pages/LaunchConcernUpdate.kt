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
    remark: String
) {
    // Returns at once; the update is cancelled with this scope, and its errors never reach the
    // caller.
    coroutineScope.launch {
        sendConcernUpdate(
            context = context,
            propertyUuid = propertyUuid,
            concern = concern,
            remark = remark,
            userState = userState
        )
    }
}
