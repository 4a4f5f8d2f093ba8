/*
 * Renders the add-visitor form as a Compose column in which every input reads from and writes to
 * MutableState holders supplied by the caller, so typed values live outside this class and survive
 * recomposition of the form. The unit dropdown shows unit names but stores a unit UUID. The text
 * fields and date pickers write plain strings, and the ID button's label depends on whether
 * validIdUri is set. Submit launches submitVisitor on the given coroutine scope with those same
 * holders, while Cancel only hides the dialog.
 */
package net.lorrodor.lorrodor.pages

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.dataclasses.VisitorResponse
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Holds only references. The form fields, unit list, visitor list, dialog flag and error message
 * are all state owned by the caller, and the one piece of state created here is the isSending flag
 * remembered inside invoke.
 */
class AddVisitorColumnContent(
    private val unitsOption: androidx.compose.runtime.snapshots.SnapshotStateList<Unit>,
    private val theme: PropertyColors,
    private val fileLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    private val selectedUnitUuid: MutableState<String?>,
    private val expandedUnit: MutableState<Boolean>,
    private val visitorName: MutableState<String>,
    private val visitorEmail: MutableState<String>,
    private val visitorMobile: MutableState<String>,
    private val visitorVehicleModel: MutableState<String>,
    private val visitorMake: MutableState<String>,
    private val visitorVehicleYear: MutableState<String>,
    private val visitorPlateNumber: MutableState<String>,
    private val reasonToVisit: MutableState<String>,
    private val arrivalDatetime: MutableState<String>,
    private val departureDatetime: MutableState<String>,
    private val validIdUri: MutableState<Uri?>,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val context: android.content.Context,
    private val propertyUuid: String,
    private val showCreateDialog: MutableState<Boolean>,
    private val visitors: androidx.compose.runtime.snapshots.SnapshotStateList<VisitorResponse>,
    private val errorMessage: MutableState<String?>,
) {
    /**
     * Declared as operator invoke so an instance is called like a composable function, and each
     * call lays out the whole form from the current state values.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // True while a submit is running, so a second tap cannot send the visitor twice.
        val isSending = remember { mutableStateOf(false) }
        // Children are placed 8dp apart inside 16dp of padding.
        Column (
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Add Visitor", color = Color.DarkGray,
                fontSize = 18.sp, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // The field shows the name of the unit whose unit_uuid equals selectedUnitUuid, or
            // "Select Unit" when nothing is selected or the UUID matches no unit. Options leave
            // out blank names. A pick is mapped back to the first unit with that name, so with two
            // units named "A" holding u1 and u2, choosing "A" always stores u1.
            DropdownField(
                "Select a Unit",
                unitsOption.firstOrNull { it.unit_uuid == selectedUnitUuid.value }?.unit ?: "Select Unit",
                expandedUnit.value,
                { expandedUnit.value = !expandedUnit.value },
                unitsOption.mapNotNull { it.unit.takeIf { name -> name.isNotBlank() } },
                { selectedName ->
                    selectedUnitUuid.value = unitsOption.firstOrNull { it.unit == selectedName }?.unit_uuid
                    // Collapses the menu once a name is picked. Otherwise expandedUnit changes
                    // only through the toggle callback passed above.
                    expandedUnit.value = false
                },
                theme.primary
            )
            OutlinedTextField(
                visitorName.value,
                { visitorName.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Visitor Name", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            OutlinedTextField(
                visitorEmail.value,
                { visitorEmail.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Email", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            // KeyboardType.Number only asks for a numeric keyboard. The text is not filtered here,
            // so any characters typed or pasted still reach visitorMobile.
            OutlinedTextField(
                visitorMobile.value,
                { visitorMobile.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Mobile Number", color = theme.primary) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            OutlinedTextField(
                visitorVehicleModel.value,
                { visitorVehicleModel.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Vehicle Model", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            OutlinedTextField(
                visitorMake.value,
                { visitorMake.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Vehicle Make", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            // The year is kept as free text like the other fields, with the default keyboard.
            OutlinedTextField(
                visitorVehicleYear.value,
                { visitorVehicleYear.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Vehicle Year", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            OutlinedTextField(
                visitorPlateNumber.value,
                { visitorPlateNumber.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Plate Number", color = theme.primary) },
                maxLines = 1,
                colors = outlinedColors(theme.primary)
            )
            // Unlike the fields above, this one sets no maxLines, so a long reason can wrap onto
            // several lines.
            OutlinedTextField(
                reasonToVisit.value,
                { reasonToVisit.value = it },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Reason to Visit", color = theme.primary) },
                colors = outlinedColors(theme.primary)
            )
            Text(
                "Select Date of Arrival",
                color = Color.DarkGray
            )
            // The picker's callback overwrites arrivalDatetime with the string it produces. The
            // departure picker below works the same way on its own state.
            DateTimePickerField("Arrival Date & Time", arrivalDatetime.value, { arrivalDatetime.value = it })
            Text(
                "Select Date of Departure",
                color = Color.DarkGray
            )
            DateTimePickerField("Departure Date & Time", departureDatetime.value, { departureDatetime.value = it })
            OutlinedButton(
                onClick = { fileLauncher.launch("*/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(1.dp, theme.primary)
            ) { Text(if (validIdUri.value == null) "Upload Valid ID" else "Valid ID Selected") }
            // Because the column spaces children by 8dp, this spacer leaves 8 + 16 + 8 = 32dp
            // between the ID button and the action row.
            Spacer(Modifier.height(16.dp))
            // SpaceBetween pins Cancel to the left edge and Submit to the right.
            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel only hides the dialog and leaves all field states as they are.
                TextButton(
                    onClick = { showCreateDialog.value = false },
                ) { Text("Cancel", color = theme.primary) }
                // isSending is set before launching, so the button is disabled from the next
                // recomposition even before the coroutine starts running.
                Button(
                    onClick = {
                        isSending.value = true
                        scope.launch {
                            // The MutableState holders themselves are passed, not their current
                            // values. The exception is user, which is read once as user.value when
                            // the coroutine starts.
                            submitVisitor(
                                context,
                                propertyUuid,
                                user.value,
                                validIdUri,
                                visitorName,
                                visitorEmail,
                                visitorMobile,
                                selectedUnitUuid,
                                arrivalDatetime,
                                departureDatetime,
                                reasonToVisit,
                                visitorVehicleModel,
                                visitorMake,
                                visitorVehicleYear,
                                visitorPlateNumber,
                                visitors,
                                showCreateDialog,
                                errorMessage
                            )
                            // Runs only after submitVisitor returns, which re-enables Submit for
                            // another attempt.
                            isSending.value = false
                        }
                    },
                    enabled = !isSending.value,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) { Text("Submit") }
            }
        }
    }
}
