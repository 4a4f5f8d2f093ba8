/*
 * Shows a property's bills for the signed-in user, lets them select several, and sends one payment
 * request covering the selection. BillsPage fetches the list once authentication is true, filters
 * it by the tab state and keeps selected bill ids in a snapshot list. That list drives the top bar
 * title, the bottom bar total and the summary sheet. Opening the sheet composes
 * SelectedBillsSummary, which loads the payment modes, collects mode-specific fields and proof
 * images, and hands its state holders to submitPayment. submitPayment checks those holders first,
 * then builds multipart parts in a coroutine and navigates to the success page only on an HTTP
 * success.
 */
package net.lorrodor.lorrodor.pages

import android.app.DatePickerDialog
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.BillCard
import net.lorrodor.lorrodor.components.PaymentRequestBottomBar
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.BillResponse
import net.lorrodor.lorrodor.dataclasses.ModeOfPaymentResponse
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.toPlainBody
import net.lorrodor.lorrodor.utils.billsToParts
import net.lorrodor.lorrodor.utils.proofToParts
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Turns epoch milliseconds into the hyphen-joined year, month and day string sent as the deposit
 * date, using the device's default time zone and locale.
 */
private fun formatApiDate(timestamp: Long): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return sdf.format(Date(timestamp))
}


/**
 * Navigation destination that owns the page state: the bill list, filter, selection and sheet
 * visibility live in remembered state, so they survive recomposition but start fresh each time the
 * page is entered.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Destination
@Composable
fun BillsPage(
    nav: DestinationsNavigator,
    authViewModel: AuthViewModel,
    propertyUuid: String
) {
    val user by authViewModel.user.collectAsState()
    val context = LocalContext.current
    val isAuthed by authViewModel.isAuthenticated.collectAsState()
    val theme = SubdomainColors.getTheme(context)
    val bgColor = Color(0xFFF5F5F5)

    val bills = remember { mutableStateOf<List<BillResponse>>(emptyList()) }
    // Role id "7" maps to owner, and every other id maps to tenant, including a null user that has
    // not loaded yet. This string is both the role argument for getBills and the user type sent
    // with the payment.
    val role = if (user?.role_id == "7") "owner" else "tenant"
    // Picks the uuid that matches the role above, so an owner pays with owner_uuid and anyone else
    // with tenant_uuid. It stays null until the user is loaded.
    val recipienuUuid = if (user?.role_id == "7") {
        user?.owner_uuid
    }else{
        user?.tenant_uuid
    }

    // FILTER STATE
    val filterStatus = remember { mutableStateOf("ALL") }

    // SELECTED BILLS STATE
    val selectedBills = remember { mutableStateListOf<String>() }

    // FETCH BILLS
    LaunchedEffect(isAuthed) {
        // Keyed on isAuthed, so the effect reruns whenever authentication changes. Only a true
        // value fetches, and a failure is logged while the previous list stays on screen.
        if (isAuthed == true) {
            try {
                val billsApi = RetrofitInstance.bills(context)
                bills.value = billsApi.getBills(role, propertyUuid)
                Log.d("Bills", bills.value.toString())
            } catch (e: Exception) {
                Log.e("Bills", "Error fetching bills", e)
            }
        }
    }

    // FILTERED BILLS
    val filteredBills = bills.value.filter { bill ->
        when (filterStatus.value) {
            "PAID" -> bill.status == "paid"
            "UNPAID" -> bill.status == "unpaid"
            else -> true
        }
    }

    // Selection is stored as string ids and resolved against the full bill list, not
    // filteredBills, so bills picked under one tab stay selected and counted after switching tabs.
    // derivedStateOf recomputes when either the list or the selection changes.
    val selectedBillItems by remember {
        derivedStateOf {
            bills.value.filter { selectedBills.contains(it.id.toString()) }
        }
    }

    // Sums the amounts of the resolved selection. For example, picks of 1500.0 and 250.5 give
    // 1750.5, which the summary shows as ₱ 1750.50.
    val totalAmount by remember {
        derivedStateOf {
            selectedBillItems.sumOf { it.bill }
        }
    }

    val sheetState = rememberModalBottomSheetState()

    // Controls both whether the sheet is composed and whether the bottom bar is hidden. The
    // sheet's dismiss callback resets it, which brings the bottom bar back.
    var showSummary = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    if(selectedBills.isNotEmpty()){
                        // Back first leaves selection mode by emptying the selection. Only a press
                        // with nothing selected navigates to this property's home page.
                        selectedBills.clear()
                    }else{
                        nav.navigate(HomePageDestination(propertyUuid))
                    }
                          },
                title = if (selectedBills.isNotEmpty()) "${selectedBills.size} Selected" else "Bills",
                onProfileClick = { nav.navigate(
                    ProfilePageDestination(
                        propertyUuid = propertyUuid
                    )
                ) }
            )
        },
        bottomBar = {
            if (selectedBills.isNotEmpty() && !showSummary.value) {
                // Shown only while something is selected and the sheet is closed. The tap sets
                // showSummary so the sheet gets composed, then animates it open in a coroutine.
                PaymentRequestBottomBar(
                    selectedCount = selectedBills.size,
                    totalAmount = totalAmount,
                    onClick = {
                        showSummary.value = true
                        coroutineScope.launch { sheetState.show() }
                    }
                )
            }
        },
        containerColor = bgColor
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // FILTER TABS
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.primary.copy(0.2f), RoundedCornerShape(100.dp))
                    .padding(6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Each tab writes its label into filterStatus. The filter above maps PAID and
                // UNPAID to the lowercase status values and treats any other label as show all.
                listOf("ALL", "PAID", "UNPAID").forEach { status ->
                    val selected = filterStatus.value == status

                    Button(
                        onClick = { filterStatus.value = status },
                        shape = RoundedCornerShape(50.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (selected) theme.primary else Color.Transparent,
                            contentColor = if (selected) Color.White else Color.Black
                        )
                    ) {
                        Text(text = status)
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The empty message reflects the current tab, so an UNPAID tab over a list of only
            // paid bills shows it even though bills were loaded.
            if (filteredBills.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No Bills Found", color = Color.Gray)
                }
            } else {
                filteredBills.forEach { bill ->

                    val id = bill.id.toString()
                    val isSelected = selectedBills.contains(id)

                    // A long press starts or extends the selection. A plain tap toggles a bill
                    // only once something is already selected, so with nothing selected a tap does
                    // nothing here.
                    BillCard(
                        bill = bill,
                        isSelected = isSelected,
                        onClick = {
                            if (selectedBills.isNotEmpty()) {
                                if (isSelected) selectedBills.remove(id)
                                else selectedBills.add(id)
                            }
                        },
                        onLongClick = {
                            if (!isSelected) selectedBills.add(id)
                        }
                    )

                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }

    // The sheet sits outside the Scaffold, and its content leaves composition when closed. As a
    // result, the summary's form fields and fetched modes are rebuilt on every opening.
    if (showSummary.value) {
        ModalBottomSheet(
            onDismissRequest = { showSummary.value = false },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
        ) {
            SelectedBillsSummary(
                bills = selectedBillItems,
                totalAmount = totalAmount,
                nav = nav,
                propertyUuid = propertyUuid,
                userType = role,
                recipientUuid = recipienuUuid
            )
        }
    }
}

/**
 * Summary and payment form for the chosen bills. All form values are local state passed as holders
 * to submitPayment, which reads them at the moment of the tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectedBillsSummary(
    bills: List<BillResponse>,
    totalAmount: Double,
    nav: DestinationsNavigator,
    propertyUuid: String,
    userType: String?,
    recipientUuid: String?
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val theme = SubdomainColors.getTheme(context)

    val modes = remember { mutableStateOf<List<ModeOfPaymentResponse>>(emptyList()) }
    val selectedMode = remember { mutableStateOf<ModeOfPaymentResponse?>(null) }

    // Picked date in epoch milliseconds. It is null until a date is chosen, and while it is null
    // the button label falls back to its prompt.
    val paymentDate = remember { mutableStateOf<Long?>(null) }
    // Deposit date in epoch milliseconds. submitPayment requires it for mode id 1 and formats it
    // with formatApiDate whenever it is set.
    val depositDate = remember { mutableStateOf<Long?>(null) }
    val checkReferenceNo = remember { mutableStateOf("") }
    val bankName = remember { mutableStateOf("") }
    // Proof images shared by every mode's upload button. submitPayment refuses to send while this
    // list is empty.
    val proofUris = remember { mutableStateOf<List<Uri>>(emptyList()) }

    val expanded = remember { mutableStateOf(false) }
    // Set true while the request coroutine runs and reset in its finally block, which disables the
    // submit button in between.
    val isSubmitting = remember { mutableStateOf(false) }

    // Runs once each time the sheet is composed. On failure the list stays empty, so the dropdown
    // has no items.
    LaunchedEffect(Unit) {
        try {
            val modeApi = RetrofitInstance.modeOfPayment(context)
            modes.value = modeApi.getModeOfPayment()
        } catch (e: Exception) {
            Log.e("ModeOfPayment", "Error fetching modes", e)
        }
    }

    // Multi-select picker whose result replaces the earlier list rather than adding to it. Picking
    // again therefore discards previous proofs, and a cancelled pick leaves the list empty.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        proofUris.value = uris
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
    ) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text("Selection", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))

        bills.forEach { bill ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // particular is untyped here. The name is used only when particular is a map
                // holding a string under "particular"; otherwise the row shows "Bill".
                val particularName =
                    (bill.particular as? Map<*, *>)?.get("particular") as? String

                Text(particularName ?: "Bill")
                Text("₱ ${bill.bill}", fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        Divider(modifier = Modifier.padding(vertical = 12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Total", fontWeight = FontWeight.Bold)
            // The total is formatted to two decimals in the default locale, while each row above
            // prints the raw Double amount.
            Text(
                String.format("₱ %.2f", totalAmount),
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = { expanded.value = !expanded.value }
        ) {
            // Read-only field that anchors the dropdown. menuAnchor ties the menu's position and
            // its open toggle to this field.
            OutlinedTextField(
                value = selectedMode.value?.mode_of_payment ?: "",
                onValueChange = {},
                readOnly = true,
                label = { Text("Mode of Payment") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                modifier = Modifier.menuAnchor().fillMaxWidth()
            )

            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                modes.value.forEach { mode ->
                    DropdownMenuItem(
                        text = { Text(mode.mode_of_payment) },
                        onClick = {
                            selectedMode.value = mode
                            expanded.value = false
                        }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Calendar starts at the current moment, so the picker opens on today and cal.set keeps
        // the current time of day. The picker's month is zero-based like Calendar's, so the values
        // pass straight through.
        OutlinedButton(
            onClick = {
                val cal = Calendar.getInstance()
                DatePickerDialog(context,
                    { _, y, m, d ->
                        cal.set(y, m, d)
                        paymentDate.value = cal.timeInMillis
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show()
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = theme.primary
            ),
            border = BorderStroke(2.dp, theme.primary)
        ) {
            Text(paymentDate.value?.let { "Payment Date: ${formatDisplayDate(it)}" }
                ?: "Select Payment Date")
        }

        // Matches the mode by name, ignoring case. A null mode does not match, so this section
        // stays hidden until a mode is chosen.
        if (selectedMode.value?.mode_of_payment.equals("Bank Deposit", true)) {

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                value = bankName.value,
                onValueChange = { bankName.value = it },
                label = { Text("Bank Name") },
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = {
                    val cal = Calendar.getInstance()
                    DatePickerDialog(context,
                        { _, y, m, d ->
                            cal.set(y, m, d)
                            depositDate.value = cal.timeInMillis
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary
                ),
                border = BorderStroke(2.dp, theme.primary)
            ) {
                Text(depositDate.value?.let { "Deposit Date: ${formatDisplayDate(it)}" }
                    ?: "Select Deposit Date")
            }

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = { launcher.launch("image/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = theme.primary
                ),
                border = BorderStroke(2.dp, theme.primary)
            ) {
                Text(
                    if (proofUris.value.isNotEmpty()) "Proof Selected ✓"
                    else "Upload Proof of Payment"
                )
            }
        }

        // Modes with id 3 or 4 ask for a check reference, which submitPayment also requires for
        // those ids. Their upload button shows how many images were picked.
        if (selectedMode.value?.id == 3 || selectedMode.value?.id == 4) {

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                value = checkReferenceNo.value,
                onValueChange = { checkReferenceNo.value = it },
                label = { Text("Check Reference No.") },
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = { launcher.launch("image/*") },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    if (proofUris.value.isNotEmpty())
                        "${proofUris.value.size} Proof(s) Selected ✓"
                    else
                        "Upload Check Image"
                )
            }
        }

        // Every mode needs a proof, so any other mode (cash, for one) gets the upload on its own.
        val isBankDeposit = selectedMode.value?.mode_of_payment.equals("Bank Deposit", true)
        // The condition negates both branches above, so this button appears only when a mode is
        // chosen and neither of those sections is showing.
        if (selectedMode.value != null && !isBankDeposit && selectedMode.value?.id != 3 && selectedMode.value?.id != 4) {

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = { launcher.launch("image/*") },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(if (proofUris.value.isNotEmpty()) "Proof Selected ✓" else "Upload Proof of Payment")
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // submitPayment runs its checks on the main thread and returns at the first failure, which
        // is only logged. In that case isSubmitting never changes and the button stays enabled.
        Button(
            onClick = {
                submitPayment(
                    scope, selectedMode, proofUris, bankName, depositDate,
                    checkReferenceNo, context,
                    recipientUuid, userType, bills, propertyUuid, nav, isSubmitting
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = theme.primary,
                contentColor = Color.White
            )
        ) {
            Text(if (isSubmitting.value) "Submitting..." else "Submit Payment")
        }
    }
    }
}

/* ---------------- DATE FORMAT FUNCTIONS ---------------- */

private fun formatDisplayDate(timestamp: Long): String {
    // Display format with an abbreviated month name that depends on the locale, used only in the
    // date button labels.
    val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    return sdf.format(Date(timestamp))
}

/**
 * Checks the form holders in a fixed order: mode, then proof, then mode-specific fields. It
 * launches the upload only after all checks pass, and every early return happens before
 * isSubmitting is touched.
 */
private fun submitPayment(
    scope: CoroutineScope,
    selectedMode: MutableState<ModeOfPaymentResponse?>,
    proofUris: MutableState<List<Uri>>,
    bankName: MutableState<String>,
    depositDate: MutableState<Long?>,
    checkReferenceNo: MutableState<String>,
    context: Context,
    recipientUuid: String?,
    userType: String?,
    bills: List<BillResponse>,
    propertyUuid: String,
    nav: DestinationsNavigator,
    isSubmitting: MutableState<Boolean>
) {

    if (selectedMode.value == null) {
        Log.e("Payment", "Mode of payment required")
        return
    }

    if (proofUris.value.isEmpty()) {
        Log.e("Payment", "At least one proof is required")
        return
    }

    // Mode id 1 needs a non-blank bank name and a deposit date, and ids 3 and 4 need a check
    // reference. Other ids need only the two checks above.
    if (selectedMode.value!!.id == 1) {
        if (bankName.value.isBlank() || depositDate.value == null) {
            Log.e("Payment", "Bank name and deposit date required")
            return
        }
    }

    if (selectedMode.value!!.id == 3 || selectedMode.value!!.id == 4) {
        if (checkReferenceNo.value.isBlank()) {
            Log.e("Payment", "Check reference number required")
            return
        }
    }

    // The request runs in the sheet's remembered coroutine scope, so it is cancelled if the sheet
    // leaves composition before it finishes.
    scope.launch {

        isSubmitting.value = true

        try {
            val paymentApi =
                RetrofitInstance.paymentRequest(context)

            // Each proof URI is converted to a file, in pick order, before any part is built. A
            // failure here lands in the catch below, and nothing is sent.
            val proofFiles = proofUris.value.map {
                uriToFile(context, it)
            }

            val recipientUuidPart =
                recipientUuid?.toPlainBody()

            val userTypePart =
                userType?.toPlainBody()

            val modePart =
                selectedMode.value!!.id.toPlainBody()

            // A blank optional field becomes a null part rather than an empty string, so Retrofit
            // leaves it out of the multipart body.
            val bankNamePart =
                bankName.value.takeIf { it.isNotBlank() }
                    ?.toPlainBody()

            // Sent whenever a deposit date was picked, even if the current mode no longer shows
            // the bank fields.
            val depositDatePart =
                depositDate.value?.let {
                    formatApiDate(it).toPlainBody()
                }

            val checkRefPart =
                checkReferenceNo.value.takeIf { it.isNotBlank() }
                    ?.toPlainBody()

            // Bills are identified to the server by bill_no, while selection on the page uses id.
            val billsParts = billsToParts(
                bills.map { it.bill_no }
            )

            val proofParts = proofToParts(proofFiles)

            // userType goes out twice: as the plain usertype argument and as the type part built
            // above.
            val response =
                paymentApi.createAndConfirmPaymentRequests(
                    usertype = userType!!,
                    property = propertyUuid,
                    type = userTypePart!!,
                    modeOfPaymentId = modePart,
                    recipientUuid = recipientUuidPart,
                    bankName = bankNamePart,
                    checkReferenceNo = checkRefPart,
                    dateDeposited = depositDatePart,
                    bills = billsParts,
                    proof_of_payment = proofParts
                )


            // Only a successful HTTP status navigates away. Any other status logs the code and
            // error body and leaves the sheet open for another try.
            if (response.isSuccessful) {
                nav.navigate(
                    ActionSuccessPageDestination(
                        title = "Submission Successful",
                        message = "Your request has been successfully submitted and is now under review.",
                        propertyUuid = propertyUuid,
                        returnDestination = "PaymentRequestPage"
                    )
                )
                Log.d("Payment", "SUCCESS: ${response.body()}")
            } else {
                Log.e(
                    "Payment",
                    "FAILED: ${response.code()} ${response.errorBody()?.string()}"
                )
            }

        } catch (e: Exception) {
            Log.e("Payment", "ERROR", e)
        } finally {
            // Runs after success, failure or an exception, re-enabling the submit button.
            isSubmitting.value = false
        }
    }
}
