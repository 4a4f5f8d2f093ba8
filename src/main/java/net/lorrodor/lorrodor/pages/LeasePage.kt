/*
 * Shows the lease contracts of one property for the signed-in user as a list of cards. LeasePage
 * reads the user and the auth flag from AuthViewModel and turns the role id into a role name. Once
 * the user is authenticated with a known role, it fetches contracts for that role and property
 * through RetrofitInstance and keeps the list, a loading flag and an error message in remembered
 * state. It passes these to the mobile or tablet view, and both render LeaseList: shimmer
 * placeholders while loading, an empty message, or one LeaseCard per contract. Each card turns the
 * free-text status into a label and colors, and it turns the attachment path into a URL that opens
 * the viewer page.
 */
package net.lorrodor.lorrodor.pages

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.util.Locale
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.ContractResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import net.lorrodor.lorrodor.utils.ResposiveController
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Entry screen for a property's leases; propertyUuid is sent to the contracts request and to the
 * back and profile destinations.
 */
@Destination
@Composable
fun LeasePage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current

    // Collected as Compose state, so a change in user or auth status recomposes the page and can
    // restart the fetch effect below.
    val user by authViewModel.user.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    // Picks the tablet or the mobile composable further down; both show the same list.
    val isHorizontal = ResposiveController.isHorizontal(windowSize)

    val backgroundColor = Color(0xFFF5F5F5)

    // Role ID into String
    val role = when (user?.role_id) {
        "7" -> "owner"
        "8" -> "tenant"
        else -> null
    }
    // Holds the contracts from the last successful fetch; it starts empty and is replaced, not
    // merged, on each success.
    var lease by remember { mutableStateOf<List<ContractResponse>>(emptyList()) }
    // Starts true, so shimmer cards show from the first frame until the effect sets it false.
    var isLoading by remember { mutableStateOf(true) }
    // Non-null only after a failed fetch; the page shows it in place of the list.
    var loadError by remember { mutableStateOf<String?>(null) }

    // Fetch contracts when authenticated and role is known
    LaunchedEffect(isAuthenticated, propertyUuid, role) {
        // The fetch runs only for an authenticated owner or tenant, and reruns when the role
        // becomes known. A signed-in user with another role has no contracts to load.
        if (isAuthenticated == true && role == null && user != null) isLoading = false
        if (isAuthenticated == true && role != null) {
            try {
                // Set again on each run because an earlier run of this effect may already have set
                // it false.
                isLoading = true // set loading before request
                val lease_service = RetrofitInstance.contracts(context)
                // Suspends inside the effect's coroutine; a change to any effect key cancels this
                // call and starts a new run.
                val leaseResponse = lease_service.getContracts(role, propertyUuid)
                lease = leaseResponse
                // Clears the message left by an earlier failed run, so a later success shows the
                // list again.
                loadError = null
                Log.d("Lease", lease.toString())
            } catch (e: Exception) {
                // Rethrown so that cancellation by a key change or by leaving the page is not
                // shown as a fetch error; the finally block still runs.
                if (e is CancellationException) throw e
                Log.e("Lease", "Error Fetching", e)
                loadError = "Failed to fetch contracts: ${e.message}"
            } finally {
                // Runs on success, failure and cancellation, so the shimmer never stays up after a
                // finished or aborted request.
                isLoading = false
            }
        }
    }

    // The back action navigates to HomePageDestination for the same property, and the profile
    // action does the same for ProfilePageDestination.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Lease",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both branches render the same LeaseList; the split only picks a separate composable
            // for each width class. A failed fetch shows its error instead.
            if (!isLoading && loadError != null) {
                // The non-null assertion holds because the condition just checked loadError; a
                // delegated state property cannot be smart-cast.
                Text(loadError!!, color = Color.Red, modifier = Modifier.padding(16.dp))
            } else if (isHorizontal) {
                // Wide windows take this branch.
                LeasePageTabletView(lease, isLoading, nav)
            } else {
                // Compact windows take this branch.
                LeasePageMobileView(lease, isLoading, nav)
            }
        }
    }
}

@Composable
fun LeasePageMobileView(lease: List<ContractResponse>, isLoading: Boolean, nav: DestinationsNavigator) {
    LeaseList(leases = lease, isLoading = isLoading, nav)
}


@Composable
fun LeasePageTabletView(lease: List<ContractResponse>, isLoading: Boolean, nav: DestinationsNavigator) {
    LeaseList(leases = lease, isLoading = isLoading, nav)
}


/**
 * The order of the when branches matters: loading comes first, so isLoading = true with three
 * contracts still shows three shimmer cards and no contract cards.
 */
@Composable
fun LeaseList(leases: List<ContractResponse>, isLoading: Boolean = false, nav: DestinationsNavigator) {

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        when {
            isLoading -> {
                // Always three placeholders, whatever the number of contracts the fetch returns.
                items(3) { ShimmerLeaseCard() }
            }
            // Reached only after loading ends; a failed fetch never gets here, because LeasePage
            // shows the error text in place of this list.
            leases.isEmpty() -> {
                item {
                    // Inside a LazyColumn item the height is unbounded, so the message is centered
                    // horizontally near the top, not in the middle of the screen.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .wrapContentSize(Alignment.Center)
                    ) {
                        Text(
                            text = "No Lease Contracts Found.",
                            color = Color.Gray,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            else -> {
                // The items are not keyed, so they are tracked by position in the list.
                items(leases) { contract ->
                    LeaseCard(contract, nav)
                }
            }
        }
    }

}



@Composable
fun LeaseCard(
    contract: ContractResponse,
    navigator: DestinationsNavigator
) {
    val context = LocalContext.current
    // The card gradient runs from the theme's background color to its secondary color, and the
    // attachment button uses its primary color.
    val theme = SubdomainColors.getTheme(context)

    Card(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.horizontalGradient(listOf(theme.background, theme.secondary))
                )
                .padding(8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // NORMALIZE STATUS
            val normalizedStatus = contract.status.lowercase(Locale.ROOT).trim()
            // The triple holds the label, the chip background and the text color. The first match
            // wins, so the two exact move-in and move-out values must come before the wider
            // "pending" substring check.
            val statusLabelAndColors = when {
                // Only the exact lowercased value matches, so "Pending_Move_In" fails here and
                // falls through to the "pending" branch, labelled "Pending_Move_In".
                normalizedStatus == "pendingmovein" -> Triple(
                    "Pending Move-in",
                    Color(0xFF7AAACE).copy(alpha = 0.5f),
                    Color(0xFF355872),
                )
                normalizedStatus == "pendingmoveout" -> Triple(
                    "Pending Move-out",
                    Color(0xFFFFF176),
                    Color.Black
                )
                // "inactive" contains "active", so it is excluded here and reaches the red branch
                // below instead.
                !normalizedStatus.contains("inactive") &&
                    listOf("active", "ongoing", "current").any { normalizedStatus.contains(it) } -> Triple(
                    "Active",
                    Color(0xFF4CAF50),
                    Color.White
                )
                // The label is the raw status with its first letter capitalized, e.g. "waiting
                // approval" becomes "Waiting approval".
                listOf("pending", "request", "waiting").any { normalizedStatus.contains(it) } -> Triple(
                    statusLabel(contract.status),
                    Color(0xFFFFA000).copy(alpha = 0.7f),
                    Color(0xFFFFA000)
                )
                // Shown in red, e.g. "terminated" becomes "Terminated" and "INACTIVE" becomes
                // "INACTIVE", because statusLabel keeps the original case.
                listOf("expired", "terminated", "ended", "inactive").any { normalizedStatus.contains(it) } -> Triple(
                    statusLabel(contract.status),
                    Color(0xFFD32F2F),
                    Color.White
                )
                // Matched by substring, so "vacated" and "cancelled" both land here with a gray
                // chip.
                listOf("vacat", "cancel").any { normalizedStatus.contains(it) } -> Triple(
                    statusLabel(contract.status),
                    Color(0xFF9E9E9E),
                    Color.White
                )
                else -> Triple(
                    "No Status",
                    Color.LightGray,
                    Color.Black
                )
            }

            Column(modifier = Modifier.padding(12.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Long unit names are cut to one line with an ellipsis, so the status chip
                    // stays on the same row.
                    Text(
                        contract.unit.unit,
                        color = Color.Black,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Card(
                        modifier = Modifier.wrapContentSize(),
                        shape = RoundedCornerShape(16),
                        colors = CardDefaults.cardColors(containerColor = statusLabelAndColors.second)
                    ) {
                        Text(
                            statusLabelAndColors.first,
                            color = statusLabelAndColors.third,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))

                Text("Period Covered:", color = Color.Black)
                // Both dates are formatted by DateTimeUtils.formatReadableDate and joined with a
                // dash.
                Text(
                    text = "${DateTimeUtils.formatReadableDate(contract.start)} - ${DateTimeUtils.formatReadableDate(contract.end)} ",
                    color = Color.Black,
                )

                // The rent value is printed as it comes, after a peso sign, with no number
                // formatting here.
                Text("Rent Amount: ₱ ${contract.rent}", color = Color.Black)

                // This line appears only when the contract has a MOR number; a null value leaves
                // no row.
                contract.mor_no?.let { Text("MOR No: $it", color = Color.Black) }

                // Shown only when present; unlike the other lines it sets no color, so it uses the
                // card's default content color.
                contract.contact_number?.let { Text("Contact: $it") }

                Spacer(modifier = Modifier.height(8.dp))

                // FORMAT ATTACHMENT
                val attachmentUrl: String?
                val cleanPath = contract.contract?.replace("\\/", "/")?.trim()
                // Worked cases: "contracts\/a.pdf" first becomes "contracts/a.pdf" and then
                // BASE_DOMAIN + "/storage/contracts/a.pdf"; "/files/a.pdf" becomes BASE_DOMAIN +
                // "/files/a.pdf". Any value starting with "http" in any case, which includes
                // https, is used unchanged.
                attachmentUrl = when {
                    cleanPath.isNullOrBlank() -> null
                    cleanPath.startsWith("http", ignoreCase = true) -> cleanPath
                    cleanPath.startsWith("/") -> "${RetrofitInstance.BASE_DOMAIN}$cleanPath"
                    else -> "${RetrofitInstance.BASE_DOMAIN}/storage/$cleanPath"
                }

                val outlineDynamicColor = theme.primary

                // The button is disabled exactly when no URL could be built, so the let in onClick
                // only guards a null that cannot happen while the button is enabled.
                OutlinedButton(
                    colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                        contentColor = outlineDynamicColor
                    ),
                    border = androidx.compose.foundation.BorderStroke(1.dp, outlineDynamicColor),
                    modifier = Modifier.fillMaxWidth(),
                    // DISABLE BUTTON IF NO ATTACHMENT
                    enabled = !attachmentUrl.isNullOrBlank(),
                    onClick = {
                        attachmentUrl?.let { attachment ->
                            navigator.navigate(
                                PdfImageViewerPageDestination(
                                    title = "Contract Attachment",
                                    url = attachment
                                )
                            )
                        }
                    }
                ) {
                    // ATTACHMENT NAME TO LABEL
                    val printedLabel = when {
                        // This branch keeps the generic label on the disabled button.
                        attachmentUrl.isNullOrBlank() -> "Tap to view Attachment"
                        else -> {
                            // For ".../storage/contracts/a.pdf?v=2" this gives "a.pdf". A URL that
                            // ends in "/" gives a blank segment, so the generic label is used.
                            val lastSeg = attachmentUrl.substringAfterLast('/').substringBefore('?')
                            if (lastSeg.isBlank()) "Tap to view Attachment" else lastSeg
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.InsertDriveFile,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(printedLabel)
                    }
                }

            }
        }
    }
}

// STATUS FORMAT: capitalizes the first letter, or "Unknown" when there is no status
fun statusLabel(status: String?): String {
    // Only a lowercase first character is changed, with titlecase; a status that already starts
    // with a capital or a digit comes back unchanged.
    return status?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } ?: "Unknown"
}

@Composable
fun ShimmerLeaseCard() {
    // The transition lives for as long as this card stays in composition, and each card runs its
    // own.
    val infiniteTransition = rememberInfiniteTransition()
    // The value sweeps from -200 to 800 pixels in 900 ms, then jumps back to the start because the
    // repeat mode is Restart.
    val translateAnim = infiniteTransition.animateFloat(
        initialValue = -200f,
        targetValue = 800f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )

    // The gradient runs diagonally, starting 300 px before its end point. At -200 it spans
    // (-500,-500) to (-200,-200), and at 800 it spans (500,500) to (800,800), so the pale middle
    // band travels across the bars.
    val brush = Brush.linearGradient(
        colors = listOf(
            Color.LightGray.copy(alpha = 0.6f),
            Color.LightGray.copy(alpha = 0.2f),
            Color.LightGray.copy(alpha = 0.6f)
        ),
        start = Offset(x = translateAnim.value - 300f, y = translateAnim.value - 300f),
        end = Offset(x = translateAnim.value, y = translateAnim.value)
    )

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.LightGray.copy(alpha = 0.3f))
    ) {
        // All three bars share one brush, so their shimmer moves in step.
        Column(modifier = Modifier.padding(16.dp)) {
            // The three bars are 60%, 100% and 80% of the card width, standing in for a title and
            // two lines of text.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .height(20.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(brush)
            )
            Spacer(modifier = Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(brush)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .height(12.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(brush)
            )
        }
    }
}
