/*
 * Renders a scrollable visitor-registration form whose values all live in caller-owned state
 * holders passed to the constructor, so this class keeps no form state of its own besides the
 * remembered scroll position. Each field reads one holder and writes edits straight back into it.
 * The unit dropdown shows unit names but stores the chosen unit's UUID. The file button starts the
 * injected launcher. The submit button launches submitVisitor in the given coroutine scope with
 * the holders themselves, so the call sees the values current when it runs.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.ui.theme.PropertyColors

// Scaffold content of the create-visitor page, holding the page's state.
internal class VisitorPageContent(
    val unitsOption: SnapshotStateList<Unit>,
    val theme: PropertyColors,
    val fileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val selectedUnitUuid: MutableState<String?>,
    val expandedUnit: MutableState<Boolean>,
    val visitorName: MutableState<String>,
    val visitorEmail: MutableState<String>,
    val visitorMobile: MutableState<String>,
    val visitorVehicleModel: MutableState<String>,
    val visitorMake: MutableState<String>,
    val visitorVehicleYear: MutableState<String>,
    val visitorPlateNumber: MutableState<String>,
    val reasonToVisit: MutableState<String>,
    val arrivalDatetime: MutableState<String>,
    val departureDatetime: MutableState<String>,
    val validIdUri: MutableState<Uri?>,
    val scope: CoroutineScope,
    val user: State<User?>,
    val context: Context,
    val propertyUuid: String,
    val nav: DestinationsNavigator,
    val submitBtnText: MutableState<String>
) {

    /**
     * Declared as the invoke operator so an instance can be called like a composable function with
     * the scaffold's padding, for example content(paddingValues). Because every value comes from
     * the constructor, building a new instance on recomposition loses nothing except what is
     * remembered inside this call.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Modifier order matters here. The scaffold padding is applied before verticalScroll, so
        // the insets stay outside the scrolling area. The 16dp padding comes after it, so it
        // scrolls with the content. Together with the inner Column's own 16dp, fields sit 32dp
        // inside the scaffold insets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Spacing of 8dp separates every child of this column, including the plain Text
            // captions, the file button and the Spacer.
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // UNIT DROPDOWN
                val selectedUnitName = unitsOption.find { it.unit_uuid == selectedUnitUuid.value }?.unit
                    ?: "Select Unit"
                // Blank names are dropped from the visible options, so a unit whose name is blank
                // cannot be chosen from the list. The label above falls back to "Select Unit" when
                // no UUID is set or no loaded unit matches it.
                val units = unitsOption.map { it.unit }.filter { it.isNotBlank() }
                // Selection maps the chosen name back to a unit with find, which returns the first
                // match. If two units share a name, the first one's UUID is always stored. If the
                // name is not found, the UUID becomes null. The expand callback flips the current
                // flag, and choosing an option always closes the menu.
                DropdownField(
                    label = "Select a Unit",
                    selectedValue = selectedUnitName,
                    options = units,
                    expanded = expandedUnit.value,
                    onExpandedChange = { expandedUnit.value = !expandedUnit.value },
                    onSelect = { name ->
                        val selectedUnit = unitsOption.find { it.unit == name }
                        selectedUnitUuid.value = selectedUnit?.unit_uuid
                        expandedUnit.value = false
                    },
                    primaryColor = theme.primary
                )

                // Every text field follows the same pattern: the value is read from its holder,
                // and each edit overwrites that holder unchanged. No trimming or validation
                // happens here.
                OutlinedTextField(
                    value = visitorName.value,
                    onValueChange = { visitorName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorNameLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // The email text is stored exactly as typed. No format check is made at this
                // point.
                OutlinedTextField(
                    value = visitorEmail.value,
                    onValueChange = { visitorEmail.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorEmailLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // KeyboardType.Number only selects the on-screen keyboard. The stored value is
                // whatever text the field reports, so pasted or hardware-typed non-digits can
                // still reach visitorMobile.
                OutlinedTextField(
                    value = visitorMobile.value,
                    onValueChange = { visitorMobile.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorMobileLabel(theme) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // The vehicle model is kept as free text, limited to a single visible line.
                OutlinedTextField(
                    value = visitorVehicleModel.value,
                    onValueChange = { visitorVehicleModel.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorVehicleModelLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // The vehicle make is also free text on one line, held separately from the model.
                OutlinedTextField(
                    value = visitorMake.value,
                    onValueChange = { visitorMake.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorMakeLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // The year is held as a String with the default keyboard. Any conversion to a
                // number is left to whatever reads visitorVehicleYear.
                OutlinedTextField(
                    value = visitorVehicleYear.value,
                    onValueChange = { visitorVehicleYear.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorVehicleYearLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // The plate number is stored as typed, with no case change.
                OutlinedTextField(
                    value = visitorPlateNumber.value,
                    onValueChange = { visitorPlateNumber.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorPlateLabel(theme) },
                    maxLines = 1,
                    colors = outlinedColors(theme.primary)
                )

                // Unlike the other fields, maxLines is not set, so the reason field can grow to
                // several lines as the user types.
                OutlinedTextField(
                    value = reasonToVisit.value,
                    onValueChange = { reasonToVisit.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.Black),
                    label = { VisitorReasonLabel(theme) },
                    colors = outlinedColors(theme.primary)
                )

                // ARRIVAL DATETIME
                Text("Select Date of Arrival", color = Color.DarkGray)
                // The picker receives the current string and replaces arrivalDatetime with
                // whatever string it reports. The format of that string is decided by
                // DateTimePickerField.
                DateTimePickerField(
                    label = "Arrival Date & Time",
                    value = arrivalDatetime.value,
                    onValueChange = { arrivalDatetime.value = it }
                )

                // DEPARTURE DATETIME
                Text("Select Date of Departure", color = Color.DarkGray)
                // Departure is stored independently of arrival. Nothing here checks that it falls
                // after the arrival time.
                DateTimePickerField(
                    label = "Departure Date & Time",
                    value = departureDatetime.value,
                    onValueChange = { departureDatetime.value = it }
                )

                // FILE UPLOAD
                OutlinedButton(
                    onClick = { fileLauncher.launch("*/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(width = 1.dp, color = theme.primary)
                ) {
                    // The label is given the Uri holder rather than its value, so it can reflect
                    // the chosen file whenever validIdUri changes.
                    UploadValidIdLabel(validIdUri)
                }

                // The visual gap before the submit row adds up to 32dp: the column's 8dp spacing
                // on each side of this 16dp Spacer.
                Spacer(modifier = Modifier.height(16.dp))

                // The button inside fills the full width, so it spans the whole row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The click returns at once. The work runs in a coroutine started in the
                    // passed scope, so its lifetime follows that scope and not this composable.
                    // The button is disabled only while submitBtnText holds exactly "Submitting".
                    // Any other text leaves it enabled, and each further tap launches another
                    // submission.
                    Button(
                        onClick = {
                            scope.launch {
                                // The mutable holders are passed, not their values, so
                                // submitVisitor reads each field at the moment it runs and can
                                // write to holders such as submitBtnText.
                                submitVisitor(
                                    context = context,
                                    propertyUuid = propertyUuid,
                                    nav = nav,
                                    submitBtnText = submitBtnText,
                                    user = user,
                                    validIdUri = validIdUri,
                                    visitorName = visitorName,
                                    visitorEmail = visitorEmail,
                                    visitorMobile = visitorMobile,
                                    selectedUnitUuid = selectedUnitUuid,
                                    arrivalDatetime = arrivalDatetime,
                                    departureDatetime = departureDatetime,
                                    reasonToVisit = reasonToVisit,
                                    visitorVehicleModel = visitorVehicleModel,
                                    visitorMake = visitorMake,
                                    visitorVehicleYear = visitorVehicleYear,
                                    visitorPlateNumber = visitorPlateNumber,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = submitBtnText.value != "Submitting",
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary,
                            contentColor = Color.White
                        )
                    ) {
                        // The button's content is driven entirely by submitBtnText, the same
                        // holder that decides whether the button is enabled.
                        SubmitButtonContent(submitBtnText)
                    }
                }

            }
        }
    }
}
