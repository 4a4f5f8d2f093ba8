/*
 * Draws the mobile home screen for one property: a faded background image, a greeting, an
 * announcement card, two shortcut cards and a three-column grid of feature tiles. Every input
 * comes in through the constructor. State holders are read through .value inside invoke, so
 * Compose redraws the affected parts when the caller changes them. isLoadingState switches shimmer
 * placeholders on the text and cards, and each tap navigates through the shared navigator with
 * propertyUuid. The class only reads currentIndexState and bulletinsState and never writes to
 * them, so whatever moves the bulletin index or fills the list lives outside this code.
 */
package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.dataclasses.Bulletin
import net.lorrodor.lorrodor.dataclasses.Feature
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.destinations.destinations.EmergencyContactPageDestination
import net.lorrodor.lorrodor.destinations.destinations.FaqsPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Holds the screen's inputs and renders them when called. bgBitmapState being null selects a plain
 * white backdrop. bulletinsState, isLoadingState and shimmerHighlight are passed on unchanged to
 * BulletinContent and FeatureTile, so those pieces share one loading flag and one shimmer style
 * with this screen.
 */
internal class HomePageMobileViewContent(
    private val bgBitmapState: MutableState<Bitmap?>,
    private val shimmerHighlight: PlaceholderHighlight,
    private val subdomain: String,
    private val menuItemsMain: SnapshotStateList<Feature>,
    private val navigator: DestinationsNavigator,
    private val propertyUuid: String,
    private val recipientUuid: String,
    private val isLoadingState: MutableState<Boolean>,
    private val userState: State<User?>,
    private val bulletinsState: MutableState<List<Bulletin>>,
    private val theme: PropertyColors,
    private val currentIndexState: MutableState<Int>,
) {
/**
 * Declared as operator invoke, so an instance is called like a composable function with the
 * padding the caller supplies. That padding goes on the outer Box, so the background image stays
 * inside it too.
 */
@Composable
operator fun invoke(paddingValues: PaddingValues) {
    // Box stacks its children in order: the background is drawn first, and the content Column is
    // laid over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        // === Background Dynamic ===
        bgBitmapState.value?.let { bitmap ->
            androidx.compose.foundation.Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Property Background",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.25f
            )
        } ?: Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        )

        // === Konten Utama ===
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // === Sapaan ===
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The greeting prefix shimmers while isLoadingState is true, just like the name
                // beside it, so both appear together once loading ends.
                Text(
                    text = "Welcome back, ",
                    modifier = Modifier.placeholder(isLoadingState.value, highlight = shimmerHighlight),
                    color = Color.Black,
                    fontSize = 23.sp
                )
                // Reading userState.value here makes this Row recompose whenever the user object
                // is replaced.
                val user = userState.value
                // A non-null name wins over username. If both are null, the let block below
                // renders nothing and only "Welcome back, " is shown.
                val displayName = user?.name ?: user?.username
                displayName?.let { name ->
                    val displayText = if (name.length > 12) {
                        name.take(12)
                    } else {
                        name
                    }
                    Text(
                        text = displayText,
                        modifier = Modifier.placeholder(isLoadingState.value, highlight = shimmerHighlight),
                        color = Color.Black,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // === Announcement ===
            Text(
                text = "Stay updated to Announcement(s)",
                modifier = Modifier.placeholder(isLoadingState.value, highlight = shimmerHighlight),
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(18.dp))

            // === AnimatedContent untuk transisi antar Bulletin ===
            if (bulletinsState.value.isEmpty()) {
                // With no bulletins, a fixed 120dp transparent card holds NoticeBody in place of
                // the animated bulletin. This keeps the layout height similar in both cases.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .placeholder(isLoadingState.value, highlight = shimmerHighlight),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    NoticeBody(theme)
                }
            } else {
                // The animation is keyed on the index value alone. When currentIndexState changes,
                // say from 0 to 1, the new bulletin slides in from the right edge (offset equals
                // its full width) while the old one slides out to the left (negative full width).
                // Each frame's index is passed as idx, so outgoing and incoming content render
                // different bulletins during the transition.
                AnimatedContent(
                    targetState = currentIndexState.value,
                    transitionSpec = {
                        slideInHorizontally { it } togetherWith slideOutHorizontally { -it }
                    },
                    label = "BulletinTransition"
                ) { idx ->
                    BulletinContent(
                        navigator,
                        propertyUuid,
                        shimmerHighlight,
                        bulletinsState,
                        isLoadingState,
                        theme,
                        idx)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // === Emergency Contacts dan Help Center ===
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // === Emergency Contacts ===
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .height(70.dp)
                        .clickable {
                            // A tap opens the emergency contacts page scoped to this property.
                            // clickable sits before placeholder in the chain, so the card still
                            // accepts taps while the shimmer is showing.
                            navigator.navigate(
                                EmergencyContactPageDestination(propertyUuid)
                            )
                        }
                        .placeholder(isLoadingState.value, highlight = shimmerHighlight),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    EmergencyContactCardContent(theme)
                }

                // === Help Center ===
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .height(70.dp)
                        .clickable {
                            // Same pattern as the emergency card: a tap opens the FAQ page for the
                            // same propertyUuid. The two cards each take weight 1f, so they split
                            // the row width evenly, minus the 16dp gap.
                            navigator.navigate(
                                FaqsPageDestination(propertyUuid)
                            )
                        }
                        .placeholder(isLoadingState.value, highlight = shimmerHighlight),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    FaqsCardContent(theme)
                }
            }

            // === Feature ===
            val featureDisplayNames = mapOf(
                "dashboard" to "Main Dashboard",
                "bill" to "Bills & Payments",
                "booking" to "Reservations",
                "concern" to "Report Concerns",
                "collection" to "Collections",
                "bulletin" to "Announcements",
                "violation" to "Violations",
                "work_permit" to "Work Permits",
                "election" to "Elections",
                "unit" to "Units",
                "pet" to "Pet",
                "service_request" to "Service Request",
                "amenity" to "Amenity",
                "vehicle" to "Vehicle",
                "gate_pass" to "Gate Pass",
                "visitor" to "Visitor",
                "payment_request" to "Payment Request",
                "lease" to "Lease"
            )

            // Feature keys are lowercased before this check, so "Booking" or "BOOKING" is excluded
            // as well. The entries here must therefore stay lowercase to match.
            val excluded = listOf(
                "booking",
                "request_for_purchase",
                "election",
                "dashboard",
                "tenant",
                "owner",
                "request_for_payment",
                "reservation",
                "utility",
                "proof_of_payment"
            )

            // Reading the SnapshotStateList inside composition makes the screen recompose when
            // features are added or removed. filter keeps the original order and builds a new list
            // on each recomposition, so tiles appear in the same order as menuItemsMain.
            val allowedFeatures = menuItemsMain
                .filter { it.feature.lowercase() !in excluded }

            Spacer(modifier = Modifier.height(24.dp))

            // === Explore now! ===
            Text(
                text = "Explore now!",
                modifier = Modifier.placeholder(isLoadingState.value, highlight = shimmerHighlight),
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // The grid always uses three columns. For example, seven allowed features produce rows
            // of 3, 3 and 1, with 18dp gaps between tiles in both directions.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .padding(top = 15.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {

                // The count-based items builder indexes directly into allowedFeatures, so the list
                // must not change between computing its size and reading an element. Because it is
                // a local snapshot taken in this composition, that holds. featureDisplayNames is
                // handed to each tile to turn a feature key into a label.
                items(allowedFeatures.size) { index ->
                    FeatureTile(
                        feature = allowedFeatures[index],
                        navigator = navigator,
                        propertyUuid = propertyUuid,
                        recipientUuid = recipientUuid,
                        featureDisplayNames = featureDisplayNames,
                        shimmerHighlight = shimmerHighlight,
                        isLoadingState = isLoadingState
                    )
                }
            }
            // This trailing 24dp space follows the grid inside the same Column, below the last row
            // of tiles.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
}
