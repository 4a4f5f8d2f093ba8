/*
 * Renders a Compose form for filing a service request against one property and passes the entered
 * values to submitServiceRequest. Once the user is authenticated, a single effect fetches concern
 * categories, subcategories and the property's units through RetrofitInstance, fills snapshot
 * lists and picks defaults from them. Every field lives in a remembered state holder; the schedule
 * picker, dropdowns, image picker and button contents read or write those holders through helper
 * composables. A role_id of "7" selects the owner side, otherwise the tenant side, both for the
 * units query and for the back-navigation target. Submitting needs a unit, a short description and
 * details, and launches the request in the composition's coroutine scope.
 */
package net.lorrodor.lorrodor.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.ConcernCategory
import net.lorrodor.lorrodor.dataclasses.Subcategory
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * Builds the request form for the property identified by propertyUuid, reading the signed-in user
 * from authViewModel and moving to other screens through nav.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Destination
@Composable
fun CreateServiceRequestPage(
    authViewModel: AuthViewModel,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val colors = SubdomainColors.getTheme(context)
    val user = authViewModel.user.collectAsState()
    val isAuthenticated = authViewModel.isAuthenticated.collectAsState()

    // Null whenever no user is loaded; it is only used for back navigation, where a null becomes
    // an empty string.
    val recipientUuid: String? =
        if (user.value?.role_id == "7") user.value?.owner_uuid else user.value?.tenant_uuid

    // Snapshot state lists, so the clear and addAll calls in the effect trigger recomposition of
    // the dropdowns that read them.
    val concernCategoryOptions = remember { mutableStateListOf<ConcernCategory>() }
    val subCategoryOptions = remember { mutableStateListOf<Subcategory>() }
    val unitsOption = remember { mutableStateListOf<Unit>() }
    // Starts as null, which the submit guard refuses, until the load below finds a unit with a
    // non-blank name.
    val selectedUnitUuid = remember { mutableStateOf<String?>(null) }
    val selectedCategory = remember { mutableStateOf("") }
    // Zero stands for no known category id; the subcategory id below follows the same rule.
    val concernCategoryId = remember { mutableStateOf(0) }
    val selectedSubCategory = remember { mutableStateOf("") }
    val subCategoryId = remember { mutableStateOf(0) }
    val expandedSubCategory = remember { mutableStateOf(false) }
    val shortDescription = remember { mutableStateOf("") }
    val concernDetails = remember { mutableStateOf("") }
    val mobileNumber = remember { mutableStateOf("") }
    val dateAvailability = remember { mutableStateOf("") }
    val concernImageUri = remember { mutableStateOf<Uri?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val expandedUnit = remember { mutableStateOf(false) }
    val expandedCategory = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // GetContent hands back null when the picker is cancelled, which clears any earlier chosen
    // image.
    val pickConcernImageLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        concernImageUri.value = uri
    }

    // Doubles as the busy flag: the submit button is disabled while this text equals "Submitting".
    val buttonText = remember { mutableStateOf("Submit") }
    val isUrgent = remember { mutableStateOf(false) }

    // Keyed only on the authentication flag, so the fetches run again when that flag changes, and
    // the running fetch is cancelled when the page leaves composition.
    LaunchedEffect(isAuthenticated.value) {
        if (isAuthenticated.value != true || user.value == null) return@LaunchedEffect

        // Same "7" rule as recipientUuid; the resulting string is passed to getUnits to choose
        // owner or tenant units.
        val roleType = if (user.value?.role_id == "7") "owner" else "tenant"

        // One try covers all three fetches. If an earlier call throws, the later ones are skipped,
        // lists filled so far keep their contents, and the error is shown above the form.
        try {
            val concernCategoryResponse =
                RetrofitInstance.concernCategory(context).getConcernCategory()

            // Clearing before adding keeps a rerun of the effect from duplicating entries.
            concernCategoryOptions.clear()
            concernCategoryOptions.addAll(concernCategoryResponse)

            // Defaults to the first category, but composition below overwrites both values with
            // the Maintenance lookup on every pass.
            if (concernCategoryResponse.isNotEmpty()) {
                selectedCategory.value = concernCategoryResponse[0].category
                concernCategoryId.value = concernCategoryResponse[0].id
            }

            val subCategoryResponse =
                RetrofitInstance.subcategory(context).getSubCategory()

            subCategoryOptions.clear()
            subCategoryOptions.addAll(subCategoryResponse)

            if (subCategoryResponse.isNotEmpty()) {
                // First subcategory becomes the preselected choice, so the dropdown shows a value
                // before the user picks one.
                selectedSubCategory.value = subCategoryResponse[0].subcategory
                subCategoryId.value = subCategoryResponse[0].id
            }

            val allUnits = RetrofitInstance
                .units(context)
                .getUnits(roleType, propertyUuid)

            unitsOption.clear()
            unitsOption.addAll(allUnits)

            // Skips units with blank names; for units named "" and "A1" the uuid of "A1" is
            // chosen, and with no named unit the selection stays null.
            val validUnit = allUnits.firstOrNull {
                it.unit.isNotBlank()
            }

            selectedUnitUuid.value = validUnit?.unit_uuid

        } catch (e: Exception) {
            // Rethrown so leaving the screen cancels the coroutine instead of being reported as a
            // load failure.
            if (e is CancellationException) throw e
            Log.e("fetch_error", e.message.orEmpty())
            // Includes the exception message, so a message-less exception shows the word null in
            // the text.
            loadError.value = "Failed to load the form: ${e.message}"
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    nav.navigate(
                        ServiceRequestPageDestination(
                            propertyUuid,
                            recipientUuid ?: ""
                        )
                    )
                },
                title = "Request a Service",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Any load error appears in red at the top of the scrolling column.
            loadError.value?.let { Text(it, color = Color.Red) }
            Spacer(modifier = Modifier.height(16.dp))

            // Picker visibility and time choices are remembered inside the column, so they survive
            // recomposition but start over when the page is recreated.
            val showDatePicker = remember { mutableStateOf(false) }
            val datePickerState = rememberDatePickerState()
            val selectedHour = remember { mutableStateOf("12") }
            val selectedMinute = remember { mutableStateOf("00") }

            // Two-digit strings "00" to "23" and "00" to "59", rebuilt on every composition.
            val hours = (0..23).map { it.toString().padStart(2, '0') }
            val minutes = (0..59).map { it.toString().padStart(2, '0') }

            // Falls back to the prompt text until a date and time have been stored.
            val buttonLabel =
                dateAvailability.value.ifBlank { "Select Date and Time Availability" }

            Text(
                text = "Note: No scheduling on weekends (Saturday & Sunday).",
                color = Color.Red
            )

            Spacer(modifier = Modifier.height(10.dp))

            OutlinedButton(
                onClick = { showDatePicker.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = colors.primary
                ),
                border = BorderStroke(1.dp, Color.LightGray),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
            ) {
                ScheduleButtonContent(
                    buttonLabel,
                    dateAvailability,
                    colors
                )
            }

            // The popup exists only while the flag is true; dismissing it from outside resets the
            // flag.
            if (showDatePicker.value) {
                Popup(
                    alignment = Alignment.Center,
                    onDismissRequest = { showDatePicker.value = false }
                ) {
                    // Receives the state holders, so the chosen date and time are written back
                    // into dateAvailability and the flag.
                    SchedulePickerContent(
                    colors,
                    datePickerState,
                    selectedHour,
                    hours,
                    selectedMinute,
                    minutes,
                    showDatePicker,
                    dateAvailability
                )
            }
        }

            Spacer(modifier = Modifier.height(16.dp))
            // Shows "Select Unit" whenever the selection matches no loaded unit, which covers the
            // initial null.
            val selectedUnitName = unitsOption.firstOrNull {
                it.unit_uuid == selectedUnitUuid.value
            }?.unit ?: "Select Unit"

            // Options exclude blank names; a pick is mapped back to a uuid by name, so two units
            // with the same name both resolve to the first.
            DropdownField("Select a Unit",
                selectedUnitName,
                expandedUnit.value,
                { expandedUnit.value = !expandedUnit.value },
                unitsOption.map { it.unit }.filter { it.isNotBlank() },
                { value ->
                    selectedUnitUuid.value = unitsOption.firstOrNull { it.unit == value }?.unit_uuid
                    expandedUnit.value = false
                },
                colors.primary
            )

            // Case-insensitive match on "maintenance"; this lookup and the two writes below run on
            // every composition.
            val maintenanceCategory = concernCategoryOptions.firstOrNull {
                it.category.equals("maintenance", ignoreCase = true)
            }

            // Zero when no Maintenance category was loaded.
            val maintenanceId = maintenanceCategory?.id ?: 0

            // Without a loaded match the literal "Maintenance" is used, so the category text
            // always contains maintenance.
            selectedCategory.value = maintenanceCategory?.category ?: "Maintenance"
            concernCategoryId.value = maintenanceId

            // Given the value set above, this is true in both cases, so the subcategory dropdown
            // depends only on subcategories having loaded.
            val isMaintenance = remember(selectedCategory.value) {
                selectedCategory.value.lowercase().contains("maintenance")
            }

            // Show the subcategory dropdown only when Maintenance is selected
            if (isMaintenance && subCategoryOptions.isNotEmpty()) {
                Spacer(modifier = Modifier.height(16.dp))

                DropdownField("Services Category",
                    selectedSubCategory.value,
                    expandedSubCategory.value,
                    { expandedSubCategory.value = !expandedSubCategory.value },
                    subCategoryOptions.map { it.subcategory },
                    { value ->
                        selectedSubCategory.value = value
                        // An unknown name gives id 0; duplicate names resolve to the first entry.
                        subCategoryId.value = subCategoryOptions
                            .firstOrNull { it.subcategory == value }?.id ?: 0
                        expandedSubCategory.value = false
                    },
                    colors.primary
                )

            }

            // Single-line field; its value is one of the three required for submit.
            OutlinedTextField(shortDescription.value,
                { shortDescription.value = it},
                shape= RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth(),
                textStyle= TextStyle(color = Color.Black),
                label = { ShortDescriptionLabel(colors) },
                colors = outlinedColors(colors.primary),
                singleLine = true
            )

            // At least 100dp high and up to five visible lines; a blank value blocks submit.
            OutlinedTextField(concernDetails.value,
                { concernDetails.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                shape= RoundedCornerShape(10.dp),
                textStyle= TextStyle(color = Color.Black),
                label = { ConcernDetailsLabel(colors) },
                maxLines = 5,
                colors = outlinedColors(colors.primary),
            )

            // The numeric keyboard is only an input hint; whatever text reaches the field is
            // stored as is.
            OutlinedTextField(mobileNumber.value,
                { mobileNumber.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                keyboardOptions= KeyboardOptions(keyboardType = KeyboardType.Number),
                shape= RoundedCornerShape(10.dp),
                textStyle= TextStyle(color = Color.Black),
                label = { MobileNumberLabel(colors) },
                maxLines = 1,
                colors = outlinedColors(colors.primary),
            )

            Spacer(modifier = Modifier.height(10.dp))

            OutlinedButton(
                onClick = { pickConcernImageLauncher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape= RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = colors.primary
                ),
                border = BorderStroke(2.dp, colors.primary)
            ) {
                // Reads concernImageUri, so the button content can reflect whether an image has
                // been chosen.
                ImageUploadButtonContent(
                    colors,
                    concernImageUri
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ){
                // The checkbox state is passed to submitServiceRequest along with the other
                // fields.
                Checkbox(
                    checked = isUrgent.value,
                    onCheckedChange = { isUrgent.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = colors.primary
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Mark this request as urgent",
                    color = Color.Black
                )
            }

            Button(
                onClick = {
                    val unit = selectedUnitUuid.value
                    val desc = shortDescription.value
                    val details = concernDetails.value

                    if (unit != null && desc.isNotBlank() && details.isNotBlank()) {
                        // The scope belongs to this composition, so a submit still running is
                        // cancelled when the page leaves.
                        scope.launch {
                            // State holders are passed instead of their values, so the helper sees
                            // current contents and can write to holders such as buttonText.
                            submitServiceRequest(
                                dateAvailability,
                                context,
                                propertyUuid,
                                nav,
                                buttonText,
                                user,
                                concernImageUri,
                                isUrgent,
                                concernCategoryId,
                                subCategoryId,
                                selectedUnitUuid,
                                shortDescription,
                                concernDetails,
                                mobileNumber
                            )
                        }
                    }
                },
                enabled = buttonText.value != "Submitting",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                shape = RoundedCornerShape(100.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primary,
                    contentColor = Color.White
                )
            ) {
                // Shows the current buttonText, so the label follows whatever the submit helper
                // stores there.
                SubmitButtonContent(buttonText)
            }
        }
    }
}
