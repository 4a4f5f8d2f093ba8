/*
 * Loads the notifications for one property once the user is signed in, then shows them as cards
 * sorted by id, with shimmer placeholders while the request is pending. NotificationPage holds the
 * list in remembered state and derives from it the unseen count that the bottom bar shows. Each
 * NotificationCard keeps its own seen flag and, when tapped, hands its notification to
 * seenAndOpenNotification along with an onSeen callback. Through that callback the page rewrites
 * the matching entry with is_seen_flag = 1, which lowers the derived count. A role_id of "7"
 * selects the owner role both for the request and for the recipient uuid; any other value selects
 * tenant.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.BottomNavigationBar
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.NotificationResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * propertyUuid decides which notifications are requested and is passed on to every navigation
 * target and to each card.
 */
@Destination
@Composable
fun NotificationPage(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid : String
) {
    val backgroundColor = Color(0xFFF5F5F5)
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // Follows the same role rule as the fetch: role_id "7" gives owner_uuid, and any other value,
    // "3" for example, gives tenant_uuid. The value is null until user is loaded, and the cards
    // then receive an empty string.
    val recipientUuid = if(user?.role_id == "7") user?.owner_uuid else user?.tenant_uuid
    Log.d("propertyUuid","${propertyUuid}")

    // Fetch notifications from the server
    var notifications by remember { mutableStateOf(listOf<NotificationResponse>()) }
    // Remembered with no key, so the highlight keeps the theme colour from the first composition.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(theme.primary.copy(alpha = 0.3f)) }

    // Keyed on user and isAuthed, so a change to either one restarts the effect and cancels a
    // running request. Until isAuthed is true nothing is fetched, and isLoading stays true, so the
    // placeholders remain on screen.
    LaunchedEffect(user, isAuthed) {
        if (isAuthed == true) {
            try {
                val role = if (user?.role_id == "7") "owner" else "tenant"
                val response = RetrofitInstance.notification(context).getNotification(role, propertyUuid)
                // An empty reply counts as a failure: the list keeps its previous contents and the
                // error text is set.
                if (response.isNotEmpty()) {
                    // Sorted ascending by id; ids 9, 2, 5 are shown as 2, 5, 9.
                    notifications = response.sortedBy { it.id }
                }else {
                    errorMessage = "Failed to fetch Notification"
                }
            } catch (e: Exception) {
                // A restart of this effect cancels the fetch; that is no error.
                if (e is CancellationException) throw e
                // If the exception has no localized message, the text reads "Error: null".
                errorMessage = "Error: ${e.localizedMessage}"
                Log.d("error",errorMessage.toString())
            }finally {
                // Runs after success, after an empty reply, after an error and after cancellation,
                // so the placeholders are replaced in every case.
                isLoading = false
            }
        }
    }
    // Update notification count dynamically
    val numberOfNotifications by remember {
        // Reads the notifications state, so the count is recomputed only when the list is
        // replaced. Flags 0, 1, 0 give 2.
        derivedStateOf {
            notifications.count { it.is_seen_flag == 0 }
        }
    }

    // The top bar's first action goes back to the home page and its trailing action opens the
    // profile page, both for the same property. The bottom bar receives the live unseen count.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                { nav.navigate(HomePageDestination(propertyUuid)) },
                "Notifications"
            ) { nav.navigate(ProfilePageDestination(propertyUuid)) }
        },
        bottomBar = {
            BottomNavigationBar(
                nav,
                "Notification",
                propertyUuid,
                numberOfNotifications
            )
        },
        containerColor = backgroundColor
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The error sits above the list but does not replace it, so an error can appear over
            // an empty list.
            if (errorMessage != null) {
                Text(
                    text = errorMessage!!,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = Color.Red,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                if (isLoading){
                    // A fixed three placeholder cards stand in for the real items while isLoading
                    // is true.
                    items(3) {
                        Column { NotificationShimmerPlaceholder(shimmerHighlight) }
                    }
                }else {
                    // Keying by id ties each card's remembered seen state to its notification when
                    // the list changes, so ids must be unique within the list.
                    items(notifications, key = { it.id }) { notification ->
                        NotificationCard(
                            notification,
                            nav,
                            propertyUuid,
                            user?.role_id,
                            context,
                            { seenNotification ->
                                notifications = notifications.map {
                                    // Only the entry whose id matches gets flag 1. The new list
                                    // replaces the state, which recomposes the list and lowers
                                    // numberOfNotifications.
                                    if (it.id == seenNotification.id) it.copy(is_seen_flag = 1) else it
                                }
                            },
                            recipientUuid ?: ""
                        )

                    }
                }
            }
        }
    }
}

/**
 * Renders one notification and marks it seen on tap. Its colours and the "New" badge follow the
 * local isSeen flag, not the notification passed in.
 */
@Composable
fun NotificationCard(
    notification: NotificationResponse,
    nav: DestinationsNavigator,
    propertyUuid: String,
    userRoleId:String?,
    context: Context,
    onSeen: (NotificationResponse) -> Unit,
    recipientUuid: String
) {
    // The scope belongs to this card's composition, so a call still running when the card leaves
    // the screen is cancelled.
    val scope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(context)
    // Seeded once from the notification. Later changes to is_seen_flag do not reset it; only
    // seenAndOpenNotification, handed it below, updates it.
    val isSeenState = remember { mutableStateOf(notification.is_seen_flag) } // Track local change
    var isSeen by isSeenState


    // Unseen cards (flag 0) fade from the theme's unselected colour to white; any other flag value
    // fades from the theme background.
    val backgroundBrush = if (isSeen == 0) {
        // If unseen, apply a gradient from the unselected color
        Brush.linearGradient(listOf(theme.unselected, Color.White))
    } else {
        // If seen, apply a gradient from the background color
        Brush.linearGradient(listOf(theme.background, Color.White))
    }

    Box(modifier = Modifier.fillMaxWidth()) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Each tap launches its own coroutine, so quick repeated taps can start
                    // several calls.
                    scope.launch {
                        seenAndOpenNotification(
                            userRoleId ?: "",
                            context,
                            propertyUuid,
                            notification,
                            nav,
                            recipientUuid,
                            onSeen,
                            // Takes whatever flag value the server passes back, which switches
                            // the gradient and hides the "New" badge.
                            isSeenState
                        ) // Update local state
                    }
                },
            shape = RoundedCornerShape(12.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier
                    .background(
                        brush = backgroundBrush // Apply dynamically based on `isSeen`
                    )
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Title
                    Text(
                        text = notification.feature.feature.split("_").joinToString(" ") { word ->
                            word.takeIf { it.isNotEmpty() }
                                ?.replaceFirstChar { it.titlecase() }
                                ?: word
                        },
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Date
                    Text(
                        text = notification.created_at.substring(0, 10),
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }

                // Content
                Text(
                    text = notification.content,
                    color = Color.Black,
                    fontSize = 16.sp
                )
            }
        }

        // "New" Label (Only if unseen)
        if (isSeen == 0) {
            // Drawn after the Card inside the same Box, so the badge lies over the card's
            // bottom-right corner rather than taking space in its layout.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .clip(RoundedCornerShape(20))
                    .background(theme.accent),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "New",
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
