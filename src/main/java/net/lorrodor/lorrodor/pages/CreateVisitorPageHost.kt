package net.lorrodor.lorrodor.pages

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * The create-visitor page as its destination calls it: it holds the form's state and shows
 * VisitorPageContent (CreateVisitorPageContent.kt) under the top bar. CreateVisitorPage.kt is an
 * older body of this page from another version of the app and is not built (see README).
 */
@Composable
fun CreateVisitorPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    val user = authViewModel.user.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()

    val unitsOption = remember { mutableStateListOf<Unit>() }
    val selectedUnitUuid = remember { mutableStateOf<String?>(null) }
    val expandedUnit = remember { mutableStateOf(false) }
    val visitorName = remember { mutableStateOf("") }
    val visitorEmail = remember { mutableStateOf("") }
    val visitorMobile = remember { mutableStateOf("") }
    val visitorVehicleModel = remember { mutableStateOf("") }
    val visitorMake = remember { mutableStateOf("") }
    val visitorVehicleYear = remember { mutableStateOf("") }
    val visitorPlateNumber = remember { mutableStateOf("") }
    val reasonToVisit = remember { mutableStateOf("") }
    val arrivalDatetime = remember { mutableStateOf("") }
    val departureDatetime = remember { mutableStateOf("") }
    val validIdUri = remember { mutableStateOf<Uri?>(null) }
    val submitBtnText = remember { mutableStateOf("Submit") }
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { validIdUri.value = it }

    LaunchedEffect(isAuthenticated) {
        if (isAuthenticated) {
            val role = if (user.value?.role_id == "7") "owner" else "tenant"
            loadVisitorUnits(context, role, propertyUuid, unitsOption, selectedUnitUuid)
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Add Visitor",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color.White
    ) { padding ->
        VisitorPageContent(
            unitsOption, theme, fileLauncher, selectedUnitUuid, expandedUnit, visitorName, visitorEmail, visitorMobile,
            visitorVehicleModel, visitorMake, visitorVehicleYear, visitorPlateNumber, reasonToVisit, arrivalDatetime,
            departureDatetime, validIdUri, scope, user, context, propertyUuid, nav, submitBtnText
        )(padding)
    }
}
