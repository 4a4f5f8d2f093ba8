/*
 * Draws one bill as a full-width card. The caller owns the selection state: it passes isSelected
 * in and receives both click and long-click, so the card only reflects that state. The bill's
 * label comes from its loosely typed particular field, and its amount and status are formatted for
 * display.
 */
package net.lorrodor.lorrodor.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.lorrodor.dataclasses.BillResponse
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils

/**
 * One bill on the Bills page: its particular, number, date, amount and status. A long press starts
 * selecting; a selected card is outlined and tinted in the theme colour.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BillCard(
    bill: BillResponse,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // Looked up from the current context on each composition, so the card follows whatever colours
    // SubdomainColors gives for it.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // Gson decodes an untyped JSON object as a Map. For {"particular":"Water"} this yields
    // "Water"; a string, null, a non-string value or a missing key yields null.
    val particular = (bill.particular as? Map<*, *>)?.get("particular") as? String
    // Selection shows as the primary colour at 10% alpha plus a 2dp primary border; an unselected
    // card is plain white with no border.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) theme.primary.copy(0.1f) else Color.White),
        border = if (isSelected) BorderStroke(2.dp, theme.primary) else null,
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // Falls back to the word Bill whenever no label could be pulled from particular.
                Text(particular ?: "Bill", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Color.Black)
                Text("Bill No.: ${bill.bill_no}", fontSize = 13.sp, color = Color.Gray)
                // The date line is omitted entirely when bill_date is null, rather than showing an
                // empty row.
                bill.bill_date?.let { Text(DateTimeUtils.formatReadableDate(it), fontSize = 13.sp, color = Color.Gray) }
            }
            Column(horizontalAlignment = Alignment.End) {
                // Rounds to two decimals without grouping, so 1234.5 shows as "₱ 1234.50".
                Text(String.format("₱ %.2f", bill.bill), fontWeight = FontWeight.Bold, color = theme.primary)
                // Only the first character is capitalised ("paid" becomes "Paid"). The colour test
                // is an exact match on "paid", so any other status, such as "unpaid", is drawn in
                // red.
                Text(
                    bill.status.replaceFirstChar { it.uppercase() },
                    fontSize = 13.sp,
                    color = if (bill.status == "paid") theme.primary else Color(0xFFE53935)
                )
            }
        }
    }
}
