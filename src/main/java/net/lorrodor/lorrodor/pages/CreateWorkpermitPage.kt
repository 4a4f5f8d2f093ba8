package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Subcategory
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import net.lorrodor.lorrodor.utils.toPlainBody
import retrofit2.HttpException
import java.io.IOException

/**
 * Apply for a work permit: the deed of sale (owner) or contract (tenant) it is for, the work, the
 * contractor, the dates, and the drawings, lease, personnel IDs and timeline as files.
 */
@Composable
fun CreateWorkpermitPage(navigator: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    val user = authViewModel.user.collectAsState()
    val isOwner = user.value?.role_id == "7"

    val subcategories = remember { mutableStateOf<List<Subcategory>>(emptyList()) }
    val subcategoryId = remember { mutableStateOf<Int?>(null) }
    val subcategoryExpanded = remember { mutableStateOf(false) }
    // The uuid of the chosen deed of sale (owner) or lease contract (tenant), and the user's own, each by its name.
    val reference = remember { mutableStateOf("") }
    val references = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val referenceExpanded = remember { mutableStateOf(false) }
    val workCategory = remember { mutableStateOf("") }
    val representative = remember { mutableStateOf("") }
    val contactPerson = remember { mutableStateOf("") }
    val startDate = remember { mutableStateOf("") }
    val endDate = remember { mutableStateOf("") }
    val contractorName = remember { mutableStateOf("") }
    val contractorMobile = remember { mutableStateOf("") }
    val personnel = remember { mutableStateOf("") }
    val equipment = remember { mutableStateOf("") }
    val drawings = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val lease = remember { mutableStateOf<Uri?>(null) }
    val personnelIds = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val timeline = remember { mutableStateOf<Uri?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }

    val drawingsPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { drawings.value = it }
    val leasePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { lease.value = it }
    val personnelIdsPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { personnelIds.value = it }
    val timelinePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { timeline.value = it }

    LaunchedEffect(Unit) {
        try {
            subcategories.value = RetrofitInstance.subcategory(context).getSubCategory()
        } catch (e: HttpException) {
            errorMessage.value = "Could not load the types of work"
        } catch (e: IOException) {
            errorMessage.value = "Cannot reach the server"
        }
        try {
            references.value = if (isOwner) {
                RetrofitInstance.deedofsale(context).getDeedOfSale("owner", propertyUuid, user.value?.owner_uuid.orEmpty(), null)
                    .mapNotNull { deed -> deed.uuid?.let { it to deed.unit.unit } }
            } else {
                RetrofitInstance.contracts(context).getContracts("tenant", propertyUuid)
                    .map { it.uuid to "${it.unit.unit} (${it.start} – ${it.end})" }
            }
        } catch (e: HttpException) {
            errorMessage.value = if (isOwner) "Could not load your deeds of sale" else "Could not load your contracts"
        } catch (e: IOException) {
            errorMessage.value = "Cannot reach the server"
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigateUp() },
                title = "New Work Permit",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            DropdownField(
                label = if (isOwner) "Deed of Sale" else "Contract",
                selectedValue = references.value.firstOrNull { it.first == reference.value }?.second ?: "",
                expanded = referenceExpanded.value,
                onExpandedChange = { referenceExpanded.value = !referenceExpanded.value },
                options = references.value.map { it.second },
                onSelect = { name ->
                    reference.value = references.value.firstOrNull { it.second == name }?.first ?: ""
                    referenceExpanded.value = false
                },
                primaryColor = theme.primary
            )
            WorkpermitTextField("Work Category", workCategory, theme)
            DropdownField(
                label = "Type of Work",
                selectedValue = subcategories.value.firstOrNull { it.id == subcategoryId.value }?.subcategory ?: "",
                expanded = subcategoryExpanded.value,
                onExpandedChange = { subcategoryExpanded.value = !subcategoryExpanded.value },
                options = subcategories.value.map { it.subcategory },
                onSelect = { name ->
                    subcategoryId.value = subcategories.value.firstOrNull { it.subcategory == name }?.id
                    subcategoryExpanded.value = false
                },
                primaryColor = theme.primary
            )
            WorkpermitTextField("Authorized Representative", representative, theme)
            WorkpermitTextField("Contact Person", contactPerson, theme)
            Row(Modifier.fillMaxWidth()) {
                AmenityDatePicker("Start Date", startDate, theme.primary)
                AmenityDatePicker("End Date", endDate, theme.primary)
            }
            WorkpermitTextField("Contractor Name", contractorName, theme)
            WorkpermitTextField("Contractor Mobile Number", contractorMobile, theme, KeyboardType.Phone)
            WorkpermitTextField("Personnel", personnel, theme)
            WorkpermitTextField("Equipment", equipment, theme)

            AttachButton("Attach Drawings", drawings.value.size, theme) { drawingsPicker.launch("*/*") }
            AttachButton("Attach Lease", if (lease.value == null) 0 else 1, theme) { leasePicker.launch("*/*") }
            AttachButton("Attach Personnel IDs", personnelIds.value.size, theme) { personnelIdsPicker.launch("image/*") }
            AttachButton("Attach Timeline", if (timeline.value == null) 0 else 1, theme) { timelinePicker.launch("*/*") }

            errorMessage.value?.let { Text(it, color = Color.Red) }

            Button(
                onClick = {
                    scope.launch {
                        isSubmitting.value = true
                        try {
                            val text = { value: String -> value.toPlainBody() }
                            val permit = RetrofitInstance.workpermit(context).createWorkPermit(
                                type = if (isOwner) "owner" else "tenant",
                                property = propertyUuid,
                                deedOfSaleUuid = text(if (isOwner) reference.value else ""),
                                contractUuid = text(if (isOwner) "" else reference.value),
                                workCategory = text(workCategory.value),
                                authorizeRepresentative = text(representative.value),
                                contactPerson = text(contactPerson.value),
                                concernSubcategoryId = text(subcategoryId.value?.toString() ?: ""),
                                startDate = text(startDate.value),
                                endDate = text(endDate.value),
                                contractorName = text(contractorName.value),
                                contractorMobile = text(contractorMobile.value),
                                drawings = drawings.value.map { uriFilePart(context, "drawings[]", it) }.ifEmpty { null },
                                lease = lease.value?.let { uriFilePart(context, "lease", it) },
                                personnel = personnel.value.ifBlank { null }?.let(text),
                                personnelValidIds = personnelIds.value.map { uriFilePart(context, "personnel_valid_ids[]", it) }.ifEmpty { null },
                                equipment = equipment.value.ifBlank { null }?.let(text),
                                timeline = timeline.value?.let { uriFilePart(context, "timeline", it) }
                            )
                            // Navigation needs the main thread, whichever thread the request resumed on.
                            withContext(Dispatchers.Main) {
                                navigator.navigate(
                                    ActionSuccessPageDestination(
                                        title = "Submission Successful",
                                        message = "Your work permit ${permit.reference_no} has been submitted and is now under review.",
                                        propertyUuid = propertyUuid,
                                        returnDestination = "WorkPermitPage"
                                    )
                                )
                            }
                        } catch (e: HttpException) {
                            errorMessage.value = serverMessage(e) ?: "Could not submit the work permit"
                        } catch (e: IOException) {
                            errorMessage.value = "Cannot reach the server"
                        }
                        isSubmitting.value = false
                    }
                },
                enabled = !isSubmitting.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Text(if (isSubmitting.value) "Submitting" else "Submit", color = Color.White)
            }
        }
    }
}

@Composable
fun WorkpermitTextField(
    label: String,
    value: MutableState<String>,
    theme: PropertyColors,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label, color = theme.primary) },
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = Color.Black),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(10.dp),
        colors = outlinedColors(theme.primary)
    )
}

/** Opens a file picker; shows how many files are attached. */
@Composable
fun AttachButton(label: String, count: Int, theme: PropertyColors, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text(if (count == 0) label else "$label ($count attached)", color = theme.primary)
    }
}
