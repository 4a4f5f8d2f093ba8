/*
 * Lists the signed-in user's work permits for a property and opens the creation page from a
 * floating button. The launched effect builds the owner or tenant request and hands it to loadList
 * together with the permits, loading and error states. ListStates gets those same three values,
 * the empty text and the shimmer, and draws each permit with WorkPermitCard.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.WorkPermitResponse
import net.lorrodor.lorrodor.destinations.destinations.CreateWorkpermitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/** The user's work permits in the property, and the way to apply for a new one. */
@Composable
fun WorkpermitPage(navigator: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val user = authViewModel.user.collectAsState()
    // This is remembered without a key, so the shimmer keeps the primary colour of the first
    // composition even if the theme changes later.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(theme.primary.copy(alpha = 0.3f)) }
    // The list is replaced as a whole value rather than edited in place.
    val permits = remember { mutableStateOf<List<WorkPermitResponse>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // The effect is keyed on the user, so signing in or switching users reloads. With no user it
    // returns, and the loading flag stays true.
    LaunchedEffect(user.value) {
        val current = user.value ?: return@LaunchedEffect
        val isOwner = current.role_id == "7"
        // The two messages are the same texts that VisitorPage shows for an HTTP error and for an
        // unreachable server.
        loadList(permits, isLoading, errorMessage, "Could not load your work permits", "Cannot reach the server") {
            // An owner is identified only by ownerUuid and a tenant only by tenantUuid, with the
            // other argument null. As on the visitor page, role_id "7" is the owner case.
            RetrofitInstance.workpermit(context).getAllWorkPermits(
                if (isOwner) "owner" else "tenant",
                propertyUuid,
                ownerUuid = if (isOwner) current.owner_uuid else null,
                tenantUuid = if (isOwner) null else current.tenant_uuid
            )
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                title = "Work Permits",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { navigator.navigate(CreateWorkpermitPageDestination(propertyUuid)) },
                containerColor = theme.primary
            ) {
                // There is no content description because the text beside the icon already labels
                // the button.
                Icon(Icons.Filled.Add, contentDescription = null, tint = theme.onPrimary)
                Text("New Work Permit", color = theme.onPrimary)
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Items are keyed by permit id.
            ListStates(isLoading.value, errorMessage.value, permits.value, "No work permits yet", shimmerHighlight, { it.id }) {
                WorkPermitCard(it, theme)
            }
        }
    }
}

/** One work permit: reference number and status, the work, the contractor and the dates. */
@Composable
fun WorkPermitCard(permit: WorkPermitResponse, theme: PropertyColors) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The reference number is the heading, and the tests find permits by it, such as
            // "WP-0001".
            Text(permit.reference_no, color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(permit.work_category, color = Color.Black)
            Text("Contractor: ${permit.name}", color = Color.DarkGray)
            // Both ends go through formatReadableDate, which returns any text it cannot parse
            // unchanged. The tests expect, for example, "Jan 4, 2027 – Jan 15, 2027".
            Text(
                "${DateTimeUtils.formatReadableDate(permit.start_date)} – ${DateTimeUtils.formatReadableDate(permit.end_date)}",
                color = Color.DarkGray
            )
            Text("Status: ${permit.status}", color = Color.DarkGray)
        }
    }
}
