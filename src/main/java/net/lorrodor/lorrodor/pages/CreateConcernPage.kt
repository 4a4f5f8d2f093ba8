/*
 * Builds the screen where a signed-in owner or tenant files a concern for one property. A keyed
 * effect loads the category, subcategory and unit lists into state once authentication is true,
 * and picks first entries as defaults. The form then holds every choice in remembered state: a
 * popup date and time picker that writes a formatted string, dropdowns that map a chosen label
 * back to its id or uuid, text fields, an optional image and an urgent flag. The submit button
 * checks the unit and the two text fields, then hands all of that state to submitConcern in a
 * coroutine. DropdownField and outlinedColors keep the dropdowns and text fields looking the same.
 */
package net.lorrodor.lorrodor.pages

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.ConcernCategory
import net.lorrodor.lorrodor.dataclasses.Subcategory
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.cancellation.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Destination
@Composable
fun CreateConcernPage(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val userDetails by authViewModel.user.collectAsState()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    // Role id "7" is the only case that uses owner_uuid. Any other role, and a null user, falls to
    // tenant_uuid, which is null when the user is null.
    val recipientUuid = if (userDetails?.role_id == "7") {
        userDetails?.owner_uuid // Recipient should be the owner
    } else {
        userDetails?.tenant_uuid // Recipient should be the tenant
    }


    // Snapshot state lists, so adding fetched items redraws the dropdowns that read them.
    val concernCategoryOptions = remember { mutableStateListOf<ConcernCategory>() }
    val subCategoryOptions = remember { mutableStateListOf<Subcategory>() }
    val unitsOption = remember { mutableStateListOf<Unit>() }

    // Holds the unit_uuid, not the unit name. It stays null, which blocks submit, until the fetch
    // finds a unit with a non-blank name.
    val selectedUnit = remember { mutableStateOf<String?>(null) } // Actual selected unit value
    val selectedCategory = remember { mutableStateOf("") } // Actual selected category value
    // Starts at 0 and stays 0 if the category fetch returns nothing or a chosen label has no
    // match.
    val concernCategoryId = remember { mutableStateOf(0) }
    val selectedSubCategory = remember { mutableStateOf("") }
    // Same 0 default as concernCategoryId. It is sent whether or not the subcategory dropdown was
    // shown.
    val selectSubCategoryId = remember { mutableStateOf(0) }
    val isSubCategoryExpanded = remember { mutableStateOf(false) }
    val shortDescription = remember { mutableStateOf("") }
    val concernDetails = remember { mutableStateOf("") }
    val mobileNumber = remember { mutableStateOf("") }
    val dateAvailabilityState = remember { mutableStateOf("") }
    val concernImageUri = remember { mutableStateOf<Uri?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }

    val isUnitsExpanded = remember { mutableStateOf(false) }
    val isCategoryExpanded = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // GetContent hands back null when the user cancels, so cancelling the picker clears an image
    // that was picked before.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        concernImageUri.value = uri
    }

    // The button label is also its lock: the button is disabled only while this holds exactly
    // "Submitting". submitConcern receives this state.
    val submitBtnText = remember { mutableStateOf("Submit") }

    val urgenReq = remember {
        mutableStateOf(false)
    }

    // Keyed on isAuthenticated only, so the fetch reruns when that flag changes, not when the user
    // object changes. It reads whatever userDetails holds at that moment and does nothing while
    // the user is null.
    LaunchedEffect(isAuthenticated) {
        try {
            if (isAuthenticated == true) {
                if (userDetails != null) {
                    // The same role "7" test as recipientUuid, turned into the role string that
                    // getUnits takes.
                    val userRole: String = if (userDetails?.role_id == "7") {
                        "owner"
                    } else {
                        "tenant"
                    }
                    // The three fetches run one after another. A failure in any of them skips the
                    // rest and is shown above the form, leaving the lists empty.
                    val concernCategory = RetrofitInstance.concernCategory(context).getConcernCategory()

                    val filteredOptions = concernCategory.filterNot { it.category.equals("maintenance", ignoreCase = true) }

                    // Clearing before adding means a rerun of the effect replaces the lists
                    // instead of doubling them.
                    concernCategoryOptions.clear()
                    concernCategoryOptions.addAll(concernCategory)

                    // Defaults to the first category as returned, before any name filter, so this
                    // label can be one that the dropdown itself leaves out.
                    if(concernCategory.isNotEmpty()) {
                        selectedCategory.value = concernCategory[0].category
                        concernCategoryId.value = concernCategory[0].id
                    }

                    val subCategory = RetrofitInstance.subcategory(context).getSubCategory()

                    subCategoryOptions.clear()
                    subCategoryOptions.addAll(subCategory)

                    if(subCategory.isNotEmpty()) {
                        selectedSubCategory.value = subCategory[0].subcategory
                        selectSubCategoryId.value = subCategory[0].id
                    }

                    // Fetched for the role and this property only, so the unit list is scoped to
                    // propertyUuid.
                    val units =
                        RetrofitInstance.units(context).getUnits(userRole, propertyUuid)

                    unitsOption.clear()
                    unitsOption.addAll(units)

                    // Units with blank names are skipped here and in the dropdown. If every name
                    // is blank, selectedUnit stays null and submit does nothing.
                    val firstValidUnit = units.firstOrNull { it.unit.isNotBlank() }
                    selectedUnit.value = firstValidUnit?.unit_uuid
                }

            }
        } catch (e: Exception) {
            // Rethrown so that leaving the screen still cancels the coroutine, instead of the
            // cancellation being caught and shown as a load error.
            if (e is CancellationException) throw e
            Log.e("fetch_error", e.message ?: "")
            loadError.value = "Failed to load the form: ${e.message}"
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(ConcernPageDestination(propertyUuid, recipientUuid ?: "")) },
                title = "Create your Concern",
                onProfileClick = {
                    nav.navigate(ProfilePageDestination(propertyUuid))
                },
            )
        }, containerColor = Color.White
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {

            // Stays on screen for the rest of the composition once set, because nothing resets
            // loadError.
            loadError.value?.let { Text(it, color = Color.Red) }
            Spacer(modifier = Modifier.height(16.dp))

            val showDatePicker = remember { mutableStateOf(false) }
            // Created with no initial day, so selectedDateMillis is null until the user taps a
            // date.
            val datePickerState = rememberDatePickerState()

            // Default to 12:00
            val selectedHour = remember { mutableStateOf("12") }
            val selectedMinute = remember { mutableStateOf("00") }
            // Zero-padded "00" to "23" and "00" to "59", in the same form as the "12" and "00"
            // defaults, so toInt on a chosen value always parses.
            val hours = (0..23).map { it.toString().padStart(2, '0') }
            val minutes = (0..59).map { it.toString().padStart(2, '0') }

            // Shows the last formatted pick, or the prompt until one is made.
            val text = if (dateAvailabilityState.value.isNotBlank()) {
                dateAvailabilityState.value
            } else {
                "Select Date and Time Availability of Inspection "
            }

            // This note is text only. The date picker here has no weekend rule set on it.
            Text(
                text = "Note: No scheduling on weekends (Saturday & Sunday).",
                color = Color.Red
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Display OutlinedButton
            OutlinedButton(
                onClick = { showDatePicker.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary,
                ),
                border = BorderStroke(1.dp, Color.LightGray),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),

                ) {
                Text(
                    text = text,
                    style = TextStyle(
                        textAlign = TextAlign.Center,
                        color = Color.Gray,
                        fontSize = 16.sp
                    )
                )
            }

            if (showDatePicker.value) {
                // Tapping outside or pressing back closes the popup without touching
                // dateAvailabilityState, so an earlier pick stays.
                Popup(
                    alignment = Alignment.Center, onDismissRequest = {
                        showDatePicker.value = false
                    }) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(0.9f)
                            .background(
                                Color.White,
                                shape = RoundedCornerShape(10.dp)
                            )
                            .padding(16.dp)
                    ) {
                        Text(
                            text = "Select Date & Time",
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                fontSize = 20.sp,
                                textAlign = TextAlign.Center,
                                color = theme.primary
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                        )

                        Text(
                            text = "Select a Date",
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                color = Color.Black
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 10.dp),
                        )


                        DatePicker(
                            state = datePickerState,
                            showModeToggle = false,
                            modifier = Modifier.fillMaxWidth()
                        )

                        Text(
                            text = "Select a Time",
                            style = TextStyle(
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                color = Color.Black
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Gets the hour state itself, so the chosen hour is read from
                            // selectedHour when SELECT is tapped. The trailing lambda is empty.
                            WheelTimePicker(
                                timeOptions = hours,
                                selectedTime = selectedHour,
                            ) {
                            }

                            Spacer(modifier = Modifier.width(10.dp))

                            WheelTimePicker(
                                timeOptions = minutes,
                                selectedTime = selectedMinute,
                            ) {
                            }
                        }

                        Spacer(modifier = Modifier.height(20.dp))

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(8.dp),

                            ) {
                            Button(
                                onClick = {
                                    val selectedDateMillis =
                                        datePickerState.selectedDateMillis ?: return@Button
                                    // The picker's millis are midnight UTC of the chosen day.
                                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                                        timeInMillis = selectedDateMillis
                                    }

                                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour.value.toInt())
                                    calendar.set(
                                        Calendar.MINUTE,
                                        selectedMinute.value.toInt()
                                    )

                                    val outputFormat =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = calendar.timeZone }

                                    try {
                                        val inputDate = calendar.time
                                        dateAvailabilityState.value =
                                            outputFormat.format(inputDate)
                                    } catch (e: Exception) {
                                        Log.e("inputDate_error2", e.message.toString())
                                    }


                                    showDatePicker.value = false
                                    Log.e(
                                        "date_availability_state",
                                        dateAvailabilityState.value
                                    )
                                },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = theme.primary,
                                    contentColor = Color.White
                                )
                            ) {
                                Text(
                                    text = "SELECT",
                                    style = TextStyle(
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 16.sp
                                    )
                                )
                            }
                        }
                    }
                }
            }


            Spacer(modifier = Modifier.height(16.dp))


            //get unit name by id
            val displayedUnit =
                unitsOption.find { it.unit_uuid == selectedUnit.value }?.unit ?: "Select Unit"

            // The menu lists names, not uuids. Blank names are dropped so they cannot be picked.
            DropdownField(
                label = "Select a Unit",
                selectedValue = displayedUnit,
                expanded = isUnitsExpanded.value,
                onExpandedChange = { isUnitsExpanded.value = !isUnitsExpanded.value },
                options = unitsOption
                    .map { it.unit }
                    .filter { it.isNotBlank() },
                onSelect = { unit ->
                    selectedUnit.value =
                        unitsOption.find { it.unit == unit }?.unit_uuid
                    isUnitsExpanded.value = false
                },
                primaryColor = theme.primary
            )
            Spacer(modifier = Modifier.height(10.dp))

            DropdownField(
                label = "Select a Concern Category",
                selectedValue = selectedCategory.value,
                expanded = isCategoryExpanded.value,
                onExpandedChange = { isCategoryExpanded.value = !isCategoryExpanded.value },
                options = concernCategoryOptions
                    .map { it.category }
                    .filterNot { it.equals("maintenance", ignoreCase = true) },
                onSelect = { category ->
                    selectedCategory.value = category

                    //get category id
                    concernCategoryId.value =
                        concernCategoryOptions.find { it.category == category }?.id
                            ?: 0

                    isCategoryExpanded.value = false
                },
                primaryColor = theme.primary
            )

            // Sub Categry
            val isMaintenanceCategory = remember(selectedCategory.value) {
                selectedCategory.value.lowercase().contains("maintenance")
            }
            // Hidden when the subcategory fetch returned nothing, even for a maintenance category.
            if (isMaintenanceCategory && subCategoryOptions.isNotEmpty()) {
                DropdownField(
                    label = "Sub Category",
                    selectedValue = selectedSubCategory.value,
                    expanded = isSubCategoryExpanded.value,
                    onExpandedChange = { isSubCategoryExpanded.value = !isSubCategoryExpanded.value },
                    options = subCategoryOptions
                        .map { it.subcategory },
                    onSelect = { subCategory ->
                        selectedSubCategory.value = subCategory

                        //get subcategory id
                        selectSubCategoryId.value =
                            subCategoryOptions.find { it.subcategory == subCategory }?.id
                                ?: 0

                        isSubCategoryExpanded.value = false
                    },
                    primaryColor = theme.primary
                )
            }

            OutlinedTextField(
                value = shortDescription.value,
                onValueChange = { shortDescription.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = {
                    Text(
                        "Short Description",
                        color = theme.primary,
                        style = TextStyle(fontWeight = FontWeight.SemiBold)
                    )
                },
                singleLine = true,
                colors = outlinedColors(theme.primary),
                shape = RoundedCornerShape(10.dp)
            )

            OutlinedTextField(
                value = concernDetails.value,
                onValueChange = { concernDetails.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp),
                textStyle = TextStyle(color = Color.Black),
                label = {
                    Text(
                        "Concern Details",
                        color = theme.primary,
                        style = TextStyle(fontWeight = FontWeight.SemiBold)
                    )
                },
                maxLines = 5,
                colors = outlinedColors(theme.primary),
                shape = RoundedCornerShape(10.dp)
            )

            OutlinedTextField(
                value = mobileNumber.value,
                textStyle = TextStyle(color = Color.Black),
                onValueChange = { mobileNumber.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp),
                label = {
                    Text(
                        "Mobile Number",
                        color = theme.primary,
                        style = TextStyle(fontWeight = FontWeight.SemiBold)
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                ),
                maxLines = 1, // Prevents the field from growing in height
                colors = outlinedColors(theme.primary),
                shape = RoundedCornerShape(10.dp)
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Opens the system content picker for any image type. The result lands in
            // concernImageUri through imagePicker's callback.
            OutlinedButton(
                onClick = {

                    imagePicker.launch("image/*")
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary,
                ),
                border = BorderStroke(2.dp, theme.primary),
                shape = RoundedCornerShape(10.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    if (concernImageUri.value != null) {
                        "Selected File: ${Uri.parse(concernImageUri.value.toString()).lastPathSegment.toString().split('/').last().substringAfterLast('/')}"
                    } else {
                        "Tap here to Upload File (Optional)"
                    }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                Checkbox(
                    checked = urgenReq.value,
                    onCheckedChange = { urgenReq.value = it },
                    colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                )

                Text(
                    text = "Mark this request as urgent",
                    color = Color.Black
                )
            }


            // The only checks before sending: a unit must be chosen, and both the short
            // description and details must be non-blank. The date, mobile number and image are not
            // checked. A failed check returns without any message.
            Button(
                onClick = {
                    if (selectedUnit.value == null) {
                        return@Button
                    }
                    if (shortDescription.value.isBlank() || concernDetails.value.isBlank()) {
                        return@Button
                    }
                    scope.launch {
                        submitConcern(
                            dateAvailabilityState,
                            context,
                            propertyUuid,
                            nav,
                            submitBtnText,
                            userDetails,
                            concernImageUri,
                            urgenReq,
                            concernCategoryId,
                            selectSubCategoryId,
                            selectedUnit,
                            shortDescription,
                            concernDetails,
                            mobileNumber,
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = theme.primary,
                    contentColor = Color.White
                ),
                enabled = submitBtnText.value != "Submitting",
                shape = RoundedCornerShape(100.dp)

            ) {
                Text(
                    text = submitBtnText.value,
                )
            }
        }


    }

}

/**
 * Draws a read-only outlined field that opens a menu of string options. The caller owns the open
 * state: onExpandedChange is a toggle, and it is used both for taps on the field and for
 * dismissal. Dismissal only happens while the menu is open, so the toggle closes it. onSelect gets
 * the chosen label, and it is up to the caller to close the menu and map the label to an id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownField(
    label: String,
    selectedValue: String,
    expanded: Boolean,
    onExpandedChange: () -> kotlin.Unit,
    options: List<String>,
    onSelect: (String) -> kotlin.Unit,
    primaryColor: Color
) {
    // The box's own boolean argument is ignored, and the caller's toggle is called instead.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { onExpandedChange() },
        modifier = Modifier.fillMaxWidth()
    ) {
        // Read only with an empty onValueChange, so the shown text changes only when the caller
        // passes a new selectedValue.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            label = {
                Text(
                    label,
                    style = TextStyle(fontWeight = FontWeight.SemiBold)
                )
            },
            readOnly = true,
            textStyle = TextStyle(color = Color.Black),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            colors = outlinedColors(primaryColor),
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange() }
        ) {
            // One item per option in the order given. Duplicate labels give duplicate items that
            // report the same string.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = { onSelect(option) }
                )
            }
        }
    }
}

/**
 * Shared text field colours: the cursor, focused border and focused label use the theme colour,
 * and the unfocused border is a fixed light grey. All other colours are the library defaults.
 */
@Composable
fun outlinedColors(primaryColor: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    cursorColor = primaryColor,
    focusedBorderColor = primaryColor,
    unfocusedBorderColor = Color(0xFFCCCCCC),
    focusedLabelColor = primaryColor,
)
