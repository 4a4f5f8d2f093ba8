/*
 * Builds the tablet home screen as one composable: a faded property background behind a column
 * with a greeting, an announcement carousel, emergency-contact and FAQ shortcut cards, and a
 * filtered four-column feature grid. All inputs are state holders handed in through the
 * constructor, and invoke reads their values during composition, so a change to any of them causes
 * a recompose. While isLoading is true, each visible element is covered by an accompanist shimmer
 * placeholder. Navigation happens only through the shared DestinationsNavigator, always passing
 * propertyUuid, and recipientUuid only to the grid items.
 */
package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
 * The class keeps no state of its own; every field is a reference to state owned by the caller, so
 * writes elsewhere (for example to currentIndex or bulletins) drive what this screen shows.
 */
class HomePageTabletViewContent(
    val bgBitmap: MutableState<Bitmap?>,
    val shimmerHighlight: PlaceholderHighlight,
    val subdomain: String,
    val menuItemsMain: SnapshotStateList<Feature>,
    val navigator: DestinationsNavigator,
    val propertyUuid: String,
    val recipientUuid: String,
    val isLoading: MutableState<Boolean>,
    val user: State<User?>,
    val bulletins: MutableState<List<Bulletin>>,
    val theme: PropertyColors,
    val currentIndex: MutableState<Int>
) {
    /**
     * The operator lets callers use an instance like a composable function; paddingValues is
     * normally the inner padding from an enclosing scaffold and is applied once to the outer Box.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // A Box stacks its children in order, so the background drawn first sits underneath the
        // Column of page content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // Background Image
            val bitmap = bgBitmap.value
            // A null bitmap means there is no background image to show yet, and the plain white
            // branch is used instead.
            if (bitmap != null) {
                // Crop fills the whole area without distortion, and alpha 0.25 keeps the image
                // faint enough for the black text drawn over it.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = "Property Background",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.25f
                )
            } else {
                // The white Box takes the background's place so the page has the same look and
                // layout without an image.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                )
            }

            // Page Content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 15.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Welcome message
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The greeting prefix carries its own placeholder, so it shimmers separately
                    // from the name beside it.
                    Text(
                        text = "Welcome back, ",
                        modifier = Modifier.placeholder(isLoading.value, highlight = shimmerHighlight),
                        color = Color.Black,
                        fontSize = 23.sp
                    )

                    // The user's name is preferred and username is the fallback; if the user is
                    // null or both fields are null, displayedName is null.
                    val displayedName = user.value?.name ?: user.value?.username

                    // No name Text is composed when displayedName is null, leaving only the
                    // greeting. Names longer than 12 characters are cut to their first 12, so a
                    // 15-character name loses its last 3 characters, while a name of 12 or fewer
                    // characters is shown whole.
                    displayedName?.let { name ->
                        Text(
                            text = if (name.length > 12) name.take(12) else name,
                            modifier = Modifier.placeholder(isLoading.value, highlight = shimmerHighlight),
                            color = Color.Black,
                            fontSize = 23.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // The fixed spacers set the vertical rhythm: 16dp under the greeting, 18dp under
                // the heading, and 16dp under the carousel.
                Spacer(modifier = Modifier.height(16.dp))

                // Latest updates
                Text(
                    text = "Stay updated to Announcement(s)",
                    modifier = Modifier.placeholder(isLoading.value, highlight = shimmerHighlight),
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(18.dp))

                // Bulletin Carousel
                if (bulletins.value.isEmpty()) {
                    // An empty bulletin list shows a single 120dp card in place of the carousel,
                    // shimmering while loading.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .placeholder(isLoading.value, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        // The theme is the only input the empty-state content receives.
                        EmptyBulletinCardContent(theme)
                    }
                } else {
                    // Each change to currentIndex animates: the new page enters from the right
                    // edge (offset equal to its full width) while the old page leaves to the left
                    // (negative full width). The index handed to BulletinContent is the animated
                    // target, and the whole bulletins state is passed along with it.
                    AnimatedContent(
                        targetState = currentIndex.value,
                        transitionSpec = {
                            slideInHorizontally(initialOffsetX = { it }) togetherWith
                                    slideOutHorizontally(targetOffsetX = { -it })
                        },
                        label = "BulletinTransition"
                    ) { index ->
                        BulletinContent(navigator, propertyUuid, shimmerHighlight, bulletins, isLoading, theme, index)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Row: Emergency Contact + FAQs
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Emergency Contact btn
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                // The emergency-contact page is opened with the current
                                // propertyUuid. clickable comes before placeholder in the chain,
                                // so the click area spans the whole card.
                                navigator.navigate(EmergencyContactPageDestination(propertyUuid))
                            }
                            .placeholder(isLoading.value, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        EmergencyContactCardContent(theme)
                    }

                    // FAQs btn
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(70.dp)
                            .clickable {
                                // The FAQ page is opened the same way, with the same propertyUuid.
                                navigator.navigate(FaqsPageDestination(propertyUuid))
                            }
                            .placeholder(isLoading.value, highlight = shimmerHighlight),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        FaqsCardContent(theme)
                    }
                }

                // Feature Grid (filtered)
                val excludedFeatures = listOf("booking", "request_for_purchase", "election", "dashboard", "tenant", "owner", "request_for_payment", "reservation", "utility", "proof_of_payment")
                // The match ignores case because each feature key is lowercased before the check
                // against the all-lowercase list. For example, a feature "Booking" becomes
                // "booking" and is dropped, while "Bill" becomes "bill" and stays.
                val visibleMenuItems = menuItemsMain.filterNot { it.feature.lowercase() in excludedFeatures }

                // Mapping for display names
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
                    "lease" to "Lease",
                )

                // The 24dp spacer separates the shortcut row from the "Explore now!" heading.
                Spacer(modifier = Modifier.height(24.dp))
                Text("Explore now!",
                    modifier = Modifier.placeholder(isLoading.value, highlight = shimmerHighlight),
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                // GridCells.Fixed(4) always makes four equal columns whatever the width, so 10
                // visible features give rows of 4, 4 and 2, with 18dp between cells both ways.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.padding(top = 15.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    // Items are created by position in visibleMenuItems. Each one gets the whole
                    // filtered list, its index, the display-name map and the navigation IDs, so
                    // the filtered list and the index must stay in step.
                    items(visibleMenuItems.size) { index ->
                        FeatureGridItemContent(index, visibleMenuItems, navigator, propertyUuid, recipientUuid, featureDisplayNames, shimmerHighlight, isLoading)
                    }
                }

                // This spacer adds a 24dp gap after the grid at the bottom of the Column.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
