/*
 * Shows the violations issued to the user in one property and lets the user acknowledge them. Once
 * the user is known, an effect fetches the user's violations through loadList, keeping only those
 * whose property_uuid matches, and ListStates draws one ViolationCard per item. Each card owns its
 * remarks text and a sending flag. Acknowledging calls acknowledgeViolation, which replaces the
 * shared list with the server's filtered reply, so the acknowledged card recomposes from the
 * returned item.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.IOException
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.ViolationRequest
import net.lorrodor.lorrodor.dataclasses.ViolationResponse
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException

/**
 * The violations issued to the user in this property. The server lists all of the user's
 * violations, so the page keeps this property's; one not yet acknowledged can be, with remarks.
 */
@Composable
fun ViolationPage(navController: DestinationsNavigator, propertyUuid: String, authViewModel: AuthViewModel) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val backgroundColor = Color(0xFFF5F5F5)
    val user = authViewModel.user.collectAsState()

    val violations = remember { mutableStateOf<List<ViolationResponse>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f)) }

    LaunchedEffect(user.value, propertyUuid) {
        // The violations request takes no role, so the user is only waited for, not read.
        if (user.value == null) return@LaunchedEffect
        loadList(violations, isLoading, errorMessage, "Could not load your violations.", "Cannot reach the server.") {
            // The filter runs inside the load, so what reaches the list state is this property's
            // violations alone.
            RetrofitInstance.violations(context).getViolation().filter { it.property_uuid == propertyUuid }
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navController.navigate(HomePageDestination(propertyUuid)) },
                title = "Violations",
                onProfileClick = { navController.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = backgroundColor
    ) { innerPadding ->
        Box(
            Modifier
                .background(backgroundColor)
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // Cards are keyed by violation id.
            ListStates(isLoading.value, errorMessage.value, violations.value, "No violations", shimmerHighlight, { it.id }) { violation ->
                ViolationCard(violation, theme, context, propertyUuid, violations)
            }
        }
    }
}

/** One violation; while it is not acknowledged, a remarks field and the Acknowledge button. */
@Composable
fun ViolationCard(
    violation: ViolationResponse,
    theme: PropertyColors,
    context: Context,
    propertyUuid: String,
    violations: MutableState<List<ViolationResponse>>
) {
    val scope = rememberCoroutineScope()
    // Keyed on the violation id, so a card reused for another violation starts with empty remarks
    // and the sending flag cleared.
    val remarks = remember(violation.id) { mutableStateOf("") }
    val isSending = remember(violation.id) { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // type and unit are nested objects; their text fields, also named type and unit, are
            // what is shown.
            Text(violation.type.type, color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Ref. No: ${violation.reference_no}", color = Color.Gray)
            // The occurrence time falls back to the creation time when occured_at is null.
            Text("${violation.unit.unit} · ${DateTimeUtils.formatReadableDate(violation.occured_at ?: violation.created_at)}", color = Color.Gray)
            Text(violation.violation, color = Color.Black)
            violation.details?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Black) }
            // Only a flag of 1 counts as acknowledged; any other value shows the remarks field and
            // the button.
            if (violation.acknowledgement_flag == 1) {
                Text("Acknowledged", color = theme.primary, fontWeight = FontWeight.Bold)
                // Here remarks is non-null and is hidden when blank.
                violation.remarks.takeIf { it.isNotBlank() }?.let { Text("Remarks: $it", color = Color.Gray) }
            } else {
                OutlinedTextField(
                    value = remarks.value,
                    onValueChange = { remarks.value = it },
                    label = { Text("Remarks") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.Black,
                        unfocusedTextColor = Color.Black,
                        focusedBorderColor = theme.primary,
                        focusedLabelColor = theme.primary
                    )
                )
                Button(
                    onClick = {
                        scope.launch {
                            // Disables the button while the request runs, so one card cannot send
                            // twice at once.
                            isSending.value = true
                            // acknowledgeViolation handles HTTP and network failures itself, so
                            // the flag is reset after those as well as after success.
                            acknowledgeViolation(context, violation.id, remarks.value, propertyUuid, violations)
                            isSending.value = false
                        }
                    },
                    enabled = !isSending.value,
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
                ) {
                    Text("Acknowledge")
                }
            }
        }
    }
}

/** Marks the violation acknowledged with the remarks; the server answers with the user's violations. */
suspend fun acknowledgeViolation(
    context: Context,
    violationId: Int,
    remarks: String,
    propertyUuid: String,
    violations: MutableState<List<ViolationResponse>>
) {
    try {
        // The flag goes out as the string "1" while the card reads it back as the integer 1. The
        // reply holds all of the user's violations, so it is filtered again before replacing the
        // shared list.
        violations.value = RetrofitInstance.violations(context)
            .updateViolation(violationId, ViolationRequest(acknowledgement_flag = "1", remarks = remarks))
            .filter { it.property_uuid == propertyUuid }
        // Shown only after the list was replaced; a failure skips it and leaves the list as it
        // was.
        Toast.makeText(context, "Violation acknowledged", Toast.LENGTH_SHORT).show()
    } catch (e: HttpException) {
        // Both failure branches log the exception and leave the card's remarks in place for
        // another try.
        Log.e("ViolationPage", "Acknowledgement refused", e)
        Toast.makeText(context, "Could not acknowledge the violation", Toast.LENGTH_SHORT).show()
    } catch (e: IOException) {
        Log.e("ViolationPage", "Acknowledgement not sent", e)
        Toast.makeText(context, "Cannot reach the server", Toast.LENGTH_SHORT).show()
    }
}
