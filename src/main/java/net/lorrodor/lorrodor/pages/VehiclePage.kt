/*
 * Lists the user's vehicles in a property and registers new ones. Once the user is known, an
 * effect fetches the vehicles for the owner or tenant role through loadList into remembered list,
 * loading and error state that ListStates renders, one VehicleCard per vehicle. The register
 * form's fields and the two file picks live at page level and are passed to
 * VehiclePageRegisterContent inside a dialog. submitVehicle sends them as a multipart request and,
 * on success, closes the dialog and opens the success page.
 */
package net.lorrodor.lorrodor.pages

import net.lorrodor.lorrodor.utils.toPlainBody
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.IOException
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.dataclasses.VehicleResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException

/** The user's registered vehicles in the property; registering one opens VehiclePageRegisterContent in a dialog. */
@Composable
fun VehiclePage(authViewModel: AuthViewModel, navController: DestinationsNavigator, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val backgroundColor = Color(0xFFF5F5F5)
    val user = authViewModel.user.collectAsState()
    val scope = rememberCoroutineScope()

    val vehicles = remember { mutableStateOf<List<VehicleResponse>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Built once from the theme present at first composition.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f)) }

    // The register form's fields, owned here so they outlive the dialog.
    val make = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val year = remember { mutableStateOf("") }
    val plateNumber = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val orcrUri = remember { mutableStateOf<Uri?>(null) }
    val showRegisterDialog = remember { mutableStateOf(false) }
    // Shows "Submitting" while submitVehicle's request runs and is reset afterwards.
    val submitBtnText = remember { mutableStateOf("Submit") }

    // Cancelling a picker returns null, which clears an earlier pick.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { imageUri.value = it }
    val orcrPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { orcrUri.value = it }

    // Reruns when the user or property changes; with no user yet nothing is fetched and the
    // loading state stays as it is.
    LaunchedEffect(user.value, propertyUuid) {
        val current = user.value ?: return@LaunchedEffect
        // Role id "7" requests the owner list, any other role the tenant list.
        val type = if (current.role_id == "7") "owner" else "tenant"
        loadList(vehicles, isLoading, errorMessage, "Could not load your vehicles.", "Cannot reach the server.") {
            RetrofitInstance.vehicles(context).getVehicle(type, propertyUuid)
        }
    }

    // Back pushes this property's home page instead of popping this page.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { navController.navigate(HomePageDestination(propertyUuid)) },
                title = "Vehicles",
                onProfileClick = { navController.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Column(
            Modifier
                .background(backgroundColor)
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            Button(
                onClick = { showRegisterDialog.value = true },
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
            ) {
                Text("Register a Vehicle")
            }
            // Each vehicle is keyed by its id.
            ListStates(isLoading.value, errorMessage.value, vehicles.value, "No vehicles registered yet", shimmerHighlight, { it.id }) { vehicle ->
                VehicleCard(vehicle, theme)
            }
        }

        // Dismissing the dialog only hides it; the typed values and picks stay for the next time
        // it opens.
        if (showRegisterDialog.value) {
            Dialog(onDismissRequest = { showRegisterDialog.value = false }) {
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    // The call returns a value that is invoked at once; it receives the page's
                    // state holders, so form edits land in the page's state.
                    VehiclePageRegisterContent(
                        theme, imagePicker, orcrPicker, make, model, year, plateNumber, remarks, imageUri, orcrUri,
                        user, scope, context, propertyUuid, navController, showRegisterDialog, submitBtnText
                    )()
                }
            }
        }
    }
}

@Composable
fun VehicleCard(vehicle: VehicleResponse, theme: PropertyColors) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The plate number heads the card, followed by make, model and year; make "A", model
            // "B" and year "2020" read "A B (2020)".
            Text(vehicle.plate_number, color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("${vehicle.make} ${vehicle.model} (${vehicle.year})", color = Color.Black)
            // Remarks that are null or blank are not shown.
            vehicle.remarks?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray) }
        }
    }
}

/**
 * Sends the register form with the vehicle image and ORCR, both of which the server requires. On
 * success the dialog closes and the page opens afresh, listing the new vehicle with an empty form;
 * otherwise the dialog stays with a message.
 */
suspend fun submitVehicle(
    context: Context,
    type: String,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    imageUri: MutableState<Uri?>,
    orcrUri: MutableState<Uri?>,
    user: State<User?>,
    make: MutableState<String>,
    model: MutableState<String>,
    year: MutableState<String>,
    plateNumber: MutableState<String>,
    remarks: MutableState<String>,
    availSticker: MutableState<String>,
    showRegisterDialog: MutableState<Boolean>
) {
    // Both files are read from state once, so the null check and the upload use the same values.
    val image = imageUri.value
    val orcr = orcrUri.value
    // A missing file stops here with a toast, before the button text changes or any request is
    // made.
    if (image == null || orcr == null) {
        Toast.makeText(context, "Please add the vehicle image and ORCR", Toast.LENGTH_SHORT).show()
        return
    }
    submitBtnText.value = "Submitting"
    try {
        // A missing owner or tenant uuid is sent as an empty text part, and every text field is
        // sent even when blank. The two file parts are read on the IO dispatcher before the
        // request goes out, so an unreadable file ends in the IOException branch.
        RetrofitInstance.vehicles(context).registerVehicle(
            type,
            propertyUuid,
            propertyUuid.toPlainBody(),
            (user.value?.owner_uuid ?: "").toPlainBody(),
            (user.value?.tenant_uuid ?: "").toPlainBody(),
            make.value.toPlainBody(),
            model.value.toPlainBody(),
            year.value.toPlainBody(),
            plateNumber.value.toPlainBody(),
            remarks.value.toPlainBody(),
            uriFilePart(context, "image", image),
            uriFilePart(context, "orocr", orcr),
            availSticker.value.toPlainBody()
        ).close()
        // The reply is closed unread above. The dialog is hidden before navigating to the success
        // page, which is told to return to the vehicle page.
        showRegisterDialog.value = false
        nav.navigate(
            ActionSuccessPageDestination(
                title = "Submission Successful",
                message = "Your vehicle has been registered and is now under review.",
                propertyUuid = propertyUuid,
                returnDestination = "VehiclePage"
            )
        )
    } catch (e: HttpException) {
        // A refusal keeps the dialog open with the form as it was filled in.
        Log.e("VehiclePage", "Registration refused", e)
        Toast.makeText(context, "Registration failed. Please check the form.", Toast.LENGTH_SHORT).show()
    } catch (e: IOException) {
        Log.e("VehiclePage", "Registration not sent", e)
        Toast.makeText(context, "Cannot reach the server", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs on success and on each failure, so the button shows "Submit" again in every case.
        submitBtnText.value = "Submit"
    }
}
