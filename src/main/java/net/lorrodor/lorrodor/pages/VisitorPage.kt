/*
 * Shows the signed-in user's visitors for one property and lets them add one through a dialog. A
 * launched effect fetches the list by role and uuid, turns HTTP or network failures into page
 * text, clears the loading flag and then loads the unit choices. All list, unit and form values
 * are Compose state held by the page. The card and form content get that state and the coroutine
 * scope, so they can change it.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.dataclasses.VisitorResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException
import java.io.IOException

/**
 * The user's visitors in the property, one card each, with an Add Visitor dialog. An approved
 * visitor's card exports the visitor.
 */
@Composable
fun VisitorPage(
    authViewModel: AuthViewModel,
    navController: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    // This is kept as a State rather than a delegated value, so the effect reads the user current
    // when it runs and the child content can receive the same holder.
    val user = authViewModel.user.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    val visitors = remember { mutableStateListOf<VisitorResponse>() }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showCreateDialog = remember { mutableStateOf(false) }

    val unitsOption = remember { mutableStateListOf<Unit>() }
    val selectedUnitUuid = remember { mutableStateOf<String?>(null) }
    val expandedUnit = remember { mutableStateOf(false) }
    // Each opening of the Add Visitor dialog starts with empty fields and no error of its own.
    val opened = showCreateDialog.value
    // The key changes on closing as well as opening, so the fields are thrown away on close too.
    // Text typed before a dismissal is gone on the next opening.
    val visitorName = remember(opened) { mutableStateOf("") }
    val visitorEmail = remember(opened) { mutableStateOf("") }
    val visitorMobile = remember(opened) { mutableStateOf("") }
    val visitorVehicleModel = remember(opened) { mutableStateOf("") }
    val visitorMake = remember(opened) { mutableStateOf("") }
    val visitorVehicleYear = remember(opened) { mutableStateOf("") }
    val visitorPlateNumber = remember(opened) { mutableStateOf("") }
    val reasonToVisit = remember(opened) { mutableStateOf("") }
    val arrivalDatetime = remember(opened) { mutableStateOf("") }
    val departureDatetime = remember(opened) { mutableStateOf("") }
    val validIdUri = remember(opened) { mutableStateOf<Uri?>(null) }
    val dialogError = remember(opened) { mutableStateOf<String?>(null) }
    // A cancelled pick delivers null, which clears any file chosen earlier in the same opening.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { validIdUri.value = it }

    // The effect is keyed on the sign-in flag, so the load reruns whenever that flag changes. If
    // there is no user at that moment, it returns before touching any state, and the loading flag
    // stays as it was.
    LaunchedEffect(isAuthenticated) {
        val signedIn = user.value ?: return@LaunchedEffect
        // A role_id of "7" selects the owner path and anything else the tenant path. The choice
        // sets both the role string sent and which uuid identifies the user.
        val isOwner = signedIn.role_id == "7"
        val role = if (isOwner) "owner" else "tenant"
        try {
            // A null uuid is sent as an empty string; the request is not skipped.
            val result = RetrofitInstance.visitors(context)
                .getVisitor(role, propertyUuid, (if (isOwner) signedIn.owner_uuid else signedIn.tenant_uuid).orEmpty())
            // Clearing first makes a rerun replace the list instead of appending duplicates.
            visitors.clear()
            visitors.addAll(result)
            errorMessage.value = null
        } catch (e: HttpException) {
            // Only HTTP and I/O failures become page text; any other exception ends the effect
            // before the loading flag is cleared.
            errorMessage.value = "Could not load your visitors: error ${e.code()}"
        } catch (e: IOException) {
            errorMessage.value = "Cannot reach the server"
        }
        // This is reached after success or after either caught failure, so the spinner gives way
        // to the list, the empty text or the error.
        isLoading.value = false
        // This runs in the same coroutine once the visitor request is over, whether it succeeded
        // or not, so the unit choices arrive after the list is shown.
        loadVisitorUnits(context, role, propertyUuid, unitsOption, selectedUnitUuid)
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navController.navigate(HomePageDestination(propertyUuid)) },
                title = "Visitors",
                onProfileClick = { navController.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(vertical = 16.dp)
        ) {
            // The button is the first item in every state, so a visitor can be added while
            // loading, after an error or with an empty list.
            item {
                Button(
                    onClick = { showCreateDialog.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
                ) { Text("Add Visitor") }
            }
            // The error item does not depend on the branches below. After a failed first load,
            // loading is false and the list is empty, so the page shows the message followed by
            // "No visitors yet".
            errorMessage.value?.let { message -> item { Text(message, color = Color.Red) } }
            when {
                // Loading is checked first, so an empty list during the first fetch shows the
                // spinner rather than the empty text.
                isLoading.value -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = theme.primary)
                    }
                }
                visitors.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        Text("No visitors yet", color = Color.Gray)
                    }
                }
                else -> items(visitors) { visitor ->
                    val statusColor = when (visitor.status.lowercase()) {
                        "approved" -> theme.primary
                        "pending" -> theme.accent
                        "rejected", "declined" -> theme.secondary
                        else -> Color.Gray
                    }
                    // The status colour picked above ignores case, so "Approved" and "APPROVED"
                    // both take the primary colour. "declined" shares the colour of "rejected",
                    // and any other status is gray.
                    Card(
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column {
                            with(VisitorPageCardContent(theme, visitor, scope, user, context, propertyUuid, statusColor)) {
                                invoke()
                            }
                        }
                    }
                }
            }
        }

        // Dismissing by back press or an outside tap clears the flag, which also resets the form
        // through the remember key above.
        if (showCreateDialog.value) {
            Dialog(onDismissRequest = { showCreateDialog.value = false }) {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        dialogError.value?.let { Text(it, color = Color.Red, modifier = Modifier.padding(16.dp)) }
                        // The form content is built with every field state plus the dialog flag,
                        // the visitor list and the error holder, and is then applied to this
                        // Column's scope by (this).
                        AddVisitorColumnContent(
                            unitsOption, theme, fileLauncher, selectedUnitUuid, expandedUnit, visitorName, visitorEmail,
                            visitorMobile, visitorVehicleModel, visitorMake, visitorVehicleYear, visitorPlateNumber,
                            reasonToVisit, arrivalDatetime, departureDatetime, validIdUri, scope, user, context,
                            propertyUuid, showCreateDialog, visitors, dialogError
                        )(this)
                    }
                }
            }
        }
    }
}

/** The user's units for the visitor forms; the first with a name is preselected. */
internal suspend fun loadVisitorUnits(
    context: Context,
    role: String,
    propertyUuid: String,
    unitsOption: SnapshotStateList<Unit>,
    selectedUnitUuid: MutableState<String?>
) {
    // Failures are only logged, and the list and the selection keep whatever they held before.
    try {
        val options = RetrofitInstance.units(context).getUnits(role, propertyUuid)
        unitsOption.clear()
        unitsOption.addAll(options)
        // Every successful load overwrites the selection. Example: units named "" (uuid a) and
        // "12A" (uuid b) select b, and if no unit has a name, the selection becomes null.
        selectedUnitUuid.value = options.firstOrNull { it.unit.isNotBlank() }?.unit_uuid
    } catch (e: HttpException) {
        Log.e("visitor_units", "error ${e.code()}")
    } catch (e: IOException) {
        Log.e("visitor_units", e.message.orEmpty())
    }
}
