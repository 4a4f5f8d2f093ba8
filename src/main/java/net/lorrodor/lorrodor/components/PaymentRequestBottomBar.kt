/*
 * Shows a white row under a list of selected bills, with the count, the formatted total and a pay
 * button. It holds no state: the caller supplies all three values and decides what the button
 * does.
 */
package net.lorrodor.lorrodor.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.lorrodor.ui.theme.SubdomainColors

/**
 * The bar under the selected bills: how many, their total, and the button that opens the summary.
 */
@Composable
fun PaymentRequestBottomBar(
    selectedCount: Int,
    totalAmount: Double,
    onClick: () -> Unit
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // The plural is fixed text, so one bill reads "1 bill(s) selected".
            Text("$selectedCount bill(s) selected", fontSize = 13.sp, color = Color.Gray)
            // Two decimals without grouping: a total of 1500.0 reads "Total: ₱ 1500.00".
            Text(String.format("Total: ₱ %.2f", totalAmount), fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color.Black)
        }
        // The click is only forwarded; the button is shown and enabled even when selectedCount is
        // 0.
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
        ) {
            Text("Pay Now")
        }
    }
}
