/*
 * Shows one unit's deed of sale. On entry it fetches the deed through RetrofitInstance, copies its
 * values into per-field state holders owned by UnitInfoPage, and renders them in a card through
 * UnitInfoPageContent. An Edit/Save button flips the shared isEditing flag, and Save passes the
 * edited holders and any picked files to saveUnitInfo. InfoField, DropdownField, DateInfoField and
 * FileRow each draw one labelled field or attachment row and report changes through callbacks, and
 * showDatePickerDialog turns a picked date into a yyyy-MM-dd string. Every file pick goes through
 * one shared launcher: pendingPickKey names the row being filled, so it must be set before the
 * launcher starts.
 */
package net.lorrodor.lorrodor.pages

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.PdfBitmapConverter
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.DeedOfSale
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import java.util.Calendar

/**
 * Navigation destination whose four lookup arguments go unchanged into getDeedOfSale; a null
 * unitUuid is passed through as null. The fetch effect is keyed on Unit, so it runs once when the
 * page enters composition and does not rerun for new arguments on the same instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@RootNavGraph
@Destination
@Composable
fun UnitInfoPage(
    type: String,
    propertyId: String,
    ownerUuid:String,
    unitUuid: String?,
    nav: DestinationsNavigator
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val coroutineScope = rememberCoroutineScope()

    // ==================== STATE ====================

    val deed = remember { mutableStateOf<DeedOfSale?>(null) }
    // Starts true so the spinner shows before the fetch effect has run; the effect's finally block
    // sets it to false whether the request succeeds or throws.
    var isLoading by remember { mutableStateOf(true) }
    // Set only when the fetch throws; an empty result leaves it null, and the page then shows
    // neither an error nor a card.
    var errorMessage: String? by remember { mutableStateOf<String?>(null) }

    // Shared edit flag: the header button reads and flips it, and every field and file row
    // receives it.
    val isEditing = remember { mutableStateOf(false) }

    // Editable fields
    val owner = remember { mutableStateOf("") }
    // These holders stay empty until the fetch fills them. They are passed on as MutableState, so
    // the content composable and saveUnitInfo read and write the same instances.
    val category = remember { mutableStateOf("") }
    val size = remember { mutableStateOf("") }
    val turnOverDate = remember { mutableStateOf("") }
    val purchasingPrice = remember { mutableStateOf("") }
    val unitNumber = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val acceptanceDate = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    val occupancy = remember { mutableStateOf("") }





    // Used for both the Scaffold container and the Column background, so the padded margins match
    // the content area.
    val pageBackgroundColor = Color(0xFFF5F5F5)


    // Maps a file row's key to the Uri the user picked. As a state map, each write recomposes the
    // rows that read it, and saveUnitInfo receives the whole map.
    val pickedFiles = remember { mutableStateMapOf<String, Uri>() }

    // store the key of whichever file row you're picking for, e.g. "tds_amendment"
    val pendingPickKey = remember { mutableStateOf<String?>(null) }

    // One launcher serves every file row. GetContent returns a content Uri, or null when the user
    // backs out; a null result skips the whole block, so pendingPickKey keeps whatever key it
    // held.
    val filePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            // pendingPickKey.value is a state read, so Kotlin cannot smart-cast it; copying it into
            // key lets the null check hold for the map write.
            val key = pendingPickKey.value
            if (key != null) {
                // when user came from filerow
                pickedFiles[key] = it
                // Clearing the key after storing means a later pick with no key set falls into the
                // else branch instead of overwriting this row.
                pendingPickKey.value = null
                Toast.makeText(context, "File selected", Toast.LENGTH_SHORT).show()
            } else {
                // no file row is waiting for this pick
                Toast.makeText(context, "File selected: ${it.path}", Toast.LENGTH_SHORT).show()
            }
        }
    }


    // ==================== FETCH DATA ====================

    LaunchedEffect(Unit) {
        isLoading = true
        errorMessage = null

        try {
            // Any exception from building the client or from the request lands in the catch below
            // and becomes the generic error message.
            val api = RetrofitInstance.deedofsale(context)
            val result = api.getDeedOfSale(type, propertyId, ownerUuid,unitUuid)
            // Only the first element of the result is used. An empty list leaves deed null, so
            // after loading only the header is shown.
            deed.value = result.firstOrNull()
            Log.d("deed", "${deed.value}")
            // Populate editable fields exactly once when deed loads
            deed.value?.let { d ->
                owner.value = d.owner.owner
                // category_id is converted to Int and mapped to a label; a null id, or any id with
                // no branch here, shows as Unknown. For example, 2 gives Occupied and 10 gives
                // RTO.
                category.value = when (d.unit.category_id?.toInt()) {
                    1 -> "Vacant"
                    2 -> "Occupied"
                    3 ->  "Dirty"
                    4 ->  "Under Maintenance"
                    6 ->  "Pending"
                    7 ->  "Cura"
                    8 ->  "Unenrolled"
                    9 ->  "Transient"
                    10 ->  "RTO"
                    else -> "Unknown"
                }
                size.value = d.unit.size.toString()
                // Missing dates, status and remarks become empty strings, so the text fields
                // always receive a non-null value.
                turnOverDate.value = d.turnover_at ?: ""
                // An absent price leaves the field as empty text rather than a number.
                purchasingPrice.value = d.price?.toString() ?: ""
                unitNumber.value = d.unit.unit
                status.value = d.status ?: ""
                acceptanceDate.value = d.acceptance_at ?: ""
                remarks.value = d.remarks ?: ""
                occupancy.value = d.unit.occupancy.toString()
            }

        } catch (e: Exception) {
            // The exception text goes only to the log; the screen shows a fixed message.
            Log.e("UnitInfoPage", "Failed to fetch deed: ${e.message}")
            errorMessage = "Failed to load data"
        } finally {
            isLoading = false
        }
    }

    // ==================== UI ====================

    Scaffold(
        modifier = Modifier,
        containerColor = pageBackgroundColor,
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyId)) },
                title = unitNumber.value,
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyId)) },
            )
        }
    ) { innerPadding ->

        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .background(pageBackgroundColor)
        ) {
            // Header row: the title is on the left, and the edit controls are pushed right by
            // SpaceBetween. It comes before the loading and error checks, so it is drawn in every
            // state.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier.padding(end = 12.dp),
                    text = "Deed of Sale",
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = Color.Black
                )

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Whether this click is a save is decided by reading isEditing before the
                    // flip. While editing, the click launches saveUnitInfo and leaves edit mode at
                    // once, without waiting for the save coroutine. Otherwise it only enters edit
                    // mode.
                    Button(
                        onClick = {
                            if (isEditing.value) {
                                coroutineScope.launch {
                                    // The coroutine runs in the page's composition scope, so it is
                                    // cancelled if the page leaves composition.
                                    saveUnitInfo(pickedFiles, context, purchasingPrice, status, turnOverDate, acceptanceDate, remarks, size, occupancy, deed)
                                }
                            }
                            isEditing.value = !isEditing.value
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary,
                            contentColor = Color.White
                        )
                    ) {
                        // Label follows the flag: Save while editing, Edit otherwise.
                        Text(if (isEditing.value) "Save" else "Edit")
                    }
                    Spacer(Modifier.width(6.dp))
                }
            }
            Spacer(Modifier.height(16.dp))

            // ---------------- LOADING ----------------
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // return@Column ends this Column's content early, so nothing below the spinner is
                // composed while loading.
                return@Column
            }

            // ---------------- ERROR ----------------
            if (errorMessage != null) {
                Text(
                    text = errorMessage ?: "",
                    color = Color.Red
                )
                // Same early exit for the error case: the message takes the card's place.
                return@Column
            }

            // ---------------- CARD ----------------
            deed.value?.let { deed ->

                ElevatedCard(
                    modifier = Modifier.fillMaxWidth(),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    colors = CardDefaults.elevatedCardColors(
                        containerColor = Color.Transparent
                    )
                ) {
                    // UnitInfoPageContent's result is invoked with the card's ColumnScope as
                    // receiver, so its content lays out inside the card's column. All shared state
                    // holders and the picker wiring pass through this one call.
                    UnitInfoPageContent(theme, deed, owner, isEditing, category, status, occupancy, acceptanceDate,
                        unitNumber, size, remarks, purchasingPrice, turnOverDate, filePicker, nav, pickedFiles,
                        pendingPickKey)(this)

                }
            }
        }

    }

}



/**
 * Draws a label above one text field whose mode is chosen by the when below, first match wins:
 * readOnly or not editing gives a disabled display, then a date field, then a plain editable
 * field.
 */
@Composable
fun InfoField(
    label: String,
    value: String,
    isEditing: Boolean,
    readOnly: Boolean = false,
    isDatePicker: Boolean = false,
    onValueChange: (String) -> Unit
) {
    val context = LocalContext.current


    val theme = SubdomainColors.getTheme(context)

    Text(
        text = label,
        fontSize = 16.sp,
        color = Color.Black
    )

    val modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)

    when {
        // readOnly is checked first, so a field marked readOnly never becomes editable, even in
        // edit mode. Because enabled is false, the disabled colours set here apply.
        readOnly || !isEditing -> {
            OutlinedTextField(
                value = value,
                onValueChange = {},
                modifier = modifier,
                enabled = false,
                readOnly = true,
                textStyle = TextStyle(fontWeight = FontWeight.SemiBold),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    disabledContainerColor = theme.primary.copy(alpha = 0.3f),
                    disabledTextColor = Color.Black
                )
            )
        }

        // Reached only when editing and not readOnly. Typing is ignored, and a click opens the
        // date dialog, whose yyyy-MM-dd result goes to onValueChange.
        isDatePicker -> {
            OutlinedTextField(
                value = value,
                onValueChange = {},
                modifier = modifier.clickable {
                    showDatePickerDialog(context, onValueChange)
                },
                readOnly = true,
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    disabledBorderColor = theme.primary  ,
                    disabledTextColor = Color.Black,
                    disabledTrailingIconColor = theme.primary,
                    disabledLabelColor = theme.primary
                )
            )
        }

        else -> {
            // Every keystroke goes to onValueChange. The caller's state must update for the field
            // to show the change, because value is read back from it.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = modifier,
                singleLine = true,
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
        }
    }
}

/**
 * Draws one attachment row from two inputs: selectedUri, a file picked on this page, and fileName,
 * a path already stored on the server. Where both are present the picked Uri wins. A preview
 * dialog for the picked file is composed inside the button content.
 */
@Composable
fun FileRow(
    title: String,
    isEditing: Boolean,
    fileName: String? = null,
    onPickFile: () -> Unit,
    nav: DestinationsNavigator,
    selectedUri: Uri? = null,
) {


    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Local to this row, so each row opens and closes its own preview.
    var showPreview by remember { mutableStateOf(false) }



    // The whole row is a button, but outside edit mode its click does nothing; the inner View
    // buttons are then the only actions.
    OutlinedButton(
        onClick = {
            if (isEditing) {
                onPickFile()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = true,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = theme.primary
        ),
        border = BorderStroke(1.dp, theme.primary)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                color = theme.primary,
                fontWeight = FontWeight.SemiBold
            )

            if (isEditing) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ){
                    // Preview appears only after a file has been picked here; a file already
                    // stored on the server gets no preview button in edit mode.
                    if (selectedUri != null) {
                        Button(
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary.copy(alpha = 0.05f),
                                contentColor = theme.primary
                            ),
                            onClick = {
                                showPreview = true
                            }
                        ) {
                            Text("Preview")
                        }
                    }
                    Button(
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary.copy(alpha = 0.1f),
                            contentColor = theme.primary
                        ),
                        onClick = { onPickFile() }
                    ) {
                        Text("Choose")
                    }
                }

            } else {
                // Outside edit mode a picked Uri takes precedence and opens in the viewer straight
                // from its Uri string.
                if (selectedUri != null) {
                    Button(
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary.copy(alpha = 0.05f),
                            contentColor = theme.primary
                        ),
                        onClick = {
                            nav.navigate(
                                PdfImageViewerPageDestination(
                                    url = selectedUri.toString(),
                                    title = title
                                )
                            )
                        }
                    ) {
                        Text("View")
                    }
                }else{
                    if (!fileName.isNullOrEmpty()) {
                        // Stored files are served under /storage on BASE_DOMAIN, with fileName
                        // appended as is. For example, deeds/a.pdf gives BASE_DOMAIN followed by
                        // /storage/deeds/a.pdf.
                        val dynamicUrl = RetrofitInstance.BASE_DOMAIN+"/storage/"+fileName

                        Button(
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.primary.copy(alpha = 0.1f),
                                contentColor = theme.primary
                            ),
                            onClick = { nav.navigate(
                                PdfImageViewerPageDestination(
                                    url = dynamicUrl,
                                    title = title
                                )
                            ) }
                        ) {
                            Text("View")
                        }
                    } else {
                        // With neither a picked nor a stored file, the row shows only this note.
                        Text(
                            text = "No file attached",
                            color = theme.primary,
                            fontSize = 12.sp,
                            fontStyle = FontStyle.Italic
                        )
                    }

                }

            }
        }

        // Preview dialog for a freshly picked file
        if (showPreview && selectedUri != null) {
            // These states are remembered inside the if block, so closing the dialog discards them
            // and reopening starts a fresh load.
            var previewLoading by remember { mutableStateOf(true) }
            var previewUnsupported by remember { mutableStateOf(false) }
            var previewPages by remember { mutableStateOf(emptyList<Bitmap>()) }
            var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }

            // Keyed on showPreview and selectedUri, so picking a different file while the dialog
            // is open loads the preview again: a PDF's pages, an image's bitmap, and for anything
            // else, or a file that can't be read, "Preview not available". previewLoading ends
            // false, so the spinner branch never persists.
            LaunchedEffect(showPreview, selectedUri) {
                previewLoading = true
                previewUnsupported = false
                previewPages = emptyList()
                previewBitmap = null
                try {
                    // A file counts as a PDF if the resolver reports application/pdf or its path
                    // ends in .pdf in any letter case. Everything else is tried as an image.
                    if (context.contentResolver.getType(selectedUri) == "application/pdf" ||
                        selectedUri.path.orEmpty().endsWith(".pdf", ignoreCase = true)) {
                        previewPages = PdfBitmapConverter(context).uriToBitmaps(selectedUri)
                    } else {
                        // Decoding runs on the IO dispatcher. A null stream, or a stream
                        // BitmapFactory cannot decode, yields null, which the check below treats
                        // as unsupported.
                        previewBitmap = withContext(Dispatchers.IO) {
                            context.contentResolver.openInputStream(selectedUri)?.use { BitmapFactory.decodeStream(it) }
                        }
                    }
                    // Covers loads that did not throw but produced nothing, such as a PDF
                    // conversion that returned no pages.
                    previewUnsupported = previewPages.isEmpty() && previewBitmap == null
                } catch (e: Exception) {
                    previewUnsupported = true
                }
                previewLoading = false
            }

            // Dismissing only hides the dialog. Open below also hides it, then navigates to the
            // full viewer with the local Uri.
            Dialog(onDismissRequest = { showPreview = false }) {
                Card(shape = RoundedCornerShape(12.dp)) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // Branches are checked in order. The spinner wins while loading, and an
                        // empty result shows the message instead of a blank dialog.
                        when {
                            previewLoading -> CircularProgressIndicator()
                            previewUnsupported -> Text("Preview not available")
                            previewPages.isNotEmpty() -> previewPages.forEach { page ->
                                Image(
                                    bitmap = page.asImageBitmap(),
                                    contentDescription = title
                                )
                            }
                            else -> previewBitmap?.let { bitmap ->
                                Image(
                                    bitmap = bitmap.asImageBitmap(),
                                    contentDescription = title
                                )
                            }
                        }
                        Button(
                            onClick = {
                                showPreview = false
                                nav.navigate(
                                    PdfImageViewerPageDestination(
                                        url = selectedUri.toString(),
                                        title = title
                                    )
                                )
                            }
                        ) {
                            Text("Open")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Read-only text field that anchors an exposed dropdown. The value changes only by choosing one of
 * options, which passes the chosen string to onValueChange and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownField(
    label: String,
    value: String,
    isEditing: Boolean,
    options: List<String>,
    onValueChange: (String) -> Unit
) {

    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    var expanded by remember { mutableStateOf(false) }

    Text(
        text = label,
        fontSize = 14.sp,
        color = Color.Black
    )

    // onExpandedChange toggles expanded in any mode, but the menu below is composed only while
    // editing, so outside edit mode nothing opens.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = Modifier.fillMaxWidth()
    ) {

        // menuAnchor ties the menu's position to this field. enabled follows isEditing, so the
        // disabled colours apply outside edit mode.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            enabled = isEditing,
            readOnly = true,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Color.Black,
                disabledContainerColor = theme.primary.copy(alpha = 0.3f),
                focusedBorderColor = theme.primary,
                unfocusedBorderColor = theme.primary
            )
        )

        if (isEditing) {

            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {

                options.forEach { option ->

                    DropdownMenuItem(
                        text = { Text(option) },
                        onClick = {
                            onValueChange(option)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Date field with two looks. Outside edit mode it shows plain text and returns early. In edit mode
 * it shows a read-only field that opens the date dialog on click or through the calendar icon.
 * Typing is ignored, and values arrive only as yyyy-MM-dd strings from showDatePickerDialog.
 */
@Composable
fun DateInfoField(
    label: String,
    value: String,
    isEditing: Boolean,
    onValueChange: (String) -> Unit
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)

    Text(
        text = label,
        fontSize = 16.sp,
        color = Color.Black
    )

    if (!isEditing) {
        Text(
            text = value,
            fontSize = 16.sp,
            color = Color.Black,
            modifier = Modifier.padding(vertical = 8.dp)
        )
        // Returning here skips the text field, so display mode has no border and no click
        // handling.
        return
    }

    val modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)

    OutlinedTextField(
        value = value,
        onValueChange = {},
        modifier = modifier.clickable {
            showDatePickerDialog(context, onValueChange)
        },
        readOnly = true,
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = theme.primary,
            unfocusedBorderColor = theme.primary
        ),
        trailingIcon = {
            IconButton(onClick = { showDatePickerDialog(context, onValueChange) }) {
                Icon(
                    imageVector = Icons.Filled.DateRange,
                    contentDescription = null
                )
            }

        }
    )
}
/**
 * Opens the platform date dialog preset to the current date. onDateSelected is called only when
 * the user confirms, so cancelling leaves the value unchanged. The current field value is not
 * parsed, so the dialog always starts at today.
 */
fun showDatePickerDialog(
    context: Context,
    onDateSelected: (String) -> Unit
) {
    val calendar = Calendar.getInstance()

    DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            val formatted =
                "%04d-%02d-%02d".format(year, month + 1, dayOfMonth)

            onDateSelected(formatted)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
}
