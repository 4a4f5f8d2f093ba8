/*
 * Renders a reservation form for a property amenity as one item of a lazy list. Every field reads
 * and writes state objects passed in by the caller, so the values persist across recompositions
 * and stay visible to the code that created them. The dropdown turns amenity names into ids. The
 * date picker and time field fill in the schedule. The submit button checks the date, the time and
 * the time error before it launches submitAmenityReservation in the supplied coroutine scope with
 * the current values.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.dataclasses.PropertyAmenityResponse
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Holds no state of its own: every form value is a MutableState or State supplied at construction,
 * and the composable below only reads and assigns through them.
 */
internal class ReserveAmenitiesItemContent(
    private val amenityOptions: SnapshotStateList<PropertyAmenityResponse>,
    private val theme: PropertyColors,
    private val context: Context,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val selectedAmenityIdState: MutableState<Int>,
    private val expandedAmenityState: MutableState<Boolean>,
    private val startDateState: MutableState<String>,
    private val startTimeDisplayState: MutableState<String>,
    private val startTimeBackendState: MutableState<String>,
    private val startTimeErrorState: MutableState<String?>,
    private val remarksState: MutableState<String>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from within a lazy list
     * item's content.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Property delegates turn reads and assignments of these locals into reads and writes of
        // the shared states, which triggers recomposition when they change.
        var startTimeDisplay by startTimeDisplayState
        var remarks by remarksState
        var startTimeBackend by startTimeBackendState
        // Only read here; nothing in this form assigns the time error.
        val startTimeError by startTimeErrorState
        var selectedAmenityId by selectedAmenityIdState
        var expandedAmenity by expandedAmenityState


        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(16.dp))

            // With no options the dropdown is not shown, and selectedAmenityId keeps whatever
            // value it already had.
            if (amenityOptions.isNotEmpty()) {
                // The stored id is turned back into a name for display; if no option has that id,
                // the field shows an empty string.
                DropdownField(
                    label = "Select Amenity",
                    selectedValue = amenityOptions
                        .firstOrNull { it.amenity_id == selectedAmenityId }
                        ?.amenity?.amenity ?: "",
                    expanded = expandedAmenity,
                    onExpandedChange = { expandedAmenity = !expandedAmenity },
                    options = amenityOptions.map { it.amenity.amenity },
                    onSelect = { selectedName ->
                        amenityOptions.firstOrNull { it.amenity.amenity == selectedName }?.let {
                            // The name is mapped back to an id by first match, so options with
                            // duplicate names all resolve to the first one's id; the menu closes
                            // whether or not a match is found.
                            selectedAmenityId = it.amenity_id
                        }
                        expandedAmenity = false
                    },
                    primaryColor = theme.primary
                )

            }

            Text(
                "Schedule",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Receives the date state itself, so the picker writes the chosen date straight
                // into startDateState.
                AmenityDatePicker(
                    "Select Start Date",
                    startDateState,
                    theme.primary,
                )

                // TimeField reports two forms of the time: the display form goes into the field,
                // and the backend form is the one sent on submit.
                TimeField(
                    label = "Select Start Time",
                    value = startTimeDisplay,
                    onChange = { fieldVal, backendVal ->
                        startTimeDisplay = fieldVal
                        startTimeBackend = backendVal
                    }
                )

            }

            // The error text and its spacer appear only while an error is set.
            startTimeError?.let { err ->
                Spacer(Modifier.height(6.dp))
                Text(text = err, color = Color.Red, fontSize = 13.sp)
            }


            OutlinedTextField(
                value = remarks,
                onValueChange = { remarks = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color.Black),
                label = { Text("Remarks", color = theme.primary) },
                singleLine = false,
                maxLines = 5,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(Modifier.height(12.dp))

            // Enablement depends only on the time error; empty date or time is caught in onClick
            // instead.
            val isFormValid = (startTimeError == null)

            Button(
                onClick = {
                    if (startDateState.value.isNotBlank() && startTimeBackend.isNotBlank()) {
                        // Copied to a local so it can be smart-cast and checked once at click
                        // time.
                        val err = startTimeError
                        if (err != null) {
                            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                            return@Button
                        }

                        // This catch covers only failures of launch itself; an exception thrown
                        // inside submitAmenityReservation surfaces within the coroutine, not here.
                        try {
                            // The state values are read when the coroutine body starts, so edits
                            // made between the click and that moment are included.
                            scope.launch {
                                submitAmenityReservation(
                                    propertyUuid = propertyUuid,
                                    startDate = startDateState.value,
                                    context = context,
                                    nav = nav,
                                    user = user,
                                    amenityId = selectedAmenityId,
                                    startTime = startTimeBackend,
                                    remarks = remarks,
                                )
                            }

                        } catch (e: Exception) {
                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG)
                                .show()
                        }
                    } else {
                        // Shown when either the date or the backend time is blank.
                        Toast.makeText(
                            context,
                            "Please select date and time",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = isFormValid,
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Text("Submit", color = Color.White)
            }
        }
    }
}
