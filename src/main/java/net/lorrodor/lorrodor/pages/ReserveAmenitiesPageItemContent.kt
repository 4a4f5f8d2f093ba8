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
 * Renders the reservation form. All state is hoisted and passed in, so the caller owns it and it
 * outlives this object.
 */
private class ReserveAmenitiesPageItemContent(
    private val amenityOptions: SnapshotStateList<PropertyAmenityResponse>,
    private val theme: PropertyColors,
    private val context: Context,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val selectedAmenityId: MutableState<Int>,
    private val expandedAmenity: MutableState<Boolean>,
    private val startDateState: MutableState<String>,
    private val startTimeDisplay: MutableState<String>,
    private val startTimeBackend: MutableState<String>,
    private val startTimeError: MutableState<String?>,
    private val remarks: MutableState<String>
) {

    @Composable
    operator fun invoke(it: LazyItemScope) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(16.dp))

            // With no options loaded the dropdown is hidden and selectedAmenityId keeps whatever
            // value it already had.
            if (amenityOptions.isNotEmpty()) {
                // If selectedAmenityId matches no option, such as an initial id absent from the
                // list, the field shows an empty string.
                val selectedAmenityName =
                    amenityOptions.firstOrNull { it.amenity_id == selectedAmenityId.value }?.amenity?.amenity ?: ""

                AmenityDropdownField(
                    label = "Select Amenity",
                    value = selectedAmenityName,
                    expanded = expandedAmenity.value,
                    onToggle = { expandedAmenity.value = !expandedAmenity.value },
                    options = amenityOptions.map { it.amenity.amenity },
                    onSelect = { selected ->
                        amenityOptions.firstOrNull { it.amenity.amenity == selected }?.let { selectedAmenity ->
                            selectedAmenityId.value = selectedAmenity.amenity_id
                        }
                        expandedAmenity.value = false
                    },
                    accent = theme.primary
                )
            }

            Text("Schedule", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AmenityDatePicker("Select Start Date", startDateState, theme.primary)

                // Display and ISO values are written together, so the validated value and the
                // shown value cannot drift apart.
                TimeField(
                    "Select Start Time",
                    startTimeDisplay.value,
                    onChange = { disp, iso ->
                        startTimeDisplay.value = disp
                        startTimeBackend.value = iso
                    }
                )
            }

            // Show the start time error under the fields
            startTimeError.value?.let { err ->
                Spacer(Modifier.height(6.dp))
                Text(text = err, color = Color.Red, fontSize = 13.sp)
            }

            OutlinedTextField(
                value = remarks.value,
                onValueChange = { remarks.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Remarks", color = theme.primary) },
                textStyle = TextStyle(color = Color.Black),
                maxLines = 5,
                shape = RoundedCornerShape(10.dp),
                colors = outlinedColors(theme.primary)
            )

            Spacer(Modifier.height(12.dp))

            Button(
                onClick = {
                    if (startDateState.value.isBlank() || startTimeBackend.value.isBlank()) {
                        Toast.makeText(context, "Please select date and time", Toast.LENGTH_LONG)
                            .show()
                        // This returns from the onClick lambda only, so nothing is launched.
                        return@Button
                    }
                    // If an error is present, block save and show it
                    startTimeError.value?.let {
                        Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                        return@Button
                    }
                    try {
                        // The catch only covers starting the coroutine. Anything thrown inside
                        // saveReservation goes to the scope's own exception handling and is not
                        // caught here.
                        scope.launch {
                            saveReservation(
                                propertyUUID = propertyUuid,
                                startDateState = startDateState,
                                context = context,
                                nav = nav,
                                user = user,
                                selectedAmenityId = selectedAmenityId,
                                startTimeBackend = startTimeBackend,
                                remarks = remarks
                            )
                        }
                    } catch (e: Exception) {
                        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = startTimeError.value == null, // disabled while a start time error is shown
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
            }
        }
    }
}
