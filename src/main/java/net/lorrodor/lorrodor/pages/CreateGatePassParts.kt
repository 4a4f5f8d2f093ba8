package net.lorrodor.lorrodor.pages

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.CreateGatePassRequest
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import retrofit2.HttpException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Sends a new gate pass through GatePassService.createGatePass. The button reads "Submitting"
 * while the request runs, which disables it; once the server has the pass the success page opens
 * and returns to the gate-pass list. A failure is shown in a toast and the button is freed again.
 */
internal suspend fun submitRequest(
    context: Context,
    role: String,
    propertyUuid: String,
    payload: CreateGatePassRequest,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>
) {
    submitBtnText.value = "Submitting"
    try {
        RetrofitInstance.gatepass(context).createGatePass(role, propertyUuid, payload)
        withContext(Dispatchers.Main) {
            nav.navigate(
                ActionSuccessPageDestination(
                    title = "Submission Successful",
                    message = "Your gate pass request has been submitted and is now under review.",
                    propertyUuid = propertyUuid,
                    returnDestination = "GatePassPage"
                )
            )
        }
        return
    } catch (e: HttpException) {
        showToast(context, "Could not submit: error ${e.code()}")
    } catch (e: IOException) {
        Log.e("gatepass_submit", e.message.orEmpty())
        showToast(context, "Could not send the request")
    }
    submitBtnText.value = "Submit"
}

/** Toasts need the main thread, whichever thread the request resumed on. */
private suspend fun showToast(context: Context, text: String) = withContext(Dispatchers.Main) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

@Composable
fun deleteSmallButtonContent() {
    Text("Remove", color = Color.White, fontSize = 12.sp)
}

@Composable
fun cancelButtonContent(color: Color) {
    Text("Cancel", color = color)
}

@Composable
fun addButtonContent() {
    Text("Add", color = Color.White)
}

@Composable
fun addSmallButtonContent() {
    Text("+ Add Item", color = Color.White)
}

/**
 * The valid-until picker: a date, an hour and a minute. SELECT hands "yyyy-MM-dd HH:mm" to
 * [onDateTimeSelected] and closes the popup; with no date picked it does nothing. Cancel only
 * closes it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimePickerContent(
    themeColor: Color,
    onDateTimeSelected: (String) -> kotlin.Unit,
    isPickerVisible: MutableState<Boolean>
) {
    val datePickerState = rememberDatePickerState()
    val hour = remember { mutableStateOf("12") }
    val minute = remember { mutableStateOf("00") }
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Valid Until", color = themeColor, fontWeight = FontWeight.Bold, fontSize = 20.sp)
        DatePicker(state = datePickerState, showModeToggle = false, modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            WheelTimePicker(timeOptions = (0..23).map { "%02d".format(it) }, selectedTime = hour) {}
            WheelTimePicker(timeOptions = (0..59).map { "%02d".format(it) }, selectedTime = minute) {}
        }
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { isPickerVisible.value = false }) { Text("Cancel", color = themeColor) }
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    // The picker's millis are midnight UTC of the chosen day.
                    val millis = datePickerState.selectedDateMillis ?: return@Button
                    val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .apply { timeZone = TimeZone.getTimeZone("UTC") }
                        .format(Date(millis))
                    onDateTimeSelected("$day ${hour.value}:${minute.value}")
                    isPickerVisible.value = false
                },
                colors = ButtonDefaults.buttonColors(containerColor = themeColor, contentColor = Color.White)
            ) { Text("SELECT") }
        }
    }
}
