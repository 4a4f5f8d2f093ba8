/*
 * Building blocks for the visitor form. DateTimePickerField owns no value: the caller passes the
 * current text and gets each new one through onValueChange, and the field only chains two platform
 * dialogs to produce it. Every label goes through one private helper, so they all share the
 * theme's primary colour. The valid-ID text follows whether the caller's Uri state holds a file.
 */
package net.lorrodor.lorrodor.pages

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A date-and-time field: it shows the value, or the label while empty; a tap asks for a date and
 * then a time, starting from now, and hands back "yyyy-MM-dd HH:mm".
 */
@Composable
fun DateTimePickerField(label: String, value: String, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    // The theme is looked up from the stored subdomain on every composition, so the text colour
    // follows whatever SubdomainColors returns at that moment.
    val theme = SubdomainColors.getTheme(context)
    OutlinedButton(
        onClick = {
            val cal = Calendar.getInstance()
            DatePickerDialog(context, { _, y, m, d ->
                cal.set(y, m, d)
                // The time dialog is opened only from inside the date callback, so cancelling the
                // date dialog leaves the value untouched. Its starting hour and minute still come
                // from now, because cal.set(y, m, d) changed only the date.
                TimePickerDialog(context, { _, hour, minute ->
                    cal.set(Calendar.HOUR_OF_DAY, hour)
                    cal.set(Calendar.MINUTE, minute)
                    // Example: 2026-12-31 and then 3:05 PM in the 12-hour dialog give "2026-12-31
                    // 15:05". Locale.US keeps the digits fixed whatever the device language, and
                    // the seconds left in cal are dropped.
                    onValueChange(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(cal.time))
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = theme.primary),
        border = BorderStroke(1.dp, Color(0xFFCCCCCC))
    ) {
        // An empty value doubles as the placeholder state: the label shows in gray, and any chosen
        // value shows in black.
        Text(value.ifEmpty { label }, color = if (value.isEmpty()) Color.Gray else Color.Black)
    }
}

@Composable
private fun VisitorFieldLabel(text: String, theme: PropertyColors) = Text(text, color = theme.primary)

@Composable
fun VisitorNameLabel(theme: PropertyColors) = VisitorFieldLabel("Visitor Name", theme)

@Composable
fun VisitorEmailLabel(theme: PropertyColors) = VisitorFieldLabel("Email", theme)

@Composable
fun VisitorMobileLabel(theme: PropertyColors) = VisitorFieldLabel("Mobile Number", theme)

@Composable
fun VisitorVehicleModelLabel(theme: PropertyColors) = VisitorFieldLabel("Vehicle Model", theme)

@Composable
fun VisitorMakeLabel(theme: PropertyColors) = VisitorFieldLabel("Vehicle Make", theme)

@Composable
fun VisitorVehicleYearLabel(theme: PropertyColors) = VisitorFieldLabel("Vehicle Year", theme)

@Composable
fun VisitorPlateLabel(theme: PropertyColors) = VisitorFieldLabel("Plate Number", theme)

@Composable
fun VisitorReasonLabel(theme: PropertyColors) = VisitorFieldLabel("Reason to Visit", theme)

/** The valid-ID button's text. */
@Composable
fun UploadValidIdLabel(validIdUri: MutableState<Uri?>) {
    Text(if (validIdUri.value == null) "Upload Valid ID" else "Valid ID Selected")
}
