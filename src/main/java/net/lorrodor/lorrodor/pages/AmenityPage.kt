/*
 * Lists the signed-in user's amenity reservations for one property. Once the user is known, a
 * LaunchedEffect builds the amenity request as owner or tenant and hands it to loadList, together
 * with three state holders: the list, the loading flag and the error text. ListStates receives
 * those three values, an empty-list text and a shimmer highlight, and draws each reservation
 * through ReservationCard. The top bar leads to the home and profile pages, and the floating
 * button leads to the reservation form, each with the same property uuid.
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
import net.lorrodor.lorrodor.dataclasses.ReserveResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ReserveAmenitiesPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/** The user's amenity reservations in the property, and the way to make a new one. */
@Composable
fun AmenityPage(navigator: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    // The theme comes from SubdomainColors for this context; its primary and onPrimary colors tint
    // the shimmer, the button and the card titles.
    val theme = SubdomainColors.getTheme(context)
    val user = authViewModel.user.collectAsState()
    // Wrapped in remember so the highlight is built once rather than on every recomposition. It is
    // the primary color at 30% alpha.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(theme.primary.copy(alpha = 0.3f)) }
    val reservations = remember { mutableStateOf<List<ReserveResponse>>(emptyList()) }
    // isLoading starts true, and nothing resets it while the user is still null, so ListStates is
    // told the page is loading until a request is made.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Keyed on user.value, so the effect restarts whenever the collected user changes and cancels
    // any load still running. A null user exits at once with no request.
    LaunchedEffect(user.value) {
        val current = user.value ?: return@LaunchedEffect
        // role_id "7" is the only value treated as owner; any other value, null included, takes
        // the tenant path.
        val isOwner = current.role_id == "7"
        // The request is passed as a lambda, so loadList decides when to run it. The two texts are
        // its messages for an unsuccessful reply and for an unreachable server.
        loadList(reservations, isLoading, errorMessage, "Could not load your reservations", "Cannot reach the server") {
            // Only one uuid is filled in. An owner sends owner_uuid and an empty tenant uuid, and
            // a tenant the reverse. A missing uuid on the user is also sent as an empty string.
            RetrofitInstance.amenity(context).getReserveAmenity(
                if (isOwner) "owner" else "tenant",
                propertyUuid,
                ownerUuid = if (isOwner) current.owner_uuid ?: "" else "",
                tenantUuid = if (isOwner) "" else current.tenant_uuid ?: ""
            )
        }
    }

    // The top bar's back action navigates to HomePageDestination for this property instead of
    // popping the stack.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigate(HomePageDestination(propertyUuid)) },
                title = "Amenity Reservations",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { navigator.navigate(ReserveAmenitiesPageDestination(propertyUuid)) },
                containerColor = theme.primary
            ) {
                // The icon has no content description; the "Reserve" text beside it is the
                // button's label.
                Icon(Icons.Filled.Add, contentDescription = null, tint = theme.onPrimary)
                Text("Reserve", color = theme.onPrimary)
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Each reservation's id is passed as the key function, and each item is rendered by
            // ReservationCard with the page theme.
            ListStates(isLoading.value, errorMessage.value, reservations.value, "No reservations yet", shimmerHighlight, { it.id }) {
                ReservationCard(it, theme)
            }
        }
    }
}

/** One reservation: amenity, day and hours, status and remarks. */
@Composable
fun ReservationCard(reservation: ReserveResponse, theme: PropertyColors) {
    // Renders a white card with a 2 dp elevation, so it stays readable whatever the property theme
    // is.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The amenity's name is read from the nested amenity object,
            // reservation.amenity.amenity.
            Text(reservation.amenity.amenity, color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // Only start_date is shown, so the line reads as one day with a time range. For
            // example, the formatted start date followed by displayTime(start_time) –
            // displayTime(end_time).
            Text(
                "${DateTimeUtils.formatReadableDate(reservation.start_date)}, " +
                    "${displayTime(reservation.start_time)} – ${displayTime(reservation.end_time)}",
                color = Color.Black
            )
            Text("Status: ${reservation.status}", color = Color.DarkGray)
            // A null or blank remark adds no Text at all, so no empty line is left under the
            // status.
            reservation.remarks?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray) }
        }
    }
}
