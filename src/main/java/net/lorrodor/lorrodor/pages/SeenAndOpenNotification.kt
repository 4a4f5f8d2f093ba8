/*
 * Tells the server that a notification was seen, reports the server's flag back to the caller, and
 * then opens the page for the notification's feature. The seen call is awaited before navigation
 * starts. If the call fails or returns null, nothing is updated, but navigation still goes ahead.
 * A feature that is null or not in the list leaves the user on the current page.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.NotificationResponse
import net.lorrodor.lorrodor.destinations.destinations.AmenityPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BillsPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BulletinPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ViolationPageDestination
import net.lorrodor.lorrodor.destinations.destinations.WorkpermitPageDestination

suspend fun seenAndOpenNotification(
    userRoleId: String,
    context: Context,
    propertyUuid: String,
    notification: NotificationResponse,
    nav: DestinationsNavigator,
    recipientUuid: String,
    onSeen: (NotificationResponse) -> Unit,
    isSeen: MutableState<Int>
) {
    // Only role id "7" is treated as an owner; any other value, including an empty string, is sent
    // as tenant.
    val userType = if (userRoleId == "7") "owner" else "tenant"

    // Call API and update seen status
    try {
        // The notification id is sent with the property uuid and the user type derived above.
        val response: NotificationResponse? =
            RetrofitInstance.notification(context)
                .seenNotification(userType, propertyUuid, notification.id)

        // A null response skips both updates, so isSeen and the caller's list keep their old
        // values.
        response?.let {
            // isSeen is set before onSeen runs, so anything watching this state shows the server's
            // flag first.
            isSeen.value = it.is_seen_flag
            // onSeen gets a copy with the server's flag, leaving the list's own object as it
            // was, so the list rebuilt from it differs and the unseen count recomputes.
            onSeen(notification.copy(is_seen_flag = it.is_seen_flag))
        }
    } catch (e: Exception) {
        // The error is only printed and is not rethrown, so the caller goes on to navigate as
        // usual.
        e.printStackTrace()
    }

    // Navigate based on feature
    when (notification.feature.feature?.lowercase()) {
        "bulletin" -> nav.navigate(BulletinPageDestination(propertyUuid))
        "dashboard" -> nav.navigate(HomePageDestination(propertyUuid))
        "violation" -> nav.navigate(ViolationPageDestination(propertyUuid))
        "amenity" -> nav.navigate(AmenityPageDestination(propertyUuid))
        "work_permit" -> nav.navigate(WorkpermitPageDestination(propertyUuid))
        "bill" -> nav.navigate(BillsPageDestination(propertyUuid))
        "service_request" -> nav.navigate(ServiceRequestPageDestination(propertyUuid, recipientUuid))
        "concern" -> nav.navigate(ConcernPageDestination(propertyUuid, recipientUuid))
    }
}
