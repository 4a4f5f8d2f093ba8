package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.BottomNavigationBar
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Bulletin
import net.lorrodor.lorrodor.dataclasses.Feature
import net.lorrodor.lorrodor.destinations.destinations.AmenityPageDestination
import net.lorrodor.lorrodor.destinations.destinations.BulletinPageDestination
import net.lorrodor.lorrodor.destinations.destinations.DashboardPageDestination
import net.lorrodor.lorrodor.destinations.destinations.LeasePageDestination
import net.lorrodor.lorrodor.destinations.destinations.BillsPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PaymentRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.UnitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PetPageDestination
import net.lorrodor.lorrodor.destinations.destinations.VehiclePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ViolationPageDestination
import net.lorrodor.lorrodor.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.lorrodor.destinations.destinations.GatePassPageDestination
import net.lorrodor.lorrodor.destinations.destinations.VisitorPageDestination
import net.lorrodor.lorrodor.sharedprefs.SubdomainPrefs
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException
import java.io.IOException
import java.net.URL

/**
 * Home of one property: the greeting, the bulletin carousel, emergency contacts and FAQs, and a
 * tile for each feature the property has for the user's role.
 */
@Composable
fun HomePage(
    navigator: DestinationsNavigator,
    widthSizeClass: WindowWidthSizeClass,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val subdomain = SubdomainPrefs.getSubdomain(context) ?: ""
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(theme.primary.copy(alpha = 0.3f)) }
    val user = authViewModel.user.collectAsState()
    val bgBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val features = remember { mutableStateListOf<Feature>() }
    val bulletins = remember { mutableStateOf<List<Bulletin>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val currentIndex = remember { mutableStateOf(0) }
    val unseenNotifications = remember { mutableStateOf(0) }
    val isOwner = user.value?.role_id == "7"
    val recipientUuid = (if (isOwner) user.value?.owner_uuid else user.value?.tenant_uuid) ?: ""

    LaunchedEffect(propertyUuid, isOwner) {
        try {
            features.clear()
            features.addAll(RetrofitInstance.feature(context).getFeatures(if (isOwner) "owner" else "tenant", propertyUuid))
            bulletins.value = RetrofitInstance.bulletin(context).getbulletin(propertyUuid)
            RetrofitInstance.property(context).getPropertyInfo(propertyUuid).image?.let { path ->
                bgBitmap.value = withContext(Dispatchers.IO) {
                    URL("${RetrofitInstance.BASE_DOMAIN}/storage/$path").openStream().use(BitmapFactory::decodeStream)
                }
            }
            unseenNotifications.value = RetrofitInstance.notification(context)
                .getNotification(if (isOwner) "owner" else "tenant", propertyUuid).count { it.is_seen_flag == 0 }
        } catch (e: HttpException) {
        } catch (e: IOException) {
        }
        isLoading.value = false
    }

    // The carousel moves on every five seconds.
    LaunchedEffect(bulletins.value.size) {
        while (bulletins.value.size > 1) {
            delay(5000)
            currentIndex.value = (currentIndex.value + 1) % bulletins.value.size
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigateUp() },
                title = "Home",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        bottomBar = { BottomNavigationBar(navigator, "Home", propertyUuid, unseenNotifications.value) }
    ) { padding ->
        if (widthSizeClass == WindowWidthSizeClass.Compact) {
            HomePageMobileViewContent(bgBitmap, shimmerHighlight, subdomain, features, navigator, propertyUuid,
                recipientUuid, isLoading, user, bulletins, theme, currentIndex)(padding)
        } else {
            HomePageTabletViewContent(bgBitmap, shimmerHighlight, subdomain, features, navigator, propertyUuid,
                recipientUuid, isLoading, user, bulletins, theme, currentIndex)(padding)
        }
    }
}

/** What the bulletin card shows while there is no bulletin. */
@Composable
internal fun NoticeBody(theme: PropertyColors) {
    Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
        Text("No announcements yet", color = theme.primary, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun EmptyBulletinCardContent(theme: PropertyColors) = NoticeBody(theme)

/** The carousel's card: the bulletin at [index]; a tap opens the announcements. */
@Composable
internal fun BulletinContent(
    navigator: DestinationsNavigator,
    propertyUuid: String,
    shimmerHighlight: PlaceholderHighlight,
    bulletins: MutableState<List<Bulletin>>,
    isLoading: MutableState<Boolean>,
    theme: PropertyColors,
    index: Int
) {
    val bulletin = bulletins.value.getOrNull(index) ?: return
    Card(
        modifier = Modifier
            .fillMaxWidth()
            // As tall as the bulletin's content, which fills the card.
            .height(IntrinsicSize.Min)
            .clickable { navigator.navigate(BulletinPageDestination(propertyUuid)) }
            .placeholder(isLoading.value, highlight = shimmerHighlight),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        BulletinCardContent(theme, bulletin).invoke(this)
    }
}

@Composable
private fun HomeCardLabel(icon: ImageVector, label: String, theme: PropertyColors) {
    Row(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(icon, contentDescription = null, tint = theme.primary)
        Text(label, modifier = Modifier.padding(start = 8.dp), color = Color.Black, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun EmergencyContactCardContent(theme: PropertyColors) =
    HomeCardLabel(Icons.Filled.Phone, "Emergency Contacts", theme)

@Composable
internal fun FaqsCardContent(theme: PropertyColors) =
    HomeCardLabel(Icons.AutoMirrored.Filled.HelpOutline, "FAQs", theme)

/**
 * Where a feature's tile leads; null for a feature whose pages are not in the app yet.
 */
internal fun featureDirection(feature: String, propertyUuid: String, recipientUuid: String): Direction? =
    when (feature.lowercase()) {
        "bulletin" -> BulletinPageDestination(propertyUuid)
        "collection" -> DashboardPageDestination(propertyUuid)
        "unit" -> UnitPageDestination(propertyUuid)
        "lease" -> LeasePageDestination(propertyUuid)
        "concern" -> ConcernPageDestination(propertyUuid, recipientUuid)
        "service_request" -> ServiceRequestPageDestination(propertyUuid, recipientUuid)
        "bill" -> BillsPageDestination(propertyUuid)
        "payment_request" -> PaymentRequestPageDestination(propertyUuid)
        "pet" -> PetPageDestination(propertyUuid)
        "vehicle" -> VehiclePageDestination(propertyUuid)
        "violation" -> ViolationPageDestination(propertyUuid)
        "amenity" -> AmenityPageDestination(propertyUuid)
        "work_permit" -> WorkpermitPageDestination(propertyUuid)
        "gate_pass" -> GatePassPageDestination(propertyUuid)
        "visitor" -> VisitorPageDestination(propertyUuid)
        else -> null
    }

@Composable
internal fun FeatureTile(
    feature: Feature,
    navigator: DestinationsNavigator,
    propertyUuid: String,
    recipientUuid: String,
    featureDisplayNames: Map<String, String>,
    shimmerHighlight: PlaceholderHighlight,
    isLoadingState: MutableState<Boolean>
) {
    val key = feature.feature.lowercase()
    Card(
        modifier = Modifier
            .width(100.dp)
            .height(90.dp)
            .clickable { featureDirection(key, propertyUuid, recipientUuid)?.let { navigator.navigate(it) } }
            .placeholder(isLoadingState.value, highlight = shimmerHighlight),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.Center) {
            // Small enough that the longest single word ("Announcements") fits the tile whole.
            Text(featureDisplayNames[key] ?: feature.feature, color = Color.Black, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
internal fun FeatureGridItemContent(
    index: Int,
    visibleMenuItems: List<Feature>,
    navigator: DestinationsNavigator,
    propertyUuid: String,
    recipientUuid: String,
    featureDisplayNames: Map<String, String>,
    shimmerHighlight: PlaceholderHighlight,
    isLoading: MutableState<Boolean>
) = FeatureTile(visibleMenuItems[index], navigator, propertyUuid, recipientUuid, featureDisplayNames, shimmerHighlight, isLoading)
