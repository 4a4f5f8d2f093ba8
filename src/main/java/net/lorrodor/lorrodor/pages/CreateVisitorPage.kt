/*
 * Builds a screen that collects a visitor's details, vehicle, arrival and departure times, an
 * optional ID file and a unit, then submits them as a new visitor for one property. Once the auth
 * state turns true, an effect fetches the property's units, fills a state list and preselects a
 * unit. Every form value lives in local remembered state and is read only when the submit button
 * is tapped. Tapping it builds a NewVisitor, converts it to a request body and calls addVisitor in
 * a coroutine. On success it shows a toast and navigates home; on failure it shows a toast with
 * the error.
 */
package net.lorrodor.lorrodor.pages

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.ApiClient
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.CustomButtonGradient
import net.lorrodor.lorrodor.components.CustomDateTimePicker
import net.lorrodor.lorrodor.components.CustomTextFieldV0
import net.lorrodor.lorrodor.components.CustomeTextFieldCertainHeight
import net.lorrodor.lorrodor.components.CustomeTextFieldV3
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.NewVisitor
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.dataclasses.toRequestBody
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * The Material 3 opt-in covers ExposedDropdownMenuBox and menuAnchor. propertyUuid scopes the unit
 * fetch, both navigation targets and the submitted record.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Destination
@Composable
fun CreateVisitorPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val ctx = LocalContext.current
    val theme = SubdomainColors.getTheme(ctx)
    val scope = rememberCoroutineScope()

    // Each field starts empty and is kept with remember, so it survives recomposition but not
    // leaving the screen.
    var visitorName by remember { mutableStateOf("") }
    var visitorMake by remember { mutableStateOf("") }
    var visitorVehicleModel by remember { mutableStateOf("") }
    var visitorPlateNumber by remember { mutableStateOf("") }
    var visitorVehicleYear by remember { mutableStateOf("") }
    var visitorEmail by remember { mutableStateOf("") }
    var visitorMobile by remember { mutableStateOf("") }
    var reasonToVisit by remember { mutableStateOf("") }
    var arrivalDatetime by remember { mutableStateOf("") }
    var departureDatetime by remember { mutableStateOf("") }
    // Stays null until the picker returns a file; a cancelled pick passes null to the callback,
    // which clears any earlier choice.
    var validIdUri by remember { mutableStateOf<Uri?>(null) }
    // Null means no unit is chosen, and the submit handler then ignores taps.
    var selectedUnitUuid by remember { mutableStateOf<String?>(null) }

    var expandedUnit by remember { mutableStateOf(false) }

    // Collected so its value can key the unit-loading effect below.
    val isAuthed = authViewModel.isAuthenticated().collectAsState()

    // A snapshot state list, so filling it recomposes both the dropdown items and the
    // selected-name lookup.
    val unitsOption = remember {
        mutableStateListOf<Unit>()
    }

    val user = authViewModel.user.collectAsState()

    // GetContent hands back a content Uri, or null on cancel; the ID field shows that Uri's last
    // path segment.
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri -> validIdUri = uri }

    // Serves as both the button label and the busy flag checked by the submit handler.
    var submitBtnText by remember { mutableStateOf("Submit") }

    // Keyed on the auth value, so the effect restarts whenever it changes and does nothing unless
    // it is true. If the value changes while a fetch is running, that fetch's coroutine is
    // cancelled.
    LaunchedEffect(isAuthed.value) {
        if (isAuthed.value == true) {
            try {
                // A role_id of "7" asks for owner units. Any other id, or a null user, asks for
                // tenant units; for example, "3" gives "tenant".
                val userRole =
                    if (user.value?.role_id == "7") "owner"
                    else "tenant"

                val options = RetrofitInstance.units(ctx).getUnits(userRole, propertyUuid)

                // Clearing before adding means a rerun of the effect replaces the list instead of
                // appending a second copy of every unit.
                unitsOption.clear()
                unitsOption.addAll(options)

                // Preselects the first unit whose name is not blank. For units named " " and
                // "A-12", A-12's uuid is chosen. If every name is blank, the selection becomes
                // null. A rerun overwrites whatever the user picked.
                val firstValidUnit = options.firstOrNull { it.unit.isNotBlank() }
                selectedUnitUuid = firstValidUnit?.unit_uuid
            } catch (e: Exception) {
                val error = e.localizedMessage
                Log.d("error", error.toString())
                Toast.makeText(ctx, "Failed to load units: $error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Scaffold(
        topBar = {
            TopBar({ nav.navigate(HomePageDestination(propertyUuid)) }, "Add Visitor", profileOnClick = {
                nav.navigate(ProfilePageDestination(propertyUuid))
            })
        },
        containerColor = Color.White
    ) { padding ->
        val selectedTenant = unitsOption.find { it.unit_uuid == selectedUnitUuid }?.unit ?: ""

        // The outer padding applies the Scaffold insets outside the scroll area, while the
        // horizontal padding sits inside it and scrolls with the content.
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp)
                .background(Color.White),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // Positional arguments are value, change callback and label; each callback writes
            // straight back to its state variable.
            CustomTextFieldV0(visitorName, { visitorName = it }, "Visitor Name",placeholder = "Visitor Name")

            CustomTextFieldV0(visitorMake, { visitorMake = it }, "Vehicle Make",placeholder = "Vehicle Make")
            CustomTextFieldV0(visitorVehicleModel, { visitorVehicleModel = it }, "Vehicle Model",placeholder = "Vehicle Model")
            CustomTextFieldV0(visitorVehicleYear, { visitorVehicleYear = it }, "Vehicle Year",placeholder = "Vehicle Year")
            CustomTextFieldV0(visitorPlateNumber, { visitorPlateNumber = it }, "Vehicle Plate Number",placeholder = "Vehicle Plate Number")

            CustomTextFieldV0(visitorEmail, { visitorEmail = it }, "Email",placeholder = "email")

            CustomTextFieldV0(visitorMobile, { visitorMobile = it }, "Mobile Number", placeholder = "Mobile Number")

            CustomTextFieldV0(reasonToVisit, { reasonToVisit = it }, "Reason to Enter",placeholder = "Reason to Enter")

            // The picker's string is stored as is and sent as the arrival value; nothing here
            // compares it with the departure.
            CustomDateTimePicker(
                label = "Arrival",
                value = arrivalDatetime,
                onValueChange = { arrivalDatetime = it },
                mode = "datetime"
            )

            CustomDateTimePicker(
                label = "Departure",
                value = departureDatetime,
                onValueChange = { departureDatetime = it },
                mode = "datetime"
            )

            CustomeTextFieldCertainHeight(
                modifier = Modifier.background(Color.White),
                value = validIdUri?.lastPathSegment ?: "Valid Id Upload",
                {},
                enabled = false,
                trailingIcon = {
                    Icon(Icons.Filled.Upload, contentDescription = "", modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = { fileLauncher.launch("*/*") }), tint = theme.primary())
                }
            )


            // The text field shows the name of the unit whose uuid matches the selection. When
            // nothing matches, the name is an empty string, so the placeholder shows instead.
            Text("Tenants")
            ExposedDropdownMenuBox(expandedUnit, { expandedUnit = it }) {
                CustomeTextFieldV3(
                    value = selectedTenant,
                    onValueChange = { },
                    placeholder = "Select Unit",
                    readOnly = true,
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedUnit) }
                )
                // Dismissing the menu only closes it and leaves the selection unchanged.
                ExposedDropdownMenu(expandedUnit, { expandedUnit = false }) {
                    // Each item stores its unit's uuid rather than its name, so two units with the
                    // same name stay distinct.
                    unitsOption.forEach { tenant ->
                        DropdownMenuItem(
                            text = { Text(text = tenant.unit) },
                            onClick = {
                                selectedUnitUuid = tenant.unit_uuid
                                expandedUnit = false
                            }
                        )
                    }
                }
            }

            // Submitting reads the current field state, swaps the label to "Loading..." and starts
            // the request on the composition scope. A tap while the label reads "Loading...", or
            // with no unit chosen, does nothing.
            CustomButtonGradient(
                text = submitBtnText,
                textColor = theme.surface(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                onClick = {
                    if (submitBtnText == "Loading...") return@CustomButtonGradient
                    val unitUuid = selectedUnitUuid ?: return@CustomButtonGradient
                    submitBtnText = "Loading..."

                    val validIdFile = validIdUri?.let { uri -> toFile(uri) }

                    val newVisitor = NewVisitor(
                        property_uuid = propertyUuid,
                        unit_uuid = unitUuid,
                        visitor_name = visitorName,
                        vehicle_make = visitorMake,
                        vehicle_model = visitorVehicleModel,
                        vehicle_plate_number = visitorPlateNumber,
                        vehicle_year = visitorVehicleYear,
                        email = visitorEmail,
                        mobile_no = visitorMobile,
                        reason_to_enter = reasonToVisit,
                        arrival = arrivalDatetime,
                        departure = departureDatetime,
                        valid_id_upload = validIdFile
                    )

                    submitBtnText = "Loading..."
                    val requestBody = newVisitor.toRequestBody()

                    scope.launch {
                        // Any exception from building the service or from the call falls to the
                        // catch, which shows its message in a toast.
                        try {
                            // Each multipart field comes from the converted request body, with the
                            // ID file included only when one was picked.
                            val response = ApiClient.visitorService(ctx).addVisitor(
                                visitor_name = requestBody.visitor_name,
                                vehicle_make = requestBody.vehicle_make,
                                vehicle_model = requestBody.vehicle_model,
                                vehicle_plate_number = requestBody.vehicle_plate_number,
                                vehicle_year = requestBody.vehicle_year,
                                email = requestBody.email,
                                mobile_no = requestBody.mobile_no,
                                reason_to_enter = requestBody.reason_to_enter,
                                arrival = requestBody.arrival,
                                departure = requestBody.departure,
                                valid_id_upload = requestBody.valid_id_upload,
                                unit_uuid = requestBody.unit_uuid,
                                property_uuid = requestBody.property_uuid,
                            )

                            // Success is assumed once addVisitor returns without throwing.
                            Toast.makeText(
                                ctx,
                                "Successfully added visitor!",
                                Toast.LENGTH_SHORT
                            ).show()

                           // Returns to the home page for the same property after a successful
                           // add.
                           nav.navigate(HomePageDestination(propertyUuid))
                        } catch (e: Exception) {
                            // A failure leaves the form filled in, so the user can tap submit
                            // again.
                            Toast.makeText(ctx, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        } finally {
                            // Runs on both success and failure and resets the label, which reopens
                            // the submit guard.
                            submitBtnText = "Submit"
                        }
                    }
                }
            )

        }
    }
}
