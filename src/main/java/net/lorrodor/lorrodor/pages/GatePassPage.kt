package net.lorrodor.lorrodor.pages

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.GatePassResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the gate passes for one property and shows them, an error message or the loading state;
 * the lookup role comes from the signed-in user and propertyUuid is passed to every navigation
 * target so the pages stay scoped to the same property.
 */
@Composable
fun GatePassPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel, propertyUuid: String
) {
    // The same context is used both to pick the colour theme and to build the gate pass API
    // service inside the effect below.
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val backgroundColor = Color(0xFFF5F5F5)
    // Kept across recompositions by remember, the list is only ever refilled in place, so the
    // content composable keeps reading the same list object and recomposes when its items change.
    val gatepasses = remember { mutableStateListOf<GatePassResponse>() }
    // Starts as true so the first frame shows the loading state before the fetch has begun; the
    // effect below sets it back to false when a fetch ends.
    val isLoading = remember { mutableStateOf(true) }
    // A non-null value replaces the whole list area with red error text; a successful fetch resets
    // it to null.
    val loadError = remember { mutableStateOf<String?>(null) }


    // collectAsState turns these view model flows into Compose state, so a change in user or
    // sign-in status recomposes the page.
    val user by authViewModel.user.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()

    // role_id "7" is the owner role; every other user is treated as a tenant
    val isTenant = remember(user) { user?.role_id != "7" }
    // Worked cases: role_id "7" gives "owner"; any other id, or a null user (user?.role_id is then
    // null, which is not "7"), gives "tenant".
    val role = if (isTenant) "tenant" else "owner"

    // Keyed only on isAuthenticated, so the fetch runs on first composition and again each time
    // that value changes; a different user with the same sign-in value does not restart it.
    LaunchedEffect(isAuthenticated) {
        // Comparing with == true treats a null sign-in value like false, so no request is made
        // until there is both a true sign-in state and a user.
        if (isAuthenticated == true && user != null) {
            isLoading.value = true
            try {
                val apiService = RetrofitInstance.gatepass(context)
                // The role string and propertyUuid select which passes the backend returns; this
                // call runs inside the effect's coroutine, so leaving the page cancels it.
                val fetchedGatepasses = apiService.getGatePasses(role, propertyUuid)
                // Clearing and then adding replaces the contents in one pass, with no duplicates
                // left over from an earlier fetch.
                gatepasses.clear()
                gatepasses.addAll(fetchedGatepasses)
                // Resets the error on success so an earlier failure message no longer hides the
                // list.
                loadError.value = null
            } catch (e: Exception) {
                // Catching Exception also catches the cancellation thrown when the effect
                // restarts, so a cancelled fetch is logged here too; it shows no error.
                Log.e("gatepass_error", e.message ?: "")
                if (e !is CancellationException) loadError.value = "Failed to fetch gate passes: ${e.message}"
            } finally {
                // Runs after success, failure and cancellation alike, so a finished or cancelled
                // fetch never leaves the loading flag set to true.
                isLoading.value = false
            }
        }
    }


    // The back action navigates to the home destination for the same property, and the profile
    // action opens the profile page with that property; an error message takes the place of the
    // content, padded by the scaffold insets plus 16dp.
    Scaffold(
        topBar = {
            TopBar(
                title = "Gate Passes",
                onBack = {
                    nav.navigate(HomePageDestination(propertyUuid = propertyUuid))
                },
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        if (loadError.value != null) Text(loadError.value!!, color = Color.Red, modifier = Modifier.padding(innerPadding).padding(16.dp))
        else GatePassPageContent(
            nav = nav,
            propertyUuid = propertyUuid,
            theme = theme,
            gatepasses = gatepasses,
            isLoading = isLoading,
            innerPadding = innerPadding
        )

    }
}

/**
 * Shows one gate pass as a tappable card: the header with unit, purpose, status and urgency is
 * always visible, and a tap toggles the detail section below it.
 */
@Composable
fun GatePassCard(pass: GatePassResponse) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // Each card keeps its own expanded flag, so opening one card does not affect the others.
    var expand by remember { mutableStateOf(false) }

    val status = pass.status
    // The raw status is lowercased before matching, so "REJECTED" shows as "Declined"; a missing
    // status counts as "Pending", and an unknown one such as "on hold" is shown with only its
    // first letter uppercased: "On hold".
    val statusText = when (status?.lowercase()) {
        "pending" -> "Pending"
        "rejected" -> "Declined"
        "approved" -> "Approved"
        null -> "Pending"
        else -> status.replaceFirstChar { it.uppercase() }
    }
    // Uses the same cases as the label: pending and missing use the accent colour, rejected uses
    // secondary, approved uses primary, and anything else is gray.
    val statusColor = when (status?.lowercase()) {
        "pending" -> theme.accent
        "rejected" -> theme.secondary
        "approved" -> theme.primary
        null -> theme.accent
        else -> Color.Gray
    }
    // The chip background is the status colour at 15% opacity, so the chip text, drawn at full
    // strength, stays readable on it.
    val statusBg = statusColor.copy(alpha = 0.15f)

    // The card container is transparent so the white-to-primary gradient drawn by the modifier
    // shows through, with the same 12dp corner shape on both; tapping anywhere on the card flips
    // expand.
    Card(
        modifier = Modifier
            .fillMaxWidth()

            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color.White,               // White on top
                        theme.primary.copy(alpha = 0.2f) // Primary color at bottom
                    )
                ),
                shape = RoundedCornerShape(12.dp)
            )
            .clickable { expand = !expand },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        )
    ) {
        // 🔹 Primary color strip at top
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(theme.primary.copy(alpha = 0.2f))
        )
        Column(Modifier
            .fillMaxWidth()
            .padding(12.dp)) {
            // Row 1: unit, purpose, status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column() {
                    Text(
                        "Unit",
                        color = Color.Black
                    )
                    // pass.unit is read without a null check, while its unit field may be null and
                    // then falls back to "N/A".
                    Text(
                        pass.unit.unit ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }

                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "Purpose",
                        color = Color.Black,
                        fontWeight = FontWeight.Normal
                    )
                    // toString is used because purpose is not read as a plain string here.
                    Text(
                        pass.purpose.toString(),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column() {
                    Text(
                        "Status",
                        color = Color.Black
                    )

                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Status box
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(20))
                                .background(statusBg)
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                statusText,
                                color = statusColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // This spacer is always added, so the 8dp gap after the status chip
                        // appears even when there is no urgent chip.
                        Spacer(Modifier.width(8.dp))

                        // Urgent box (only if urgent)
                        if (pass.is_urgent == 1) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20))
                                    .background(Color.Red.copy(alpha = 0.12f))
                                    .padding(horizontal = 12.dp, vertical = 6.dp)
                            ) {
                                Text(
                                    "Urgent",
                                    color = Color.Red.copy(alpha = 0.5f),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }

            // The detail section is composed only while the card is expanded, so collapsing it
            // removes these views entirely.
            if (expand) {
                Spacer(Modifier.height(10.dp))
                Divider(thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.3f))
                Spacer(Modifier.height(10.dp))
                // Description
                Column {
                    Text(
                        "Description",
                        color = Color.Black,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        pass.description ?: "N/A",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Inside a Column this spacer adds width, not height; the vertical gap comes from
                // the next spacer.
                Spacer(Modifier.width(8.dp))
                Spacer(Modifier.height(8.dp))
                // Row: Requester & Personnel
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column() {
                        Text(
                            "Requested By",
                            color = Color.Black,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            pass.requester?.name ?: "N/A",
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(
                        horizontalAlignment = Alignment.End,

                        ) {
                        Text(
                            "Authorized Personnel",
                            color = Color.Black,
                            fontWeight = FontWeight.Normal
                        )
                        Text(
                            pass.authorized_personnel?.firstOrNull()?.name ?: "N/A",
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Divider(thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.3f))
                Spacer(Modifier.height(8.dp))

                // Plate number

                Column() {
                    Text(
                        "Plate Number",
                        color = Color.Black,
                        fontSize = 13.sp
                    )
                    // The plate number is shown as received, with no "N/A" fallback.
                    Text(
                        pass.plate_number,
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(8.dp))

                // Particulars
                if (pass.gate_pass_particular.isNotEmpty()) {
                    Text(
                        "Gate Pass Items:",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold
                    )
                    pass.gate_pass_particular.forEach { particular ->
                        Text(
                            text = "- ${particular.inventory?.inventory ?: "N/A"} | Qty: ${particular.quantity} | Remarks: ${particular.remarks ?: "-"}",
                            color = Color.Black
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))

                // Valid until
                Text(
                    text = "Valid Until: ${pass.valid_until_at ?: "N/A"}",
                    color = Color.Black,
                    fontWeight = FontWeight.Normal
                )

                // Only non-null remarks that are not blank are shown, so "   " hides the whole
                // block; it appears under the disapproval heading whatever the status is.
                pass.remarks?.takeIf { it.isNotBlank() }?.let { reason ->
                    Spacer(Modifier.height(8.dp))
                    Divider(thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.3f))
                    Spacer(Modifier.height(8.dp))
                    Column {
                        Text(
                            "Reason for Disapproval:",
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = reason,
                            color = Color.Black
                        )
                    }
                }
            }
        }


    }

}

/**
 * A loading placeholder laid out roughly like a collapsed gate pass card, with every grey bar
 * painted by one moving gradient brush.
 */
@Composable
fun ShimmerGatePassCard() {
    val shimmerTransition = rememberInfiniteTransition(label = "")
    // Moves from 0 to 1000 over 1000 ms with linear easing, then jumps back to 0, so the highlight
    // moves at a steady 1 unit per millisecond.
    val translateAnim = shimmerTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )

    val shimmerColors = listOf(
        Color.LightGray.copy(alpha = 0.9f),
        Color.LightGray.copy(alpha = 0.3f),
        Color.LightGray.copy(alpha = 0.9f)
    )

    // The gradient spans a 200-unit band that starts at the animated value; at 500 it runs from
    // x=500 to x=700 with the lighter middle stop at x=600. Outside the band the edge colour
    // continues, so all bars share one sweeping highlight.
    val brush = Brush.linearGradient(
        colors = shimmerColors,
        start = Offset(translateAnim.value, 0f),
        end = Offset(translateAnim.value + 200f, 0f)
    )

    // Unlike the real card, this one has a white container with no gradient and 3dp vertical
    // padding between stacked placeholders.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
        ) {
            // Row 1: title lines & status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Title lines placeholder
                Column(modifier = Modifier.weight(1f)) {
                    // These widths are fractions of the weighted column, not of the whole card, so
                    // the two title bars end at half and 40% of the space left of the status
                    // placeholder.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(14.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush)
                    )
                    Spacer(Modifier.height(6.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.4f)
                            .height(12.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush)
                    )
                }

                Spacer(Modifier.width(10.dp))

                // Status chip
                Column(horizontalAlignment = Alignment.End) {
                    // A fixed 70 by 20 dp pill stands in for the status chip in the top-right
                    // corner.
                    Box(
                        modifier = Modifier
                            .width(70.dp)
                            .height(20.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(brush)
                    )
                }
            }

            Spacer(Modifier.height(6.dp))
            Divider(color = Color.LightGray.copy(alpha = 0.2f))
            Spacer(Modifier.height(6.dp))

            // Row: detail placeholder
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // A small square next to a line covering 70% of the width imitates one detail row.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(brush)
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.7f)
                        .height(10.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(brush)
                )
            }
        }
    }
}
