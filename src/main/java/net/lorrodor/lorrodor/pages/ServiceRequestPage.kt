/*
 * Shows the maintenance service requests for one property and lets the user acknowledge each one
 * with remarks. When the page opens, ServiceRequestPage fetches the concern list, then fetches
 * subcategory names for the distinct subcategory ids in that list. Remembered state holders
 * (isLoading, errorMessage, concerns, subcategoryList) decide whether placeholder cards, an error,
 * an empty message or real cards are drawn. Each ServiceRequestCard keeps its own expand, dialog
 * and bill state. Opening its remarks dialog loads the matching bill, and Submit sends the
 * acknowledgement together with the device's FCM token. ServiceRequestPlaceholderCard draws a
 * shimmering card that roughly follows the layout of a real card while data loads.
 */
package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.material.placeholder
import com.google.accompanist.placeholder.shimmer
import com.google.firebase.messaging.FirebaseMessaging
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.AcknowledgeService
import net.lorrodor.lorrodor.dataclasses.BillResponse
import net.lorrodor.lorrodor.dataclasses.ConcernResponse
import net.lorrodor.lorrodor.dataclasses.Subcategory
import net.lorrodor.lorrodor.destinations.destinations.CreateServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Page entry point. It needs a property uuid and a recipient, and passes both to the concern
 * query. The role of the current user decides whether requests are fetched as "owner" or "tenant",
 * and every card receives that same value for its bill and update calls.
 */
@Composable
fun ServiceRequestPage(
    authViewModel: AuthViewModel,
    navigator: DestinationsNavigator,
    propertyUuid : String,
    recipient : String
) {
    val context = LocalContext.current
    // The theme colours come from SubdomainColors for this context. They tint the shimmer, the
    // create button border and every card's badges and buttons.
    val theme = SubdomainColors.getTheme(context)

    val background = Color(0xFFF5F5F5)

    // Collected as Compose state, so a change to the signed-in user recomposes the page and
    // recomputes type below.
    val user by authViewModel.user.collectAsState()

    // Starts true so the first frame already shows placeholders, before the effect has run. Only
    // the effect's finally block sets it to false.
    val isLoading = remember { mutableStateOf(true) }

    // Remembered without a key, so it is built once from the first theme. The same instance is
    // passed to the placeholder cards and to every real card.
    val shimmerHighlight = remember { PlaceholderHighlight.shimmer(highlightColor = theme.primary.copy(alpha = 0.3f)) }

    // Holds the full list as returned by the server. The maintenance filter is applied at render
    // time, not here.
    val concerns = remember { mutableStateOf<List<ConcernResponse>>(emptyList()) }
    // Maps a subcategory id to its Subcategory. Ids whose lookup failed are simply absent, and
    // cards show "N/A" for them.
    val subcategoryList = remember { mutableStateOf<Map<Int, Subcategory>>(emptyMap()) }
    // Non-null only after the concern request itself failed. It takes priority over the list in
    // the render branches.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // The role id is compared as a string. A null user or any value other than "7" gives "tenant".
    // Role "7" views requests as an owner
    var type = if (user?.role_id == "7") "owner" else "tenant"

    // A scope bound to this composition. The fetch below is launched in it from inside the effect.
    val coroutineScope = rememberCoroutineScope()


    // Keyed on propertyUuid, so the fetch runs on first composition and again whenever the uuid
    // changes. Type and recipient are read at the moment it starts; a later change to either does
    // not restart it.
    LaunchedEffect(propertyUuid) {

        coroutineScope.launch {
            try {
                // A non-2xx response is turned into an HttpException, so it reaches the outer
                // catch like a network error does. A successful response with a null body becomes
                // an empty list and shows the empty message.
                val concernList = RetrofitInstance.concern(context).getConcerns(type,propertyUuid,recipient)
                    .let { if (it.isSuccessful) it.body().orEmpty() else throw HttpException(it) }
                // Step 1: Original concern list
                concerns.value = concernList

                // Step 2: Unique subcategory IDs
                val subcategoryIds = concernList.mapNotNull { it.subcategory_id }.distinct()

                // Step 3: Fetch all subcategories
                val subcategoryMap = mutableMapOf<Int, Subcategory>()
                // Each distinct id makes its own getSubCategory call, which returns the whole
                // list, and then picks the matching entry. For example, ids [3, 5] mean two
                // full-list requests.
                for (id in subcategoryIds) {
                    try {
                        // first throws NoSuchElementException when no entry has this id. The inner
                        // catch keeps that from stopping the loop or reaching the outer error
                        // path; only this id is left out of the map.
                        val res = RetrofitInstance.subcategory(context).getSubCategory().first { it.id == id }
                        subcategoryMap[id] = res
                    } catch (e: Exception) {
                        Log.e("SubFetch", "Subcategory fetch failed for ID: $id → ${e.message}")
                    }
                }
                // Published only after every id has been tried. Because isLoading stays true until
                // the finally below, cards never render with a partly filled map.
                subcategoryList.value = subcategoryMap

            } catch (e: Exception) {
                // Only failures of the concern request, or of anything outside the inner try, land
                // here. Subcategory failures are logged separately and never set an error.
                Log.e("ServiceFetch", "Error: ${e.message}")
                // A null exception message falls back to "Unknown error", so the error branch
                // always has text to show.
                errorMessage.value = e.message ?: "Unknown error"
            } finally {
                // Runs on success and on failure alike, so the shimmer placeholders are always
                // replaced by the list, the empty message or the error.
                isLoading.value = false
            }
        }
    }

    // Back navigates forward to the home destination for the same property instead of popping the
    // back stack. The profile icon likewise opens the profile page for this property.
    Scaffold(
        topBar = {
            TopBar(
                onBack = {
                    navigator.navigate(HomePageDestination(propertyUuid))
                },
                title = "Service Requests",
                onProfileClick = {
                    navigator.navigate(ProfilePageDestination(propertyUuid))
                }
            )
        },
        containerColor = background
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Opens the create screen for the same property uuid. This button is drawn above every
            // state, including loading and error.
            OutlinedButton(
                onClick = { navigator.navigate(CreateServiceRequestPageDestination(propertyUuid)) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = theme.primary
                ),
                border = BorderStroke(1.dp, theme.primary)
            ) {
                // SpaceEvenly over the full button width, with small spacers on both sides of the
                // icon, keeps the icon and label centred together.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Create Request",
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Create Request", style = MaterialTheme.typography.bodyLarge)
                }
            }

            // The Column already spaces children 12dp apart. This spacer is itself a child, so the
            // gap between the button and the first card is 12 + 12 + 12 = 36dp.
            Spacer(modifier = Modifier.height(12.dp))

            // Loading is checked first, then the error, then a list with no maintenance items.
            if (isLoading.value) {
                // Five shimmer cards stand in for the list until isLoading turns false.
                repeat(5) {
                    ServiceRequestPlaceholderCard(shimmerHighlight)
                }
            } else if (errorMessage.value != null) {
                // errorMessage is known to be non-null in this branch. The elvis operator only
                // satisfies the nullable type.
                Text(
                    text = errorMessage.value ?: "Unknown error",
                    color = Color.Red
                )
            } else if (concerns.value.none { it.category?.category?.uppercase() == "MAINTENANCE" }) {
                // Shown when no concern has category "MAINTENANCE" in any letter case. This
                // includes an empty list and lists where every category or category name is null.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "No Service Request Found",
                        color = Color.Gray
                    )
                }
            } else {
                // The same case-insensitive test as the empty check. For categories "maintenance",
                // "Billing" and null, only the first concern gets a card.
                concerns.value.filter {
                    it.category?.category?.uppercase() == "MAINTENANCE"
                }.forEach { concern ->
                    // ✅ Subcategory lookup
                    val subName = subcategoryList.value[concern.subcategory_id]?.subcategory ?: "N/A"
                    // Missing unit or owner objects show "N/A" rather than an empty field.
                    val unit = concern.unit?.unit ?: "N/A"
                    val owner = concern.owner?.owner ?: "N/A"
                    // Each call gets its own remembered state for expansion, dialogs, remarks and
                    // bill. Opening one card's dialog does not affect the others.
                    ServiceRequestCard(
                        concern = concern,
                        subcategoryName = subName,
                        unitName = unit,
                        ownerName = owner,
                        shimmerHighlight = shimmerHighlight,
                        navigator=navigator,
                        type=type,
                        propertyUuid=propertyUuid
                    )
                }
            }
        }
    }
}

/**
 * One collapsible card for a concern. The caller resolves the subcategory, unit and owner names
 * beforehand. The card forwards type and propertyUuid to the bill and acknowledge calls, and to
 * nothing else.
 */
@Composable
fun ServiceRequestCard(
    concern: ConcernResponse,
    subcategoryName: String,
    unitName: String,
    ownerName: String,
    shimmerHighlight: PlaceholderHighlight,
    navigator: DestinationsNavigator,
    type:String,
    propertyUuid:String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Toggled by tapping anywhere on the card. It controls whether subject, subcategory, details
    // and reporter are drawn.
    val expanded = remember { mutableStateOf(false) }
    var showImageDialog = remember { mutableStateOf(false) }
    val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // ✅ Load image in background
    LaunchedEffect(showImageDialog.value) {
        if (showImageDialog.value && concern.image != null) {
            withContext(Dispatchers.IO) {
                try {
                    val imageUrl = RetrofitInstance.BASE_DOMAIN + "/storage/" + concern.image
                    val connection = URL(imageUrl).openConnection() as HttpURLConnection
                    connection.doInput = true
                    connection.connect()
                    val inputStream = connection.inputStream
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    imageBitmap.value = bitmap
                } catch (e: Exception) {
                    Log.e("ImageLoad", "Failed to load image: ${e.message}")
                }
            }
        }
    }

    // Set to true by the Acknowledge button. It drives both the remarks dialog and the bill fetch
    // effect below.
    var showRemarksDialog = remember { mutableStateOf(false) }
    // Remembered at card level, so text typed before Cancel or a dismissal is still there when the
    // dialog is opened again.
    val remarksText = remember { mutableStateOf("") }
    // Used by Submit so the network call outlives the click handler. It stays tied to this card's
    // composition.
    val coroutineScope = rememberCoroutineScope()

    val bill = remember { mutableStateOf<BillResponse?>(null) }
    // True only while a bill request is in flight. The dialog checks it first, so it shows the
    // loading text instead of stale bill data.
    val billLoading = remember { mutableStateOf(false) }

    // The effect restarts on every change of the flag but only works when the flag is true, so
    // each opening fetches the bill again. Closing the dialog mid-request cancels the running
    // effect, and its finally still resets billLoading.
    LaunchedEffect(showRemarksDialog.value) {
        if (showRemarksDialog.value) {
            billLoading.value = true
            try {
                // Fetches every bill for this type and property, then keeps the first one whose
                // concern_id equals this concern's id. No match leaves null and shows "No bill
                // found for this concern."
                val response = RetrofitInstance.bills(context).getBills(type, propertyUuid)
                // find bill that matches this concern_id
                bill.value = response.firstOrNull { it.concern_id == concern.id }
            } catch (e: Exception) {
                // A failed request shows the same "no bill" text as a list without a match,
                // because bill is reset to null.
                Log.e("BillFetch", e.message ?: "")
                bill.value = null
            } finally {
                billLoading.value = false
            }
        }
    }


    // The whole card is the click target for expanding. The buttons inside it handle their own
    // clicks.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded.value = !expanded.value },
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        // Status strings are matched exactly. "closed" gives secondary text on secondary at 15%
        // alpha, while "Closed", null or any other value falls back to grey.
        val (textColor, bgColor) = when (concern.status) {
            "active" -> theme.primary to theme.primary.copy(alpha = 0.15f)
            "closed" -> theme.secondary to theme.secondary.copy(alpha = 0.15f)
            "pending" -> theme.accent to theme.accent.copy(alpha = 0.15f)
            else -> Color.Gray to Color.Gray.copy(alpha = 0.15f)
        }

        Column(
            modifier = Modifier
                .background(
                    Brush.linearGradient(listOf(theme.background, Color.White))
                )
                .padding(16.dp)
        ) {
            // Only the first character is upper-cased, so "pending" becomes "Pending". A null
            // status leaves the badge with empty text.
            val currentStatus = concern.status?.replaceFirstChar { it.uppercase() } ?: ""

            // RoundedCornerShape(20) here is 20 percent of the badge size, not 20dp.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20))
                    .background(bgColor)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(
                    text = currentStatus,
                    color = textColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Reference, unit and category sit spread across the width. The last column is
            // end-aligned so the category lines up with the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column {
                    Text("Reference Number", color = Color.Black, fontSize = 13.sp)
                    Text(
                        concern.reference_no,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column {
                    Text("Unit", color = Color.Black, fontSize = 13.sp)
                    Text(
                        unitName,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("Category", color = Color.Black, fontSize = 13.sp)
                    Text(
                        concern.category?.category ?: "N/A",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // These rows are drawn only while expanded. Collapsing removes them from composition
            // but keeps the card's other state.
            if (expanded.value) {
                Spacer(modifier = Modifier.height(8.dp))
                Divider()
                Spacer(modifier = Modifier.height(8.dp))

                Column {
                    Text("Subject", color = Color.Black, fontSize = 13.sp)
                    Text(
                        concern.subject ?: "N/A",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column {
                    Text("Subcategory", color = Color.Black, fontSize = 13.sp)
                    Text(
                        subcategoryName,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column {
                    Text("Details", color = Color.Black, fontSize = 13.sp)
                    // The concern's body text is shown as is, without a null fallback like the
                    // subject has.
                    Text(
                        concern.concern,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Column {
                    Text("Reported By", color = Color.Black, fontSize = 13.sp)
                    Text(
                        ownerName,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

            }

            Spacer(modifier = Modifier.height(12.dp))

            // ✅ View Attachment button, for a concern that has an image
            OutlinedButton(
                enabled = concern.image != null,
                onClick = {
                    val imageUrl = RetrofitInstance.BASE_DOMAIN + "/storage/" + concern.image
                    navigator.navigate(PdfImageViewerPageDestination(url = imageUrl, title = "Service Request Attachment"))
                },
                modifier = Modifier
                    .fillMaxWidth(),
                border = BorderStroke(1.dp, theme.primary)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.Image, contentDescription = "View Image",modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("View Attachment")
                }
            }

            // Shown only while the concern's acknowledge_flag is null or blank. The flag comes
            // from the list loaded with the page, and this card does not change it after
            // submitting.
            if (concern.acknowledge_flag.isNullOrBlank()){
                Spacer(modifier = Modifier.height(8.dp))
                // Opening the dialog through this button also starts the bill fetch effect, since
                // both depend on showRemarksDialog.
                OutlinedButton(
                    onClick = { showRemarksDialog.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, theme.primary)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(Icons.Default.CheckCircle, contentDescription = "Acknowledge",modifier = Modifier.size(18.dp))
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("Acknowledge")
                    }
                }
            }



            // ✅ Show Image in Dialog
            if (showImageDialog.value) {
                Dialog(onDismissRequest = {
                    showImageDialog.value = false
                    imageBitmap.value = null // clear when done
                }) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .background(theme.background, RoundedCornerShape(16.dp)),
                        shape = RoundedCornerShape(16.dp),
                        color = theme.background, // ✅ solid opaque color
                        tonalElevation = 8.dp     // optional: shadow depth
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            if (imageBitmap.value != null) {
                                Image(
                                    bitmap = imageBitmap.value!!.asImageBitmap(),
                                    contentDescription = "Full Image",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(300.dp)
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(300.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator()
                                }
                            }

                            Spacer(modifier = Modifier.height(12.dp))
                            Button(
                                onClick = {
                                    showImageDialog.value = false
                                    imageBitmap.value = null
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = theme.secondary
                                ),
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("Close", color=theme.onPrimary)
                            }
                        }
                    }
                }
            }

            // The dialog shows read-only subject, type and unit, and bill details. Below them are
            // the editable remarks and the Submit and Cancel buttons.
            if (showRemarksDialog.value) {
                // Dismissing only hides the dialog. The remarks text and the last fetched bill
                // stay in this card's state.
                Dialog(onDismissRequest = { showRemarksDialog.value = false }) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = theme.background,
                        tonalElevation = 8.dp
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // --- SUBJECT (Readonly) ---
                            Text(
                                text = concern.subject ?: "No Subject",
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.Black
                            )

                            // --- TYPE + UNIT (Readonly) ---
                            Spacer(modifier = Modifier.height(4.dp))
                            // Missing type or unit give empty strings, so with both null the line
                            // reads " | ".
                            Text(
                                text = "${concern.type ?: ""} | ${concern.unit?.unit ?: ""}",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                color = Color.DarkGray
                            )

                            // --- BILL AMOUNT + DATE (Readonly) ---
                            Spacer(modifier = Modifier.height(2.dp))
                            // Loading is checked before the bill value, so a bill from an earlier
                            // opening is hidden while the new request runs.
                            if (billLoading.value) {
                                Text(
                                    text = "Loading bill details...",
                                    fontSize = 14.sp,
                                    color = Color.Gray
                                )
                            } else if (bill.value != null) {
                                // A null total shows as "0.00". For example, a total of 1500 with
                                // a date of 2024-01-05 reads "Total Amount: PHP 1500 |
                                // 2024-01-05".
                                Text(
                                    text = "Total Amount: PHP ${bill.value?.total_amount ?: "0.00"} | ${bill.value?.bill_date ?: ""}",
                                    fontSize = 14.sp,
                                    color = Color.DarkGray
                                )
                                Text(
                                    text = "${bill.value?.bill_no ?: ""} | ${bill.value?.reference_no ?: ""}",
                                    fontSize = 14.sp,
                                    color = Color.DarkGray
                                )
                            } else {
                                Text(
                                    text = "No bill found for this concern.",
                                    fontSize = 14.sp,
                                    color = Color.Gray
                                )
                            }

                            Spacer(modifier = Modifier.height(12.dp))
                            Text("Your Remarks", fontWeight = FontWeight.Medium, fontSize = 14.sp)
                            // Every keystroke writes to remarksText, which is sent as entered. The
                            // field has a fixed height of 120dp.
                            OutlinedTextField(
                                value = remarksText.value,
                                onValueChange = { remarksText.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(120.dp),
                                placeholder = { Text("Enter your remarks...") }
                            )

                            Spacer(modifier = Modifier.height(16.dp))

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Submit button
                                Button(
                                    onClick = {
                                        coroutineScope.launch {
                                            // The FCM token is awaited first, so a failure to get
                                            // it goes to the catch and no update is sent. A null
                                            // concern.id returns from the whole launch before the
                                            // call, which skips the dialog close at the end as
                                            // well.
                                            try {
                                                // get FCM token
                                                val fcmToken =
                                                    FirebaseMessaging.getInstance().token.await()

                                                // call repo
                                                val response =
                                                    RetrofitInstance.concern(context).updateConcernById(
                                                        type, propertyUuid,
                                                        concern.id ?: return@launch,
                                                        AcknowledgeService(
                                                            acknowledge = true,
                                                            remarks = remarksText.value,
                                                            fcm_token = fcmToken
                                                        )
                                                    )

                                                // A successful response is only logged. The card
                                                // keeps its current data, and the dialog closes at
                                                // the end of the coroutine.
                                                if (response.isSuccessful) {
                                                    Log.d("Acknowledge", "Updated successfully")
                                                } else {
                                                    Log.e(
                                                        "Acknowledge",
                                                        "Update failed: ${response.errorBody()?.string()}"
                                                    )
                                                    // A non-2xx response logs the error body and shows
                                                    // the same short toast as a thrown exception.
                                                    Toast.makeText(context, "Could not acknowledge the request", Toast.LENGTH_SHORT).show()
                                                }
                                            } catch (e: Exception) {
                                                Log.e("Acknowledge", "Error: ${e.message}")
                                                Toast.makeText(context, "Could not acknowledge the request", Toast.LENGTH_SHORT).show()
                                            }

                                            // This runs after success, after a non-2xx response
                                            // and after a caught exception, so the dialog closes
                                            // whatever the outcome. The remarks text is kept, and
                                            // a failure shows a toast.
                                            showRemarksDialog.value = false
                                        }
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("Submit", color = theme.onPrimary)
                                }

                                // Cancel button
                                Button(
                                    onClick = { showRemarksDialog.value = false },
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.LightGray),
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Text("Cancel", color = Color.Black)
                                }
                            }

                        }
                    }
                }
            }

        }
    }
}


/**
 * A fixed 150dp card with a short badge bar, a row of three columns with two bars each, and a
 * full-width bottom bar. All bars shimmer with the shared highlight passed in by the page.
 */
@Composable
fun ServiceRequestPlaceholderCard(shimmerHighlight: PlaceholderHighlight) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp), // placeholder height
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Category/status badge placeholder
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.1f)
                        .height(20.dp)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
                // This spacer and the one below use 12dp gaps to roughly match the spacing of the
                // real card.
                Spacer(modifier = Modifier.height(12.dp))

                // First row: Reference no, Unit, Category placeholders
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Three columns, one for each of the reference, unit and category columns of a
                    // real card. Each column has a label bar and a value bar.
                    repeat(3) {
                        Column {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.3f)
                                    .height(20.dp)
                                    .placeholder(visible = true, highlight = shimmerHighlight)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.3f)
                                    .height(20.dp)
                                    .placeholder(visible = true, highlight = shimmerHighlight)
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Bottom button placeholder
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp)
                        .placeholder(visible = true, highlight = shimmerHighlight)
                )
            }
        }
    }
}
