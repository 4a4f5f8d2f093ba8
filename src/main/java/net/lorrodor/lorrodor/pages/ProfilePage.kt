/*
 * Shows and edits the signed-in user's profile for one property, and sends changes back through
 * AuthViewModel.updateUser. ProfilePage collects the view model's user state, copies four of its
 * fields into local text state, and passes that state to ProfileTextField, which accepts input
 * only while told it is editable. The page takes one of two paths based on is_info_confirmed. A
 * user whose value is not 1 gets fields that are always editable, a terms checkbox, and Save and
 * Submit buttons that both go on to Home. A user whose value is 1 gets an Edit/Save toggle and
 * Logout.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.popUpTo
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.UpdateUserRequest
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.LoginPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PropertyPageDestination
import net.lorrodor.lorrodor.sharedprefs.SubdomainPrefs
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * propertyUuid is not used to load anything here; it is only carried back into HomePageDestination
 * so Home reopens for the same property after Back, Save or Submit.
 */
@Composable
fun ProfilePage(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    // The primary and secondary colours for buttons, the checkbox and the link come from this
    // per-subdomain theme, which is read from the Context on every recomposition.
    val theme = SubdomainColors.getTheme(context)
    val coroutineScope = rememberCoroutineScope()
    // Collecting the view model's state means any new user value recomposes the page and also
    // restarts the LaunchedEffect below, so both the branch choice and the field contents follow
    // the latest user.
    val user by authViewModel.user.collectAsState()

    // These four strings are the editable copies that the text fields show and change; the update
    // requests read them, not the user object, for name, email, mobile_number and username.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }

    var mobile by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }

    // This flag only matters on the confirmed path, where it switches the fields and the button
    // between Edit and Save; on the unconfirmed path the fields are editable whatever it holds.
    var isEditing by remember { mutableStateOf(false) }

    // Keyed on user, so it runs on first composition and again each time a different user value
    // arrives. Any text typed but not saved is then overwritten. Null user fields become empty
    // strings, and a null user leaves the current text as it is.
    LaunchedEffect(user) {
        user?.let {
            name = it.name ?: ""
            email = it.email ?: ""
            mobile = it.mobile_number ?: ""
            username = it.username ?: ""
        }

    }

    // With contentWindowInsets set to zero, the Scaffold adds no system-bar insets to the content
    // padding, so paddings only leaves room for the top bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopBar(
                onProfileClick = {},
                onBack = {
                    navigator.navigate(HomePageDestination(propertyUuid))


                },
                title = "Profile"

            )
        },
        contentWindowInsets = WindowInsets(0.dp),
        content = { paddings ->
            Column(
                modifier = Modifier
                    .padding(paddings)
                    .fillMaxSize()
                    .background(Color(0xFFF5F5F5)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The inner white card fills the grey outer column minus 16dp padding. Because of
                // the padding order, the rounded white background is drawn inside that padding.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(20.dp))

                    // Clipping to a circle before the background gives a round, lightly tinted
                    // 120dp frame, with the 80dp picture centred in it.
                    Box(
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape)
                            .background(Color.LightGray.copy(alpha = 0.3f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The stored subdomain is lower-cased before matching, so "IRPMI" and
                        // "irpmi" both choose the irpmi drawable. A missing subdomain gives null
                        // and falls to the else branch with the default profile image.
                        val subdomain = SubdomainPrefs.getSubdomain(context)?.lowercase()
                        val imageRes = when (subdomain) {
                            "irpmi" -> net.lorrodor.lorrodor.R.drawable.irpmi_outlined_profile
                            "smarthaus" -> net.lorrodor.lorrodor.R.drawable.property_selection
                            else -> net.lorrodor.lorrodor.R.drawable.profile
                        }
                        Image(
                            painter = painterResource(id = imageRes),
                            contentDescription = "Profile Picture",
                            modifier = Modifier.size(80.dp),
                            contentScale = ContentScale.Crop
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Column(
                        modifier = Modifier.padding(horizontal = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // An unconfirmed user corrects the fields before Save or Submit; a
                        // confirmed one edits them after pressing Edit.
                        val fieldsEditable = isEditing || user?.is_info_confirmed != 1
                        // All four fields share the same editable flag. When user is still null,
                        // is_info_confirmed reads as null, which is not 1, so the fields start out
                        // editable.
                        ProfileTextField("Name", name, isEditing = fieldsEditable) {
                            name = it
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        ProfileTextField("Email", email, isEditing = fieldsEditable) {
                            email = it
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        ProfileTextField("Mobile Number", mobile, isEditing = fieldsEditable) {
                            mobile = it
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        ProfileTextField("Username", username, isEditing = fieldsEditable) {
                            username = it
                        }

                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Unconfirmed users must accept the terms before saving or submitting
                    if (user?.is_info_confirmed != 1) {
                        // These two states are remembered inside the unconfirmed branch. If the
                        // user becomes confirmed, the branch leaves composition, the states are
                        // discarded, and the checkbox would start unchecked again if the branch
                        // came back.
                        var isTermsChecked by remember { mutableStateOf(false) }
                        var showTermsDialog by remember { mutableStateOf(false) }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checked state here is the only thing that enables Save and
                            // Submit on this path; ticking it sends nothing to the server.
                            Checkbox(
                                checked = isTermsChecked,
                                onCheckedChange = { isTermsChecked = it },
                                colors = CheckboxDefaults.colors(
                                    checkedColor = theme.primary,
                                    uncheckedColor = theme.primary.copy(alpha = 0.6f),
                                    checkmarkColor = Color.White
                                )
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Row(
                                modifier = Modifier,
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(text = "I agree to the ", color = Color.DarkGray)
                                Text(
                                    text = "Terms and Conditions",
                                    modifier = Modifier.clickable { showTermsDialog = true },
                                    color = theme.primary,
                                    fontWeight = FontWeight.SemiBold,
                                    textDecoration = TextDecoration.Underline
                                )
                            }
                            // The dialog closes either through OK or by dismissing it, and both
                            // paths only clear showTermsDialog; neither one changes
                            // isTermsChecked.
                            if (showTermsDialog) {
                                AlertDialog(
                                    onDismissRequest = { showTermsDialog = false },
                                    confirmButton = {
                                        Button(
                                            onClick = { showTermsDialog = false },
                                            colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                                        ) {
                                            Text("OK")
                                        }
                                    },
                                    title = {
                                        Text("Terms and Conditions")
                                    },
                                    text = {
                                        Text("By continuing, you confirm that the information above is correct.")
                                    },

                                    containerColor = Color.White,

                                )
                            }
                        }

                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically

                        ) {
                            // Save sends the edited fields but keeps the user's current
                            // is_info_confirmed, so the user stays on this unconfirmed path.
                            // Submit differs only in sending 1.
                            Button(
                                onClick = {
                                    coroutineScope.launch {
                                        // The user is read from the state flow when the coroutine
                                        // runs, not from the value captured at composition. If it
                                        // is null, the coroutine ends without any request, but the
                                        // navigation below still happens.
                                        val currentUser = authViewModel.user.value ?: return@launch
                                        // Fields the page cannot edit are copied from the current
                                        // user; password, role and preferred_payment_method turn
                                        // null into empty strings, while bank_name and deposit_day
                                        // pass through as they are. active is always sent as 1.
                                        authViewModel.updateUser(
                                            currentUser.uuid ?: "",
                                            UpdateUserRequest(
                                                name = name,
                                                email = email,
                                                mobile_number = mobile,
                                                username = username,
                                                password = currentUser.password.orEmpty(),
                                                role = currentUser.role.orEmpty(),
                                                preferred_payment_method = currentUser.preferred_payment_method.orEmpty(),
                                                bank_name = currentUser.bank_name,
                                                deposit_day = currentUser.deposit_day,
                                                active = 1,
                                                is_info_confirmed = currentUser.is_info_confirmed
                                            )
                                        )

                                    }
                                    navigator.navigate(HomePageDestination(propertyUuid))

                                },
                                modifier = Modifier
                                    .width(150.dp)
                                    .height(50.dp),
                                enabled = isTermsChecked,
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = theme.primary,
                                    contentColor = Color.White
                                )
                            ) {
                                Text("Save")
                            }

                            // Submit is the only button that sends is_info_confirmed = 1. Once the
                            // user state reflects that, this page switches to the confirmed
                            // Edit/Save and Logout layout.
                            Button(
                                onClick = {
                                    coroutineScope.launch {
                                        val currentUser = authViewModel.user.value ?: return@launch
                                        authViewModel.updateUser(
                                            currentUser.uuid ?: "",
                                            UpdateUserRequest(
                                                name = name,
                                                email = email,
                                                mobile_number = mobile,
                                                username = username,
                                                password = currentUser.password.orEmpty(),
                                                role = currentUser.role.orEmpty(),
                                                preferred_payment_method = currentUser.preferred_payment_method.orEmpty(),
                                                bank_name = currentUser.bank_name,
                                                deposit_day = currentUser.deposit_day,
                                                active = 1,
                                                is_info_confirmed = 1
                                            )
                                        )
                                    }
                                    navigator.navigate(HomePageDestination(propertyUuid))

                                },
                                modifier = Modifier
                                    .width(150.dp)
                                    .height(50.dp),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = theme.primary,
                                    contentColor = Color.White
                                ),
                                enabled = isTermsChecked
                            ) {
                                Text("Submit")
                            }
                        }
                    } else {
                        // One button works as a two-step toggle. The first tap only sets
                        // isEditing, which unlocks the fields; the next tap sends the update and
                        // stays on this page instead of navigating.
                        Button(
                            onClick = {
                                if (isEditing) {
                                    coroutineScope.launch {
                                        // If there is no current user, the coroutine returns
                                        // before clearing isEditing, so the fields stay unlocked
                                        // and the button keeps reading Save.
                                        val currentUser = authViewModel.user.value ?: return@launch
                                        authViewModel.updateUser(
                                            currentUser.uuid ?: "",
                                            UpdateUserRequest(
                                                name = name,
                                                email = email,
                                                mobile_number = mobile,
                                                username = username,
                                                password = currentUser.password.orEmpty(),
                                                role = currentUser.role.orEmpty(),
                                                preferred_payment_method = currentUser.preferred_payment_method.orEmpty(),
                                                bank_name = currentUser.bank_name,
                                                deposit_day = currentUser.deposit_day,
                                                active = 1,
                                                is_info_confirmed = currentUser.is_info_confirmed
                                            )
                                        )
                                        // The flag is cleared inside the coroutine after the
                                        // updateUser call returns, so the fields stay editable
                                        // until that point.
                                        isEditing = false
                                    }
                                } else {
                                    isEditing = true
                                }
                            },
                            modifier = Modifier
                                .width(150.dp)
                                .height(50.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary,
                                contentColor = Color.White
                            )
                        ) {
                            // The label follows isEditing, so it reads Save exactly when the next
                            // tap will send an update.
                            Text(if (isEditing) "Save" else "Edit")
                        }

                        Spacer(modifier = Modifier.height(40.dp))

                        // Logout is shown only on the confirmed path; an unconfirmed user has no
                        // sign-out button on this page.
                        Button(
                            onClick = {
                                authViewModel.signOut()
                                navigator.navigate(LoginPageDestination) {
                                    // Pops the property choice and everything above it, every
                                    // Home and this page included, so pressing back from Login
                                    // does not return to the signed-in screens.
                                    popUpTo(PropertyPageDestination) { inclusive = true }
                                }

                            },
                            modifier = Modifier
                                .width(150.dp)
                                .height(50.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.secondary,
                                contentColor = Color.White
                            )
                        ) {
                            Text("Logout")
                        }

                    }

                    Spacer(modifier = Modifier.height(40.dp))

                }

            }
        }

    )
}

/**
 * A labelled single-line field for the profile form. Text changes are passed to the caller only
 * while isEditing is true, and the caller owns the stored value.
 */
@Composable
fun ProfileTextField(
    label: String,
    value: String,
    isEditing: Boolean,
    onValueChange: (String) -> Unit
) {
    // The theme is read here as well as in ProfilePage, so the disabled background tint follows
    // the same subdomain colours as the page's buttons.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The field is disabled and its change callback is guarded when isEditing is false.
        // Disabled text is set to black and the container gets a 10% primary tint, so read-only
        // values stay readable and look different from editable ones.
        OutlinedTextField(
            value = value,
            onValueChange = { if (isEditing) onValueChange(it) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = isEditing,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Color.Black,
                disabledContainerColor = theme.primary.copy(alpha = 0.1f)
            )
        )
    }
}
