/*
 * Lets a tenant or owner reserve an amenity of a property. Once the user is known, the page loads
 * the property's amenities and its existing reservations, choosing the owner or tenant endpoint
 * from the role. Every form value is kept in remembered state and handed to
 * ReserveAmenitiesItemContent. A second effect recomputes a start-time conflict message whenever
 * the amenity, date, picked time or reservation list changes. The date and time fields change only
 * through picker dialogs, displayTime turns stored 24-hour times into 12-hour text, and
 * submitAmenityReservation sends the request, using serverMessage for the reason a reply was
 * refused.
 */
package net.lorrodor.lorrodor.pages

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.popUpTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.PropertyAmenityResponse
import net.lorrodor.lorrodor.dataclasses.ReserveAmenity
import net.lorrodor.lorrodor.dataclasses.ReserveRequest
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.destinations.destinations.AmenityPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Reserve one of the property's amenities: amenity, start date and time, remarks. A start time
 * that falls inside an existing reservation of the same amenity on that day is refused before
 * submitting.
 */
@Composable
fun ReserveAmenitiesPage(
    authViewModel: AuthViewModel,
    widthSizeClass: WindowWidthSizeClass,
    navigator: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    val user = authViewModel.user.collectAsState()
    // A snapshot list, so clearing and refilling it after a reload recomposes the form's amenity
    // choices.
    val amenityOptions = remember { mutableStateListOf<PropertyAmenityResponse>() }
    val reservations = remember { mutableStateOf<List<ReserveAmenity>>(emptyList()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Starts at 0 until an amenity is picked; the conflict check matches it against each
    // reservation's amenity_id.
    val selectedAmenityId = remember { mutableStateOf(0) }
    val expandedAmenity = remember { mutableStateOf(false) }
    val startDate = remember { mutableStateOf("") }
    val startTimeDisplay = remember { mutableStateOf("") }
    // The "HH:mm" form of the picked time, used for the conflict check and for the request, while
    // startTimeDisplay holds the 12-hour text shown in the field.
    val startTimeBackend = remember { mutableStateOf("") }
    val startTimeError = remember { mutableStateOf<String?>(null) }
    val remarks = remember { mutableStateOf("") }

    // Keyed on the user, so the lists load once the user arrives and again if it changes; a null
    // user loads nothing.
    LaunchedEffect(user.value) {
        val current = user.value ?: return@LaunchedEffect
        // Role id "7" selects the owner endpoints; every other role uses the tenant ones.
        val type = if (current.role_id == "7") "owner" else "tenant"
        try {
            val service = RetrofitInstance.amenity(context)
            // Cleared before adding so a rerun does not duplicate amenities. If the reservations
            // request then fails, the new amenities stay while the previous reservations remain.
            amenityOptions.clear()
            amenityOptions.addAll(service.getPropertyAmenities(type, propertyUuid))
            reservations.value = service.getReserve(type, propertyUuid)
            // Only reached when both requests succeed, clearing any message left by an earlier
            // failed load.
            errorMessage.value = null
        } catch (e: HttpException) {
            errorMessage.value = "Could not load the amenities"
        } catch (e: IOException) {
            errorMessage.value = "Cannot reach the server"
        }
    }

    // Times are "HH:mm", so they compare as text.
    LaunchedEffect(selectedAmenityId.value, startDate.value, startTimeBackend.value, reservations.value) {
        // The reserved span is start-inclusive and end-exclusive: with a reservation from 09:00 to
        // 11:00, a start of 09:00 or 10:30 is refused and 11:00 is allowed. Before a time is
        // picked the value is empty, which sorts below any time, so no conflict is reported. The
        // first matching reservation supplies the message.
        startTimeError.value = reservations.value.firstOrNull {
            it.amenity_id == selectedAmenityId.value && it.start_date == startDate.value &&
                startTimeBackend.value >= it.start_time && startTimeBackend.value < it.end_time
        }?.let { "Already reserved from ${displayTime(it.start_time)} to ${displayTime(it.end_time)}" }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigateUp() },
                title = "Reserve Amenity",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // Compact windows use the full width; wider ones cap the form at 600dp, centred by the
            // surrounding Box.
            LazyColumn(
                modifier = if (widthSizeClass == WindowWidthSizeClass.Compact) Modifier.fillMaxWidth()
                else Modifier.widthIn(max = 600.dp)
            ) {
                errorMessage.value?.let { error ->
                    item { Text(error, color = Color.Red, modifier = Modifier.padding(16.dp)) }
                }
                item {
                    // The remembered holders themselves are passed in, so whatever the form
                    // content changes is the same state the conflict effect above reads.
                    with(
                        ReserveAmenitiesItemContent(
                            amenityOptions, theme, context, scope, user, propertyUuid, navigator,
                            selectedAmenityId, expandedAmenity, startDate, startTimeDisplay,
                            startTimeBackend, startTimeError, remarks
                        )
                    ) { invoke() }
                }
            }
        }
    }
}

/** "18:30" as "6:30 PM"; a value that does not parse is shown as it came. */
fun displayTime(time: String): String = try {
    // For example "18:30" parses to a time and formats as "6:30 PM"; Locale.US keeps the AM and PM
    // markers in English. Parsing reads from the start of the text and may stop early, so
    // "18:30:00" also becomes "6:30 PM".
    SimpleDateFormat("h:mm a", Locale.US).format(SimpleDateFormat("HH:mm", Locale.US).parse(time)!!)
} catch (e: java.text.ParseException) {
    // Text that does not start with a parsable time, such as an empty string, is returned
    // unchanged.
    time
}

/** A read-only date field; its calendar button opens the date picker, which sets "yyyy-MM-dd". */
@Composable
fun RowScope.AmenityDatePicker(label: String, date: MutableState<String>, color: Color) {
    val context = LocalContext.current
    // Read-only with an ignored onValueChange, so the picker is the only way the value changes.
    // The picker opens on today, and since its month is zero-based, a picked month index of 2 is
    // written as "03".
    OutlinedTextField(
        value = date.value,
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        label = { Text(label, color = color) },
        textStyle = TextStyle(color = Color.Black),
        shape = RoundedCornerShape(10.dp),
        colors = outlinedColors(color),
        modifier = Modifier.weight(1f).padding(end = 4.dp),
        trailingIcon = {
            IconButton(onClick = {
                val calendar = Calendar.getInstance()
                DatePickerDialog(
                    context,
                    { _, year, month, day -> date.value = "%04d-%02d-%02d".format(Locale.US, year, month + 1, day) },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }) {
                Icon(Icons.Filled.DateRange, contentDescription = label)
            }
        }
    )
}

/**
 * A read-only time field; its clock button opens the time picker, which reports the time shown
 * ("6:30 PM") and the time sent ("18:30").
 */
@Composable
fun RowScope.TimeField(label: String, value: String, onChange: (display: String, backend: String) -> Unit) {
    val context = LocalContext.current
    // The label and outline take the theme's primary colour from the current context rather than
    // from a parameter.
    val color = SubdomainColors.getTheme(context).primary
    OutlinedTextField(
        value = value,
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        label = { Text(label, color = color) },
        textStyle = TextStyle(color = Color.Black),
        shape = RoundedCornerShape(10.dp),
        colors = outlinedColors(color),
        modifier = Modifier.weight(1f).padding(start = 4.dp),
        trailingIcon = {
            IconButton(onClick = {
                val calendar = Calendar.getInstance()
                TimePickerDialog(
                    context,
                    { _, hour, minute ->
                        val backend = "%02d:%02d".format(Locale.US, hour, minute)
                        // The picker opens on the current time in 12-hour mode but reports hours 0
                        // to 23, so picking 6:05 PM gives backend "18:05" and display "6:05 PM".
                        onChange(displayTime(backend), backend)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                ).show()
            }) {
                Icon(Icons.Filled.Schedule, contentDescription = label)
            }
        }
    )
}

/** The "message" of a server's error reply, if it has one. */
fun serverMessage(e: HttpException): String? = try {
    // Reads the error body as JSON and returns its "message" string. A body that is missing, not a
    // JSON object, lacks that key or holds a non-string there gives null through the catch below.
    e.response()?.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject["message"]?.asString }
} catch (e: Exception) {
    null
}

/**
 * Sends the reservation for the user's role; on success goes back to the user's reservations,
 * otherwise tells why in a toast.
 */
suspend fun submitAmenityReservation(
    propertyUuid: String,
    startDate: String,
    context: Context,
    nav: DestinationsNavigator,
    user: State<User?>,
    amenityId: Int,
    startTime: String,
    remarks: String
) {
    // Without a signed-in user the function returns with no request and no toast.
    val current = user.value ?: return
    val isOwner = current.role_id == "7"
    // failure holds null when the request succeeded and otherwise the text to show.
    val failure = try {
        // Only one of tenant_uuid and owner_uuid is filled, depending on the role, and the role
        // also picks the endpoint.
        RetrofitInstance.amenity(context).reserveAmenity(
            if (isOwner) "owner" else "tenant",
            propertyUuid,
            ReserveRequest(
                property_uuid = propertyUuid,
                amenity_id = amenityId,
                tenant_uuid = if (isOwner) null else current.tenant_uuid,
                owner_uuid = if (isOwner) current.owner_uuid else null,
                start_date = startDate,
                start_time = startTime,
                remarks = remarks
            )
        )
        null
    } catch (e: HttpException) {
        // The server's own message is preferred over the generic text.
        serverMessage(e) ?: "Could not reserve the amenity"
    } catch (e: IOException) {
        "Cannot reach the server"
    }
    // Toasts and navigation need the main thread, whichever thread the request resumed on.
    withContext(Dispatchers.Main) {
        Toast.makeText(context, failure ?: "Reservation submitted", Toast.LENGTH_LONG).show()
        if (failure == null) {
            // Opens the amenity page and pops the back stack up to and including the last amenity
            // page entry, so going back does not return to this form or a stale list.
            nav.navigate(AmenityPageDestination(propertyUuid)) {
                popUpTo(AmenityPageDestination) { inclusive = true }
            }
        }
    }
}
