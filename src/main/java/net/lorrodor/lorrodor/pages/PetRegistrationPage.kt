/*
 * A form screen where a resident enters pet details, picks a pet photo and a certificate image,
 * then submits them through submitRegistration. On entry, and whenever propertyUuid changes, it
 * fetches the property's pet guidelines path and downloads the file into the cache.
 * PdfBitmapConverter turns that file into page bitmaps, which are shown in a full-screen overlay
 * above the form until the user dismisses it. All form, picker and overlay values live in
 * remembered Compose state, so any change recomposes the screen. The submit button text also acts
 * as a busy flag: the button is disabled while it reads "Submitting", and submitRegistration is
 * handed a setter for it.
 */
package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.PdfBitmapConverter
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.destinations.destinations.PetPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Renders the registration form for the property identified by propertyUuid. The same propertyUuid
 * keys the guidelines load and is passed to both top-bar destinations and to submitRegistration.
 */
@Composable
fun PetRegistrationPage(authViewModel: AuthViewModel, nav: DestinationsNavigator, propertyUuid: String) {

    // The context is captured once and reused by the guidelines effect (cache directory,
    // converter) and by the submit call.
    val context = LocalContext.current
    // The theme's primary color is used for every field's text cursor, border and label, for the
    // two picker buttons, the submit button and the overlay spinner.
    val theme = SubdomainColors.getTheme(context)
    // The user is collected as state, so the value passed to submitRegistration is the latest one
    // at the moment Submit is tapped.
    val user by authViewModel.user.collectAsState()

    // This scope is tied to the composition, so a submission coroutine started from the button is
    // cancelled if the page leaves composition.
    val scope = rememberCoroutineScope()

    // One color serves as both the Scaffold container and the Column background, so the scrolling
    // area matches the surrounding space.
    val backgroundColor = Color(0xFFF9F7FB)

    /* ================= PET ATTRIBUTE STATES ================= */
    var petName by remember { mutableStateOf("") }
    // Every text field starts empty, and nothing on this page validates or trims these strings
    // before they are passed on.
    var petBreed by remember { mutableStateOf("") }
    var petType by remember { mutableStateOf("") }
    var petSize by remember { mutableStateOf("") }
    var petWeight by remember { mutableStateOf("") }
    var petColor by remember { mutableStateOf("") }
    var petGender by remember { mutableStateOf("") }

    var petAmount by remember { mutableStateOf("") }

    /* ================= IMAGE/DOCUMENT URIS ================= */
    var petImageUri by remember { mutableStateOf<Uri?>(null) }
    // Both URIs stay null until a picker returns a result.
    var petCertUri by remember { mutableStateOf<Uri?>(null) }

    /* ================= LAUNCHERS ================= */
    val petImageLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { petImageUri = it }

    // Each picker callback assigns its result directly. GetContent delivers null when the picker
    // is cancelled, so cancelling clears a previously chosen image.
    val petCertLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { petCertUri = it }

    /* ================= GUIDANCE MODAL STATES ================= */
    var submitBtnText by remember { mutableStateOf("Submit") }
    // The overlay is visible from the first effect run until the user closes it, and its content
    // is chosen from the two states below.
    var showOverlay by remember { mutableStateOf(false) }
    // If overlayBitmaps is non-empty, the page images are shown. If not and overlayError is set,
    // the error card is shown. If both are empty, a spinner is shown while loading.
    var overlayBitmaps by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var overlayError by remember { mutableStateOf<String?>(null) }

    /* ================= TRIGGER GUIDANCE LOAD ON ENTRY ================= */
    LaunchedEffect(propertyUuid) {
        // The overlay is reset at the start of each run, so pages or an error left over from a
        // previous propertyUuid never show while the new load is in progress.
        showOverlay = true
        overlayBitmaps = emptyList()
        overlayError = null

        try {
            // The lookup runs on the IO dispatcher and yields a nullable path. A null or blank
            // result skips the download and shows "No guidelines found." instead.
            val guidelineUrl = withContext(Dispatchers.IO) {
                fetchPetGuidelines(context, propertyUuid)
            }

            if (!guidelineUrl.isNullOrBlank()) {
                // The cache file name is fixed, so each load overwrites the previous download
                // rather than adding a new file.
                val tempFile = File(context.cacheDir, "pet_guidelines_temp")
                // The returned path is relative to the server's storage folder. For example,
                // "pets/rules.pdf" becomes BASE_DOMAIN + "/storage/pets/rules.pdf".
                val fullUrl = RetrofitInstance.BASE_DOMAIN + "/storage/" + guidelineUrl
                withContext(Dispatchers.IO) { downloadGuidelineFile(fullUrl, tempFile) }

                // The downloaded file is read back through a file URI. This conversion is not
                // wrapped in withContext, so it runs in the effect's own context rather than on
                // IO.
                val uri = Uri.fromFile(tempFile)
                val converter = PdfBitmapConverter(context)
                val bitmaps = converter.uriToBitmaps(uri)

                // An empty bitmap list is turned into an exception, so it reaches the catch block
                // and shows the failure card instead of leaving the spinner running forever.
                if (bitmaps.isNotEmpty()) {
                    overlayBitmaps = bitmaps
                } else {
                    throw IOException("Failed to read PDF or Image")
                }
            } else {
                overlayError = "No guidelines found."
            }
        } catch (e: Exception) {
            // Any failure, whether in the lookup, the download or the conversion, is logged and
            // replaced with one generic message. The user never sees the underlying cause.
            Log.e("PET_GUIDELINES", "Error loading pet guidelines", e)
            overlayError = "Failed to load pet guidelines."
        }
    }

    // The top bar navigates forward to the pet page or the profile page. Both carry propertyUuid,
    // so the destination stays scoped to the same property.
    Scaffold(
        topBar = {

            net.lorrodor.lorrodor.components.TopBar(
                onBack = { nav.navigate(PetPageDestination(propertyUuid)) },
                title = "Pet Registration",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The Column applies the Scaffold's innerPadding first, then a 16dp margin, so the
            // form clears the top bar. Vertical scrolling keeps the lower buttons reachable on
            // small screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp)
                    .background(backgroundColor)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                /* ================= PET DETAIL FIELDS ================= */
                OutlinedTextField(
                    value = petName,
                    onValueChange = { petName = it },
                    maxLines = 1,
                    label = { Text("Pet Name") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                // Apart from the name field, which is limited to one line, these fields share
                // identical theme colors and differ only in the state they bind.
                OutlinedTextField(
                    value = petType,
                    onValueChange = { petType = it },
                    label = { Text("Pet Type") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petBreed,
                    onValueChange = { petBreed = it },
                    label = { Text("Pet Breed") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petSize,
                    onValueChange = { petSize = it },
                    label = { Text("Pet Size") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                // The number keyboard is only an input hint. The weight is still kept and
                // submitted as free text, with no parsing on this page.
                OutlinedTextField(
                    value = petWeight,
                    onValueChange = { petWeight = it },
                    label = { Text("Pet Weight") },
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Number
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petColor,
                    onValueChange = { petColor = it },
                    label = { Text("Pet Color") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                OutlinedTextField(
                    value = petGender,
                    onValueChange = { petGender = it },
                    label = { Text("Pet Gender") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        cursorColor = theme.primary,
                        focusedBorderColor = theme.primary,
                        unfocusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary,
                        unfocusedLabelColor = theme.primary
                    )
                )

                /* ================= IMAGE UPLOAD UI ================= */
                Button(
                    onClick = { petImageLauncher.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = theme.primary
                    ),
                    border = BorderStroke(
                        width = 2.dp,
                        color = theme.primary
                    )
                ) {
                    // The label composable receives the chosen photo URI, or null before any pick,
                    // so it can reflect whether an image has been selected.
                    ImageButtonLabel(petImageUri)
                }

                Button(
                    onClick = { petCertLauncher.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = theme.primary
                    ),
                    border = BorderStroke(
                        width = 2.dp,
                        color = theme.primary
                    )
                ) {
                    CertButtonLabel(petCertUri)
                }

                /* ================= NETWORK SUBMISSION TRIGGER ================= */
                Button(
                    onClick = {
                        scope.launch {
                            // Each field's current value is read when the button is tapped and
                            // passed as a snapshot, so later edits do not affect a submission
                            // already in flight. The lambda lets submitRegistration change the
                            // button text, which also toggles the button's enabled state.
                            submitRegistration(
                                context = context,
                                propertyUuid = propertyUuid,
                                nav = nav,
                                submitBtnText = { submitBtnText = it },
                                user = user,
                                petImageUri = petImageUri,
                                petCertUri = petCertUri,
                                petName = petName,
                                petType = petType,
                                petBreed = petBreed,
                                petSize = petSize,
                                petWeight = petWeight,
                                petColor = petColor,
                                petGender = petGender,
                                petAmount = petAmount
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = submitBtnText != "Submitting",
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.primary,
                        contentColor = Color.White
                    )
                ) {
                    // The button is disabled only while the text is exactly "Submitting". Any
                    // other value, including one set after a failure, re-enables it.
                    SubmitButtonLabel(submitBtnText)
                }
            }

            /* ================= GUIDELINES OVERLAY RENDERER ================= */
            if (showOverlay) {
                // The overlay is the second child of the same Box, so it is drawn above the form
                // and covers it. The background is black with 0xBF alpha, about 75 percent
                // opacity.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xBF000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // Bitmaps are checked first, so a successful load always wins over an error
                    // value.
                    if (overlayBitmaps.isNotEmpty()) {
                        Card(
                            modifier = Modifier.fillMaxWidth(0.9f).wrapContentHeight(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                        ) {
                            // Dismissing only hides the overlay. The effect does not run again
                            // until propertyUuid changes, so the guidelines are not reloaded on
                            // later recompositions.
                            OverlayContent(theme, overlayBitmaps) { showOverlay = false }
                        }
                    } else if (overlayError != null) {
                        // The error card is narrower than the guidelines card because it holds
                        // only a short message and a dismiss action.
                        Card(
                            modifier = Modifier.fillMaxWidth(0.8f).wrapContentHeight(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                        ) {
                            // The error text comes from state set in the load effect, either "No
                            // guidelines found." or the generic failure message.
                            OverlayErrorContent(theme, overlayError) { showOverlay = false }
                        }
                    } else {
                        // The spinner shows whenever the overlay is visible with no pages and no
                        // error, which is the state right after the effect resets them.
                        androidx.compose.material3.CircularProgressIndicator(
                            modifier = Modifier.size(64.dp),
                            color = theme.primary
                        )
                    }
                }
            }
        }
    }
}
