/*
 * Shows one statement of account and lets the user upload a proof of payment for it. On entry a
 * LaunchedEffect fetches any existing proof. The file picker's result starts an upload coroutine.
 * Both paths write the shared proof and message states, which the Column below renders. The
 * statement's own file opens in the PDF/image viewer through a storage URL built on
 * RetrofitInstance.BASE_DOMAIN.
 */
package net.lorrodor.lorrodor.pages

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.ProofOfPayment
import net.lorrodor.lorrodor.dataclasses.SOAIrpmi
import net.lorrodor.lorrodor.destinations.destinations.PdfImageViewerPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.toPlainBody
import retrofit2.HttpException
import java.io.IOException

/**
 * One statement of account: its file, and the proof of payment uploaded for it. Statements are the
 * unit owner's (dues are the owner's to pay), so the owner path is used.
 */
@Composable
fun SoaViewerPage(nav: DestinationsNavigator, propertyUuid: String, soa: SOAIrpmi) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val scope = rememberCoroutineScope()
    // Because this is a constant, it never changes the LaunchedEffect key; only a different soa.id
    // reruns the fetch.
    val type = "owner"
    // Stays null until a fetch or an upload returns a proof; after an upload, the server's reply
    // replaces it.
    var proof by remember { mutableStateOf<ProofOfPayment?>(null) }
    // Holds only the latest status or error line; each new outcome overwrites the previous one.
    var message by remember { mutableStateOf<String?>(null) }

    // Runs once per statement, and a new soa.id cancels a running fetch and starts over. Failures
    // leave proof untouched and only set message.
    LaunchedEffect(soa.id, type) {
        try {
            proof = RetrofitInstance.soa(context).getProofOfPayment(type, propertyUuid, soa.id)
        } catch (e: HttpException) {
            // A 404 means no proof exists yet, which the user sees as a status rather than an
            // error. Any other HTTP status gets the generic failure line.
            message = if (e.code() == 404) "No proof of payment yet" else "Could not load the proof of payment"
        } catch (e: IOException) {
            message = "Cannot reach the server"
        }
    }

    // GetContent hands back a null URI when the user backs out of the picker, and then nothing is
    // sent. The callback is not a coroutine, so the upload runs in the composition's scope and is
    // cancelled if the page leaves composition.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        scope.launch {
            try {
                // The statement id goes as a plain-text part and the picked file as the
                // "attachment" part. The returned proof replaces the state, so the status line
                // updates without a refetch.
                proof = RetrofitInstance.soa(context).uploadProofOfPayment(
                    type, propertyUuid, soa.id.toString().toPlainBody(), uriFilePart(context, "attachment", uri)
                )
                message = "Proof of payment uploaded"
            } catch (e: HttpException) {
                message = "Upload failed"
            } catch (e: IOException) {
                message = "Cannot reach the server"
            }
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigateUp() },
                title = "Statement of Account",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Falls back to the id when the statement has no period, e.g. "Statement #42".
            Text(soa.period ?: "Statement #${soa.id}", color = theme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // Formats with grouping and two decimals under the default locale; in an English
            // locale 12500.5 shows as "Amount due: Php 12,500.50".
            soa.amount?.let { Text("Amount due: Php %,.2f".format(it), color = Color.Black) }
            // The View button appears only when the statement has a file; its path is joined under
            // /storage/ on the base domain.
            soa.file?.let { file ->
                Button(
                    onClick = { nav.navigate(PdfImageViewerPageDestination(url = "${RetrofitInstance.BASE_DOMAIN}/storage/$file", title = "Statement of Account")) },
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = theme.onPrimary)
                ) { Text("View statement") }
            }
            // A proof without a status is shown as "submitted".
            proof?.let { Text("Proof of payment: ${it.status ?: "submitted"}", color = Color.Black) }
            message?.let { Text(it, color = Color.DarkGray) }
            // The picker accepts any MIME type, so the server decides whether the file is
            // acceptable.
            Button(
                onClick = { picker.launch("*/*") },
                colors = ButtonDefaults.buttonColors(containerColor = theme.secondary, contentColor = theme.onPrimary)
            ) { Text("Upload proof of payment") }
        }
    }
}
