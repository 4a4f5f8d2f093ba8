/*
 * Draws one payment request as a card inside a Compose column: batch number and creation time,
 * particular and status badge, unit, amount and mode of payment, an optional rejection reason, and
 * a button that opens the proof of payment. The class holds the theme, the request and the
 * navigator as constructor state, and Content needs a ColumnScope receiver, so it is called from
 * inside a Column. The status text picks the badge colour. On click, the proof field is read
 * either as a JSON array of paths or as one path. Each path becomes a full URL, which is handed to
 * the viewer destination.
 */
package net.lorrodor.lorrodor.pages

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.PaymentRequest
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import org.json.JSONArray

/**
 * All three values are read only inside Content; navigator is used only by the proof-of-payment
 * click handler.
 */
class PaymentRequestCardContent(
    private val theme: PropertyColors,
    private val paymentRequest: PaymentRequest,
    private val navigator: DestinationsNavigator
) {
    @Composable
    fun ColumnScope.Content() {
        // Fills the width and paints a left-to-right gradient from the theme background to white
        // behind 16dp of padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(theme.background, Color.White)
                    )
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Matching is case-insensitive through lowercase(): "Approved" gives primary,
                // "PENDING" gives accent, "declined" gives a fixed red, and any other value, such
                // as "paid", gives gray.
                val statusColor = when (paymentRequest.status.lowercase()) {
                    "approved" -> theme.primary
                    "pending" -> theme.accent
                    "declined" -> Color(0xFFE53935)
                    else -> Color.Gray
                }

                // SpaceBetween keeps the batch label and value at the left edge and pushes the
                // formatted creation time to the right edge.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                )
                {
                    Row(modifier = Modifier, verticalAlignment = Alignment.Top) {
                        Text(
                            "Batch No.:", color = Color.Black, fontSize = 14.sp
                        )
                        Text(
                            paymentRequest.batch_no, color = Color.Black, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // How the created_at string is parsed and displayed is decided entirely by
                    // DateTimeUtils.formatReadableDateTime.
                    Text(
                        DateTimeUtils.formatReadableDateTime(paymentRequest.created_at),
                        color = theme.primary,
                        fontSize = 14.sp
                    )
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            "Particular", color = Color.Black, fontSize = 14.sp
                        )
                        // bill.particular has no fixed shape here. It is used only when it is a
                        // Map holding a String under the key "particular"; null, a plain string, a
                        // list or a non-string value all give null.
                        val particular: String? =
                            (paymentRequest.bill.particular as? Map<*, *>)?.get("particular") as? String
                        // Only a lowercase first character is title-cased: "water" becomes "Water"
                        // and "GAS" stays "GAS". An empty string is not null, so it shows as empty
                        // text rather than "Bill".
                        val formatted =
                            particular?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } // Safe replace
                                ?: "Bill" // Default to "Bill" if null
                        Text(
                            formatted,
                            color = Color.Black,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    // Only the first character is uppercased, so "pending" shows as "Pending" and
                    // "PENDING" stays "PENDING", while the badge colour still comes from the
                    // lowercased match above.
                    Text(
                        paymentRequest.status.replaceFirstChar { it.uppercase() },
                        modifier = Modifier
                            .background(statusColor, RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.height(6.dp))
                // SpaceBetween spreads the unit, amount and mode columns across the width, and the
                // last column right-aligns its text.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            "Unit",
                            color = Color.Black,
                            fontSize = 14.sp
                        )
                        Text(
                            paymentRequest.bill.unit.unit,
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            "Amount: ",
                            color = Color.Black,
                            fontSize = 14.sp
                        )
                        // Amount is shown through its string form with a trailing space; no
                        // currency or number formatting is applied.
                        Text(
                            "${paymentRequest.amount} ",
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        Text(
                            "Mode of Payment ",
                            color = Color.Black,
                            fontSize = 14.sp
                        )
                        Text(
                            "${paymentRequest.mode_of_payment} ",
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // The block appears only when the reason is non-null and non-empty; a reason made
                // only of spaces is still shown.
                paymentRequest.reason_for_rejection?.takeIf { it.isNotEmpty() }?.let {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            "Reason of Declining:", color = Color.Black, fontSize = 14.sp
                        )
                        Text(
                            it, color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                }
                Spacer(modifier = Modifier.height(6.dp))

                // The button and its handler are composed only when proof_of_payment has text, so
                // the parsing below never runs for a missing proof.
                if (!paymentRequest.proof_of_payment.isNullOrEmpty()) {
                    // remember keys on paymentRequest and navigator, so the lambda is rebuilt only
                    // when either changes. The URL parsing runs on each click, not during
                    // composition.
                    val onProofClick = remember(paymentRequest, navigator) {
                        {
                            // Normalize raw string
                            val raw = paymentRequest.proof_of_payment
                                .replace("\\/", "/")
                                .trim()
                            // Absolute http or https paths are kept as they are. Any other path
                            // has its leading slashes trimmed and is placed under
                            // BASE_DOMAIN/storage, so "/receipts/a.jpg" becomes
                            // BASE_DOMAIN/storage/receipts/a.jpg.
                            fun buildUrl(path: String): String {
                                return if (path.startsWith("http://") || path.startsWith("https://")) {
                                    path
                                } else {
                                    "${RetrofitInstance.BASE_DOMAIN}/storage/${path.trimStart('/')}"
                                }
                            }

                            // Try to parse as JSON array first
                            var handled = false
                            // For text that is not a JSON array, such as "receipts/a.jpg", the
                            // JSONArray constructor throws. The catch below swallows that, so
                            // control reaches the single-path branch.
                            try {
                                val arr = JSONArray(raw)
                                val images = ArrayList<String>()
                                for (idx in 0 until arr.length()) {
                                    val s = arr.optString(idx).trim()
                                    if (s.isNotEmpty()) images.add(buildUrl(s))
                                }
                                // If the array parses but has no usable entry, handled stays
                                // false, and the single-path branch then treats the whole raw text
                                // as one path.
                                if (images.isNotEmpty()) {
                                    // The built URLs are re-encoded as a JSON array string and
                                    // sent through the same url parameter, so the viewer receives
                                    // either a JSON array string or a single URL there.
                                    val jsonString = JSONArray(images).toString()
                                    navigator.navigate(
                                        PdfImageViewerPageDestination(
                                            title = "Proof of Payment",
                                            url = jsonString
                                        )
                                    )
                                    // Setting the flag after navigating keeps the single-path
                                    // branch from opening a second viewer for the same click.
                                    handled = true
                                }
                            } catch (_: Exception) {
                                // Not a JSON array, fallthrough to single
                            }

                            if (!handled) {
                                // Single URL or plain relative path
                                val singleUrl = buildUrl(raw)
                                // Writes the resolved single URL to the debug log under the tag
                                // "MEDIA URLS".
                                Log.d("MEDIA URLS", singleUrl)
                                navigator.navigate(
                                    PdfImageViewerPageDestination(
                                        title = "Proof of Payment",
                                        url = singleUrl
                                    )
                                )
                            }
                        }
                    }

                    // The button spans the full width in the theme's primary colour and runs the
                    // remembered handler on each tap.
                    Button(
                        onClick = onProofClick,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = theme.primary, contentColor = Color.White
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text("Proof of Payment", fontSize = 16.sp)
                    }
                }
            }
        }
    }
}
