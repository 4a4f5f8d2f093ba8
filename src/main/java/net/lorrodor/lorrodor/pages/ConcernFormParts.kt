package net.lorrodor.lorrodor.pages

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A short scrolling column of choices ("00".."23" or "00".."59"); tapping one makes it the
 * selected time and tells [onTimeSelected].
 */
@Composable
fun WheelTimePicker(
    timeOptions: List<String>,
    selectedTime: MutableState<String>,
    onTimeSelected: (String) -> Unit
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = maxOf(0, timeOptions.indexOf(selectedTime.value) - 1))
    LazyColumn(
        state = listState,
        modifier = Modifier.width(72.dp).height(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        items(timeOptions) { option ->
            val selected = option == selectedTime.value
            Text(
                text = option,
                modifier = Modifier
                    .clickable {
                        selectedTime.value = option
                        onTimeSelected(option)
                    }
                    .padding(vertical = 8.dp, horizontal = 16.dp),
                color = if (selected) theme.primary else Color.Gray,
                fontSize = if (selected) 22.sp else 18.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/** The text of the availability button: the chosen "yyyy-MM-dd HH:mm", or the prompt. */
@Composable
fun ScheduleButtonContent(buttonLabel: String, dateAvailability: MutableState<String>, colors: PropertyColors) {
    Text(
        text = buttonLabel,
        style = TextStyle(
            textAlign = TextAlign.Center,
            color = if (dateAvailability.value.isBlank()) Color.Gray else colors.primary,
            fontSize = 16.sp
        )
    )
}

/**
 * The availability popup: a date, an hour and a minute. SELECT writes "yyyy-MM-dd HH:mm" into
 * [dateAvailability] and closes the popup; with no date picked it does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SchedulePickerContent(
    colors: PropertyColors,
    datePickerState: DatePickerState,
    selectedHour: MutableState<String>,
    hours: List<String>,
    selectedMinute: MutableState<String>,
    minutes: List<String>,
    showDatePicker: MutableState<Boolean>,
    dateAvailability: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .background(Color.White, shape = RoundedCornerShape(10.dp))
            .padding(16.dp)
    ) {
        Text(
            text = "Select Date & Time",
            style = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp, textAlign = TextAlign.Center, color = colors.primary),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        )
        DatePicker(state = datePickerState, showModeToggle = false, modifier = Modifier.fillMaxWidth())
        Text(
            text = "Select a Time",
            style = TextStyle(fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, color = Color.Black),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            WheelTimePicker(timeOptions = hours, selectedTime = selectedHour) {}
            WheelTimePicker(timeOptions = minutes, selectedTime = selectedMinute) {}
        }
        Spacer(modifier = Modifier.height(20.dp))
        Button(
            onClick = {
                val selectedDateMillis = datePickerState.selectedDateMillis ?: return@Button
                // The picker's millis are midnight UTC of the chosen day.
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                    timeInMillis = selectedDateMillis
                    set(Calendar.HOUR_OF_DAY, selectedHour.value.toInt())
                    set(Calendar.MINUTE, selectedMinute.value.toInt())
                }
                dateAvailability.value = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    .apply { timeZone = calendar.timeZone }.format(calendar.time)
                showDatePicker.value = false
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = Color.White)
        ) {
            Text(text = "SELECT", style = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp))
        }
    }
}

@Composable
private fun FieldLabel(text: String, colors: PropertyColors) =
    Text(text, color = colors.primary, style = TextStyle(fontWeight = FontWeight.SemiBold))

@Composable
fun ShortDescriptionLabel(colors: PropertyColors) = FieldLabel("Short Description", colors)

@Composable
fun ConcernDetailsLabel(colors: PropertyColors) = FieldLabel("Concern Details", colors)

@Composable
fun MobileNumberLabel(colors: PropertyColors) = FieldLabel("Mobile Number", colors)

/** The upload button's text: the picked file's name, or the prompt. */
@Composable
fun ImageUploadButtonContent(colors: PropertyColors, concernImageUri: MutableState<Uri?>) {
    Text(
        text = concernImageUri.value?.let { "Selected File: ${it.lastPathSegment.toString().substringAfterLast('/')}" }
            ?: "Tap here to Upload File (Optional)",
        color = colors.primary
    )
}

/** The submit button's text, "Submit" or "Submitting" while the request runs. */
@Composable
fun SubmitButtonContent(buttonText: MutableState<String>) {
    Text(text = buttonText.value)
}
