/*
 * Draws a vehicle registration form in Compose and hands its contents to `submitVehicle` when
 * Submit is clicked. Every input is bound to a state holder supplied by the caller, so typing
 * writes straight into the caller's state and the caller can read or clear it. The class itself
 * keeps only one value, `availSticker`, which is remembered inside `invoke`. The two image buttons
 * start the supplied result launchers and show a thumbnail once `imageUri` or `orcrUri` becomes
 * non-null. Submit works out an owner or tenant type from the user's role, then launches
 * `submitVehicle` in the supplied scope with all the state holders, so it can read the inputs and
 * change `submitBtnText` and `showRegisterDialog`.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberImagePainter
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.R
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Receives the form's values as `MutableState` holders owned by the caller rather than creating
 * its own, so the values outlive this object. Building a new instance on every recomposition loses
 * no input, as long as the same holders are passed in.
 */
internal class VehiclePageRegisterContent(
    private val theme: PropertyColors,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val orcrPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val make: MutableState<String>,
    private val model: MutableState<String>,
    private val year: MutableState<String>,
    private val plateNumber: MutableState<String>,
    private val remarks: MutableState<String>,
    private val imageUri: MutableState<Uri?>,
    private val orcrUri: MutableState<Uri?>,
    private val user: State<User?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val propertyUuid: String,
    private val nav: DestinationsNavigator,
    private val showRegisterDialog: MutableState<Boolean>,
    private val submitBtnText: MutableState<String>
) {
    /**
     * The `invoke` operator lets a caller draw the form by calling an instance like a function, as
     * in `VehiclePageRegisterContent(...)()`.
     */
    @Composable
    operator fun invoke() {
        // `remember` ties this value to its place in the composition, not to the class instance,
        // so it survives recomposition and starts at "1" the first time. No control in this form
        // changes it; it is only forwarded to `submitVehicle`.
        val availSticker = remember { mutableStateOf("1") }
        
        // The 12dp `spacedBy` puts a fixed gap between each child, so the later `Spacer` adds to
        // that gap rather than replacing it.
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title's colour follows `theme.primary`, like the field labels and borders below.
            Text(
                "Register Vehicle",
                color = theme.primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // Each keystroke overwrites `make` with the full field text. Nothing here trims or
            // validates it, and an empty string is kept as is. The field text colour is fixed at
            // black whatever the theme.
            OutlinedTextField(
                value = make.value,
                onValueChange = { make.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "Vehicle Make",
                        color = theme.primary
                    )
                },
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                    cursorColor = Color.DarkGray
                )
            )

            // Binds to `model` the same way as the make field, and also has no checks.
            OutlinedTextField(
                value = model.value,
                onValueChange = { model.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "Vehicle Model",
                        color = theme.primary
                    )
                },
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                    cursorColor = Color.DarkGray
                )
            )

            // The year is kept as a String and the field accepts any text. "abc" or "" is stored
            // unchanged, so any number conversion has to happen where the value is used.
            OutlinedTextField(
                value = year.value,
                onValueChange = { year.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "Manufactured Year",
                        color = theme.primary
                    )
                },
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                    cursorColor = Color.DarkGray
                )
            )

            // The plate number is stored exactly as typed, with no change of case or removal of
            // spaces.
            OutlinedTextField(
                value = plateNumber.value,
                onValueChange = { plateNumber.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "Plate Number",
                        color = theme.primary)
                },
                maxLines = 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                    cursorColor = Color.DarkGray
                )
            )

            // Unlike the other fields, this one has no `maxLines`, so remarks can wrap onto
            // several lines as the user types.
            OutlinedTextField(
                value = remarks.value,
                onValueChange = { remarks.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "Remarks",
                        color = theme.primary
                    )},
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedBorderColor = theme.primary,
                    unfocusedBorderColor = Color.Gray,
                    focusedPlaceholderColor = theme.primary,
                    unfocusedPlaceholderColor = Color.LightGray,
                    cursorColor = Color.DarkGray
                )
            )

            OutlinedButton(
                onClick = { imagePicker.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(
                    2.dp,
                    theme.primary
                )
            ) {
                // Reading `imageUri.value` during composition makes the button recompose when the
                // URI changes. For example, a null URI shows the add prompt, and any URI swaps it
                // for a 50dp thumbnail that Coil loads.
                if (imageUri.value != null) {
                    Image(
                        painter = rememberImagePainter(imageUri.value),
                        contentDescription = "Selected Image",
                        modifier = Modifier.size(50.dp)
                    )
                } else {
                    // With no image chosen yet, the button shows an icon and a label side by side,
                    // centred vertically.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(id = R.drawable.add_image),
                            contentDescription = "Add Image Icon",
                            modifier = Modifier.size(24.dp),
                            tint = theme.primary
                        )
                        // This 8dp spacer separates the icon from the label text.
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Add Vehicle Image")
                    }
                }
            }

            // Works like the vehicle image button but uses `orcrPicker` and `orcrUri`, so the two
            // pictures are chosen and stored separately.
            OutlinedButton(
                onClick = { orcrPicker.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(
                    2.dp,
                    theme.primary
                )
            ) {
                // A non-null `orcrUri` replaces the prompt with a 50dp thumbnail of the chosen
                // file.
                if (orcrUri.value != null) {
                    Image(
                        painter = rememberImagePainter(orcrUri.value),
                        contentDescription = "Selected ORCR",
                        modifier = Modifier.size(50.dp)
                    )
                } else {
                    // Uses the same `add_image` drawable as the vehicle button; only the content
                    // description and label tell the two apart.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            painter = painterResource(id = R.drawable.add_image),
                            contentDescription = "Add ORCR Icon",
                            modifier = Modifier.size(24.dp),
                            tint = theme.primary
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Add ORCR Image")
                    }
                }
            }

            // Together with the column's 12dp spacing, this makes a 20dp gap above the button row.
            Spacer(Modifier.height(8.dp))

            // Both buttons use `weight(1f)`, so they split the row width evenly.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel Button
                OutlinedButton(
                    onClick = { showRegisterDialog.value = false },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
                    border = BorderStroke(1.dp, theme.primary)
                ) {
                    // Cancel only sets `showRegisterDialog` to false. The field values and URIs
                    // stay in the caller's state, so reopening the form shows what was entered
                    // unless the caller clears it.
                    Text("Cancel")
                }

                // The type is decided at click time, not at composition, so a role that arrives
                // late is still used. A null user or a null `role_id` fails the "7" check and
                // gives "tenant". The button is disabled only while `submitBtnText` is exactly
                // "Submitting"; any other text, including "", leaves it enabled.
                Button(
                    onClick = {
                        // Users with role id "7" register as owner, all others as tenant
                        val type = if (user.value?.role_id == "7") "owner" else "tenant"
                        scope.launch {
                            // `submitVehicle` runs inside a coroutine in the scope the caller
                            // passed in, so its lifetime follows that scope. It receives the state
                            // holders themselves, not copies of their values, so any changes it
                            // makes show up in this form.
                            submitVehicle(
                                context,
                                type,
                                propertyUuid,
                                nav,
                                submitBtnText,
                                imageUri,
                                orcrUri,
                                user,
                                make,
                                model,
                                year,
                                plateNumber,
                                remarks,
                                availSticker,
                                showRegisterDialog
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = submitBtnText.value != "Submitting",
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // The label is always "Submit". `submitBtnText` only decides whether the
                    // button is enabled and is never shown as text.
                    Text("Submit")
                }
            }
        }
    }
}
