package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// The form's dropdown and field colours, shared by the create pages (moved as they were from
// CreateConcernPage.kt, so that pages built before it can use them).

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DropdownField(
    label: String,
    selectedValue: String,
    expanded: Boolean,
    onExpandedChange: () -> kotlin.Unit,
    options: List<String>,
    onSelect: (String) -> kotlin.Unit,
    primaryColor: Color
) {
    // Stateless dropdown: the caller owns the expanded flag. onExpandedChange ignores the Boolean
    // the box passes and just asks the caller to toggle.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { onExpandedChange() },
        modifier = Modifier.fillMaxWidth()
    ) {
        // readOnly with a no-op onValueChange, so the text only ever shows selectedValue.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            label = {
                Text(
                    label,
                    style = TextStyle(fontWeight = FontWeight.SemiBold)
                )
            },
            readOnly = true,
            textStyle = TextStyle(color = Color.Black),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            colors = outlinedColors(primaryColor),
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)
        )

        // Dismissal also goes through the toggle, which closes the menu because dismissal only
        // happens while it is open.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange() }
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = { onSelect(option) }
                )
            }
        }
    }
}

/**
 * Focused cursor, border and label use the theme colour. The unfocused border is always light
 * grey.
 */
@Composable
fun outlinedColors(primaryColor: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    cursorColor = primaryColor,
    focusedBorderColor = primaryColor,
    unfocusedBorderColor = Color(0xFFCCCCCC),
    focusedLabelColor = primaryColor,
)
