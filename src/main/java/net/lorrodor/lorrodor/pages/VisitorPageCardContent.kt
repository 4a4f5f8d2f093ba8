/*
 * Builds the Compose body of a card for one visitor record, with labelled fields laid out in rows
 * and, for approved visitors only, an export button. Everything the card needs is captured at
 * construction. The ColumnScope invoke operator emits the layout from within a caller's Column.
 * Pressing Export goes through onExportClick, which launches exportApprovedVisitor on the supplied
 * coroutine scope with the context, property id, visitor and user state. Nullable fields fall back
 * to placeholder text, so every label shows a value.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.dataclasses.VisitorResponse
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * Renders one visitor's details as a card; theme supplies the gradient and button colour, while
 * statusColor tints only the status chip.
 */
internal class VisitorPageCardContent(
    private val theme: PropertyColors,
    private val visitor: VisitorResponse,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val context: Context,
    private val propertyUuid: String,
    private val statusColor: Color
) {
    /**
     * This is declared as a ColumnScope extension operator, so it can only be called where a
     * ColumnScope receiver is available, such as a caller's Column content. The body never uses
     * that receiver and emits its own Column instead.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Background comes before padding, so the gradient also fills the 16.dp inset. spacedBy
        // puts 8.dp between each of the field blocks below.
        Column(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            theme.background,
                            Color.White
                        )
                    )
                )
                .padding(16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Row 1: Visitor name & status
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // In each two-field row, SpaceBetween pushes the start-aligned left column and the
                // end-aligned right column to opposite edges.
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("Name", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    // A missing visitor name shows "Unknown", while the other missing fields show
                    // "N/A".
                    Text(visitor.visitor ?:  "Unknown", color = Color.Black, fontWeight = FontWeight.Bold)
                }
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End) {
                    // The chip fills with the status colour at 0.15 alpha and draws its text in
                    // the full colour, so the label stays readable against its own tint.
                    Box(
                        modifier = Modifier
                            .background(
                                color = statusColor.copy(alpha = 0.15f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Only the first character is uppercased. For example, "approved" becomes
                        // "Approved" and "PENDING" is unchanged. An empty status stays empty
                        // because there is no first character.
                        val capitalizedStatus = visitor.status.replaceFirstChar {
                            it.uppercase()
                        }

                        Text(
                            capitalizedStatus,
                            color = statusColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }

            // Row 2: Email & Mobile
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("Email ", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    // The fallback applies only to null, so an empty email renders as a blank
                    // value under its label.
                    Text(visitor.email ?:  "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
                }
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End) {
                    Text("Mobile ", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    Text(visitor.mobile_number ?:  "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            }

            // Reason sits in a plain Column rather than a Row because it has no partner field, so
            // it runs from the start edge alone.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Reason
                Text("Reason", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                Text(visitor.reason_to_visit ?:  "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
            }
            // Row 4: Arrival & Departure
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top) {
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("Arrival", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    // Arrival and departure strings are shown exactly as received, with no date
                    // formatting.
                    Text(visitor.arrived_at ?:  "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
                }
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End) {
                    Text("Departure", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Normal)
                    Text(visitor.departed_at ?:  "N/A", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            }

            // Export Button (only for approved)
            if (visitor.status.equals("approved", ignoreCase = true)) {
                // The status check ignores case, so "Approved" or "APPROVED" also show the button.
                // Any other status, including an empty one, shows no button.
                Button(
                    onClick = {
                        onExportClick(scope, context, propertyUuid, visitor, user)
                    },
                    modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary,
                            contentColor = Color.White
                        )
                    ) {
                        Text("Export")
                    }
                }
            }
    }

    /**
     * These parameters shadow the class fields of the same names. The only call site passes those
     * fields, so the values match what the card was built with.
     */
    private fun onExportClick(
        scope: CoroutineScope,
        context: android.content.Context,
        propertyUuid: String,
        visitor: VisitorResponse,
        user: State<User?>
    ) {
        // The click handler returns immediately, and exportApprovedVisitor runs in a coroutine on
        // the supplied scope. Cancelling that scope cancels the work.
        scope.launch {
            // The user is passed as State rather than its current value, so reading the user is
            // left to exportApprovedVisitor when the coroutine runs.
            exportApprovedVisitor(context, propertyUuid, visitor, user)
        }
    }
}
