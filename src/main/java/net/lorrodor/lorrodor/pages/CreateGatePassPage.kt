/*
 * Builds the gate pass request form for one property and sends the result to submitRequest. It
 * loads the caller's units, then collects purpose, contact, vehicle, validity, authorized
 * personnel, urgency and a list of particulars. All form values live in remembered Compose state
 * inside CreateGatePassPage, and the bottom-bar submit handler reads them at tap time to build a
 * CreateGatePassRequest. A role string derived from the signed-in user drives both the unit fetch
 * and whether tenant_uuid or owner_uuid goes into the payload. DateTimePicker is a button plus
 * popup that writes the chosen date-time string back through a callback.
 */
package net.lorrodor.lorrodor.pages

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Renders the whole create screen for propertyUuid. Every piece of form state is remembered here,
 * so it survives recomposition but is lost when the page leaves composition. Back and profile
 * navigation both carry propertyUuid along.
 */
@Composable
fun CreateGatePassPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val context = LocalContext.current
    // This scope is tied to the page's composition, so a submit launched from it is cancelled if
    // the page leaves composition mid-request.
    val coroutineScope = rememberCoroutineScope()

    // Get current user and determine role
    val user by authViewModel.user.collectAsState()
    // Keyed on user, so the role is recomputed whenever the collected user changes. Any role_id
    // other than "7" counts as tenant, and that includes a null user, because null != "7" is true.
    val isTenant = remember(user) { user?.role_id != "7" }
    // The same role string is sent to getUnits and placed in the payload, so the unit list and the
    // submitted role always agree.
    val role = if (isTenant) "tenant" else "owner"

    // Theme colors for subdomain
    val theme = SubdomainColors.getTheme(context)

    // State for units and selection
    var units by remember {
        // The dataclass is fully qualified because a bare Unit would resolve to kotlin.Unit, which
        // this file also uses in function types.
        mutableStateOf(listOf<net.lorrodor.lorrodor.dataclasses.Unit>())
    }
    // This stays null until units load, and the submit handler refuses to proceed while it is
    // null.
    var selectedUnit by remember { mutableStateOf<net.lorrodor.lorrodor.dataclasses.Unit?>(null) }
    var expandedUnit by remember { mutableStateOf(false) }

    // Purpose picker: display labels ↔ movein/moveout value
    var purpose by remember { mutableStateOf("") }
    var purposeExpanded by remember { mutableStateOf(false) }
    val purposeOptionsLabels = listOf("Delivery", "Pull Out")
    // The keys must match purposeOptionsLabels exactly, since both the label-to-value lookup on
    // select and the reverse lookup for display go through this map.
    val purposeValueMap = mapOf("Delivery" to "movein", "Pull Out" to "moveout")

    // Contact and vehicle fields
    var mobileNumber by remember { mutableStateOf("") }
    var plateNumber by remember { mutableStateOf("") }
    var vehicleType by remember { mutableStateOf("") }
    // This is filled only by DateTimePicker's callback, and it is sent to the server exactly as
    // that picker formats it.
    var validUntil by remember { mutableStateOf("") }

    // Authorized Personnel (single object or null)
    var authorizedPersonnel by remember {
        // This stays null until the user types in any personnel field. From then on it is a full
        // object, even if every field is cleared again.
        mutableStateOf<net.lorrodor.lorrodor.dataclasses.AuthorizedPersonnel?>(null)
    }

    // Particulars (list)
    var particulars by remember {
        // The list is replaced, never mutated in place, so that assigning a new list triggers
        // recomposition.
        mutableStateOf(listOf<net.lorrodor.lorrodor.dataclasses.GatePassParticularRequest>())
    }
    // Toggles between the inline add-particular form and the single add button.
    var showAddPart by remember { mutableStateOf(false) }
    var newInventoryName by remember { mutableStateOf("") }
    // Quantity is kept as text for the text field and is parsed only when a particular is added.
    var newQuantity by remember { mutableStateOf("1") }
    var newRemarks by remember { mutableStateOf("") }

    // This starts as true so that the spinner shows on the very first frame, before the
    // LaunchedEffect has run.
    var isLoading by remember { mutableStateOf(true) }
    // This is set only when the unit load fails. A failed load still lets the form render below
    // the message, with an empty unit list.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // This is kept as a MutableState object rather than delegated, so that submitRequest and
    // SubmitButtonContent can share it. The submit button stays disabled while its value is
    // exactly "Submitting", which blocks repeat taps during a request.
    val submitBtnText = remember { mutableStateOf("Submit") }
    // Sent as "1" or "0" rather than as a boolean.
    var isUrgent by remember { mutableStateOf(false) }

    // Load units for property
    LaunchedEffect(user) {
        // This runs again whenever user changes, and each run cancels the previous load before it
        // starts the next one.
        try {
            isLoading = true
            val response =
                net.lorrodor.lorrodor
                    .RetrofitInstance.units(context)
                    .getUnits(role, propertyUuid)
            // Replacing the list also replaces the options shown in the unit picker.
            units = response
            // When the list is non-empty, the first unit is selected by default. When it is empty,
            // the earlier selection is kept as it was.
            if (units.isNotEmpty()) {
                selectedUnit = units.first()
            }
        } catch (e: Exception) {
            // A restart of this effect cancels the load; that is no failure.
            if (e is CancellationException) throw e
            // The exception message is shown inline above the form, not in a toast.
            errorMessage = "Failed to load units: ${e.message}"
        } finally {
            // This is cleared in finally so the spinner goes away on both success and failure. A
            // rethrown cancellation clears it too.
            isLoading = false
        }
    }

    // The submit button sits in bottomBar, so it stays visible while the form scrolls.
    Scaffold(
        topBar = {
            net.lorrodor.lorrodor.components.TopBar(
                onBack = { nav.navigate(net.lorrodor.lorrodor.destinations.destinations.HomePageDestination(propertyUuid)) },
                title = "Create Gate Passes",
                onProfileClick = {
                    nav.navigate(
                        net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination(
                            propertyUuid
                        )
                    )
                }
            )
        },
        bottomBar = {
            Button(
                onClick = {
                    if (selectedUnit == null) {
                        // The checks run in order: unit, then purpose, then validUntil. The first
                        // missing one shows a toast and stops, so only one message appears per
                        // tap. Mobile, plate, vehicle and personnel are not checked and are sent
                        // as typed, even when empty.
                        Toast.makeText(context, "Please select a unit", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    if (purpose.isEmpty()) {
                        Toast
                            .makeText(context, "Please select purpose", Toast.LENGTH_SHORT)
                            .show()
                        return@Button
                    }
                    if (validUntil.isEmpty()) {
                        Toast
                            .makeText(
                                context,
                                "Please select a valid date & time",
                                Toast.LENGTH_SHORT
                            ).show()
                        return@Button
                    }

                    val isUrgentStr = if (isUrgent) "1" else "0"
                    val tenantUuid = if (role == "tenant") user?.tenant_uuid else null
                    val ownerUuid = if (role == "owner") selectedUnit?.owner_uuid else null
                    val unitUuid = selectedUnit?.unit_uuid

                    val payload =
                        net.lorrodor.lorrodor.dataclasses.CreateGatePassRequest(
                            purpose = purpose,
                            role = role,
                            tenant_uuid = tenantUuid,
                            owner_uuid = ownerUuid,
                            unit_uuid = unitUuid,
                            expected_exit_date = null,
                            reason_for_leaving = null,
                            mobile_number = mobileNumber,
                            particulars = if (particulars.isNotEmpty()) particulars else null,
                            authorized_personnel = authorizedPersonnel,
                            plate_number = plateNumber,
                            type_of_vehicle = vehicleType,
                            valid_until = validUntil,
                            is_urgent = isUrgentStr
                        )

                    coroutineScope.launch {
                        // The payload is a snapshot of the state at the moment of the tap. For
                        // role "tenant", tenant_uuid comes from the user and owner_uuid is null.
                        // For role "owner", owner_uuid comes from the selected unit and
                        // tenant_uuid is null. An empty particulars list is sent as null, and
                        // expected_exit_date and reason_for_leaving are always null. submitRequest
                        // receives the MutableState itself, so it can change the button label.
                        submitRequest(
                            context = context,
                            role = role,
                            propertyUuid = propertyUuid,
                            payload = payload,
                            nav = nav,
                            submitBtnText = submitBtnText
                        )
                    }
                },
                enabled = submitBtnText.value != "Submitting",
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                // This receives the same MutableState that the enabled check reads, so the label
                // and the disabled state move together.
                SubmitButtonContent(submitBtnText)
            }
        },
        containerColor = Color(0xFFF2F2F2)
    ) { innerPadding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // While loading, the spinner replaces the entire form, so none of the input fields
            // exist until the unit request settles.
            if (isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = theme.primary)
                }
            } else {
                // The error is shown above the fields rather than instead of them, so the user can
                // still see the rest of the form.
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }

                // Unit picker — shows unit name only
                DropdownField(
                    label = "Select a Unit",
                    selectedValue = selectedUnit?.unit ?: "Select Unit",
                    expanded = expandedUnit,
                    onExpandedChange = { expandedUnit = !expandedUnit },
                    options =
                        units
                            .map { it.unit }
                            .filter { it.isNotBlank() },
                    onSelect = { name ->
                        selectedUnit =
                            units.firstOrNull { it.unit == name }
                        expandedUnit = false
                    },
                    primaryColor = theme.primary
                )

                // Purpose picker — shows "Delivery" / "Pull Out" as labels
                // but stores "movein" / "moveout" internally
                val purposeDisplay =
                    if (purpose.isNotEmpty())
                        // This reverse-maps the stored value to its label. For example, "moveout"
                        // shows as "Pull Out". A value that is not in the map is shown raw, and an
                        // empty value shows the placeholder.
                        purposeValueMap.entries.find { it.value == purpose }?.key ?: purpose
                    else "Select Purpose"
                // On select, a known label is stored as its mapped value, for example "Delivery"
                // becomes "movein". An unknown label is stored as-is.
                DropdownField(
                    label = "Purpose",
                    selectedValue = purposeDisplay,
                    expanded = purposeExpanded,
                    onExpandedChange = { purposeExpanded = !purposeExpanded },
                    options = purposeOptionsLabels,
                    onSelect = { label ->
                        purpose =
                            purposeValueMap[label] ?: label
                        purposeExpanded = false
                    },
                    primaryColor = theme.primary
                )

                // Mobile Number
                OutlinedTextField(
                    value = mobileNumber,
                    onValueChange = { mobileNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Mobile Number") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )

                // Plate Number
                OutlinedTextField(
                    value = plateNumber,
                    onValueChange = { plateNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Plate Number") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp),
                    singleLine = true
                )

                // Vehicle Type
                OutlinedTextField(
                    value = vehicleType,
                    onValueChange = { vehicleType = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Vehicle Type") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp),
                    singleLine = true
                )

                // The weekend rule is shown as text only. This page checks validUntil for
                // emptiness but not for the weekday.
                Text("Note: No scheduling on weekends (Saturday & Sunday).", color = Color.Red)

                // Valid Until (date/time picker)
                DateTimePicker(
                    dateTime = validUntil,
                    onDateTimeSelected = { validUntil = it },
                    themeColor = theme.primary
                )

                // Authorized Personnel — single object with 3 fields
                OutlinedTextField(
                    value = authorizedPersonnel?.name ?: "",
                    onValueChange = {
                        val current =
                            authorizedPersonnel
                                ?: net.lorrodor.lorrodor.dataclasses
                                    .AuthorizedPersonnel("", "", null)
                        authorizedPersonnel = current.copy(name = it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Authorized Personnel Name") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp)
                )
                // A Number keyboard is requested, but unlike quantity, the typed text is not
                // filtered to digits.
                OutlinedTextField(
                    value = authorizedPersonnel?.mobile_number ?: "",
                    onValueChange = {
                        val current =
                            authorizedPersonnel
                                ?: net.lorrodor.lorrodor.dataclasses
                                    .AuthorizedPersonnel("", "", null)
                        authorizedPersonnel = current.copy(mobile_number = it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Authorized Personnel Mobile Number") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                // Each of the three personnel fields copies the current object, or a new blank
                // one, and changes only its own field. An edit to one field therefore keeps the
                // values of the other two.
                OutlinedTextField(
                    value = authorizedPersonnel?.relationship_to_resident ?: "",
                    onValueChange = {
                        val current =
                            authorizedPersonnel
                                ?: net.lorrodor.lorrodor.dataclasses
                                    .AuthorizedPersonnel("", "", null)
                        authorizedPersonnel = current.copy(relationship_to_resident = it)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { Text("Relationship to Resident") },
                    colors = outlinedColors(theme.primary),
                    shape = RoundedCornerShape(10.dp)
                )

                // Is Urgent checkbox
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This only flips isUrgent. The value is converted to "1" or "0" at submit
                    // time.
                    Checkbox(
                        checked = isUrgent,
                        onCheckedChange = { isUrgent = it },
                        colors = CheckboxDefaults.colors(checkedColor = theme.primary)
                    )
                    Text("Mark this request as urgent", color = Color.Black)
                }

                // Particulars (list)
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("Particulars", style = MaterialTheme.typography.titleMedium)
                    // Each row captures its list index for removal. Removing row 0 from three
                    // items leaves the former rows 1 and 2 at indexes 0 and 1.
                    particulars.forEachIndexed { index, part ->
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Weight 1 lets the text column take the leftover width, which keeps
                            // the delete button at the row's end.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text("${part.inventory} (x${part.quantity})")
                                // The remarks line is shown only when remarks are present and not
                                // blank.
                                if (!part.remarks.isNullOrBlank()) Text(part.remarks!!)
                            }
                            // Removal copies the list, drops the index and assigns the result,
                            // since an in-place change would not notify Compose.
                            Button(
                                onClick = {
                                    particulars = particulars.toMutableList().apply { removeAt(index) }
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = theme.secondary
                                )
                            ) { deleteSmallButtonContent() }
                        }
                    }
                    Spacer(Modifier.height(8.dp))

                    // The add form keeps its draft text in newInventoryName, newQuantity and
                    // newRemarks until Add or Cancel resets them.
                    if (showAddPart) {
                        OutlinedTextField(
                            value = newInventoryName,
                            onValueChange = { newInventoryName = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = Color.Black),
                            label = { Text("Inventory Name") },
                            colors = outlinedColors(theme.primary),
                            shape = RoundedCornerShape(10.dp)
                        )
                        // Non-digits are stripped as the user types, so pasting "1a2" leaves "12".
                        // A minus sign is dropped as well.
                        OutlinedTextField(
                            value = newQuantity,
                            onValueChange = { newQuantity = it.filter { ch -> ch.isDigit() } },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = Color.Black),
                            label = { Text("Quantity") },
                            colors = outlinedColors(theme.primary),
                            shape = RoundedCornerShape(10.dp),
                            keyboardOptions =
                                KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )
                        // Remarks that are blank become null when added, so the row shows no
                        // remarks line.
                        OutlinedTextField(
                            value = newRemarks,
                            onValueChange = { newRemarks = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = TextStyle(color = Color.Black),
                            label = { Text("Remarks") },
                            colors = outlinedColors(theme.primary),
                            shape = RoundedCornerShape(10.dp)
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel throws away the draft and restores the quantity default of
                            // "1" so the next add starts fresh.
                            Button(
                                onClick = {
                                    newInventoryName = ""
                                    newQuantity = "1"
                                    newRemarks = ""
                                    showAddPart = false
                                },
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = theme.primary
                                ),
                                border = BorderStroke(1.dp, theme.primary)
                            ) { cancelButtonContent(theme.primary) }
                            Spacer(Modifier.width(8.dp))
                            // An empty or too-large quantity falls back to 1. For example, ""
                            // becomes 1, "12" becomes 12, and "99999999999" overflows Int and also
                            // becomes 1, while "0" stays 0. An empty inventory name becomes
                            // "sample", but a name of spaces is kept. The new item is appended and
                            // the draft is reset.
                            Button(
                                onClick = {
                                    val qty = newQuantity.toIntOrNull() ?: 1
                                    val invName = newInventoryName.ifEmpty { "sample" }
                                    val remarks = newRemarks.takeIf { it.isNotBlank() }
                                    particulars =
                                        particulars +
                                        net.lorrodor.lorrodor.dataclasses
                                            .GatePassParticularRequest(
                                                inventory = invName,
                                                quantity = qty,
                                                remarks = remarks
                                            )
                                    newInventoryName = ""
                                    newQuantity = "1"
                                    newRemarks = ""
                                    showAddPart = false
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                            ) { addButtonContent() }
                        }
                    } else {
                        Spacer(Modifier.height(8.dp))
                        // This only opens the inline form. Nothing is added to particulars until
                        // Add is pressed there.
                        Button(
                            onClick = { showAddPart = true },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary
                            )
                        ) { addSmallButtonContent() }
                    }
                }
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Shows the current value on an outlined button and opens a centered popup picker on tap. The
 * picker's result goes out only through onDateTimeSelected, so the caller owns the stored value.
 */
@Composable
fun DateTimePicker(
    dateTime: String,
    onDateTimeSelected: (String) -> Unit,
    themeColor: Color
) {
    // Each DateTimePicker instance remembers its own visibility flag. It is held as a MutableState
    // object so it can be handed to DateTimePickerContent.
    val isPickerVisible = remember { mutableStateOf(false) }

    // Tapping the button only shows the popup. It does not clear or change the current value.
    OutlinedButton(
        onClick = { isPickerVisible.value = true },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = themeColor),
        border = BorderStroke(1.dp, themeColor)
    ) {
        // An empty dateTime shows the prompt in the theme color. Any other string is shown
        // verbatim in black.
        Text(
            if (dateTime.isEmpty()) "Select Valid Until Date & Time" else dateTime,
            color = if (dateTime.isEmpty()) themeColor else Color.Black
        )
    }

    // The popup exists only while the flag is true, so hiding it removes the picker from
    // composition.
    if (isPickerVisible.value) {
        // When the popup asks to be dismissed, the flag is cleared and no value is sent to the
        // caller.
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { isPickerVisible.value = false }
        ) {
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth(0.95f)
                        .wrapContentHeight(),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                // This receives both the caller's callback and the visibility state, so the
                // content can report a value and also change whether the popup stays open.
                DateTimePickerContent(
                    themeColor = themeColor,
                    onDateTimeSelected = onDateTimeSelected,
                    isPickerVisible = isPickerVisible
                )
            }
        }
    }
}
