/*
 * Shows a property's bulletins and opens a chosen one in a modal with its attachment. BulletinPage
 * fetches the list once the auth view model reports an authenticated user, then picks a loading,
 * error, empty or list view from its state. Tapping a BulletinItem puts that bulletin into
 * selectedBulletin, which draws the modal and starts loadBulletinAttachment. That function
 * downloads the file and fills state holders that BulletinDetail reads. Closing the modal clears
 * selectedBulletin, which drops the modal's state and cancels any download still running.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.PdfBitmapConverter
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Bulletin
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.DateTimeUtils
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.URL

@Destination
@Composable
fun BulletinPage(nav: DestinationsNavigator, authViewModel: AuthViewModel, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    // Remembered so one converter lives across recompositions instead of a new one each frame.
    val pdfBitmapConverter = remember { PdfBitmapConverter(context) }
    val backgroundColor = Color(0xFFF5F5F5)

    // State
    val bulletins = remember { mutableStateOf<List<Bulletin>>(emptyList()) }
    // Null means no modal. BulletinItem sets it; a backdrop tap or the Close button clears it.
    val selectedBulletin = remember { mutableStateOf<Bulletin?>(null) }
    // Starts true and is only set false after an authenticated fetch ends. Without an
    // authenticated user the shimmer cards stay on screen.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Both flows are read as state so that their values can key the fetch effect below.
    val isAuthed = authViewModel.isAuthenticated.collectAsState()
    val user = authViewModel.user.collectAsState()

    // Shimmer effect
    val shimmerHighlight = remember {
        PlaceholderHighlight.shimmer(
            highlightColor = theme.primary.copy(alpha = 0.3f)
        )
    }


    // Keyed on user and auth state, so a change to either cancels a running fetch and starts a new
    // one. isLoading is not set back to true, so earlier results stay visible meanwhile.
    LaunchedEffect(user.value, isAuthed.value) {
        // Only proceed if we have an authenticated user
        if (isAuthed.value == true && user.value != null) {
            try {
                val service = RetrofitInstance.bulletin(context)
                // The result replaces the whole list, and a success clears any earlier error.
                val response = service.getbulletin(propertyUuid)
                bulletins.value = response
                errorMessage.value = null
            } catch (e: Exception) {
                // A restart of this effect cancels the fetch; that is no error.
                if (e is CancellationException) throw e
                Log.e("BulletinPage", "Error fetching bulletins", e)
                // localizedMessage can be null; the exception's name is shown then.
                errorMessage.value = e.localizedMessage ?: e.toString()
            } finally {
                isLoading.value = false
            }
        }
    }

    Scaffold(
        topBar = { TopBar(
            { nav.navigate(HomePageDestination(propertyUuid)) },
            title = "Bulletins",
            onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
        ) },
        containerColor = backgroundColor
    ) { innerPadding ->
        Box(
            Modifier
                .background(backgroundColor)
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // Branch order matters: loading wins over an error, and an error wins over an empty
            // list.
            if (isLoading.value) {
                // Loading State: Show 3 Shimmering Cards
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Three fixed placeholders stand in for the list, whatever its final length.
                    items(3) { ShimmerItem(shimmerHighlight) }
                }
            } else if (errorMessage.value != null) {
                // Error State
                Text(
                    text = "Error: ${errorMessage.value}",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.error
                )
            } else if (bulletins.value.isEmpty()) {
                // Empty State
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No Announcements Found", color = Color.Gray)
                }
            } else {
                // Success State: Show List
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by position, so a refreshed list reuses rows by index.
                    items(bulletins.value) { bulletin ->
                        BulletinItem(bulletin, selectedBulletin, theme)
                    }
                }
            }

            // Detail Dialog (Modal)
            selectedBulletin.value?.let { bulletin ->
                val renderedPages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
                // These are remembered inside the let, so they live only while a bulletin is open
                // and start empty on the next open.
                val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }
                val attachmentLoading = remember { mutableStateOf(false) }
                val unsupportedAttachment = remember { mutableStateOf(false) }

                // Keyed on the bulletin. When the modal leaves composition, this coroutine and its
                // download are cancelled.
                LaunchedEffect(bulletin) {
                    loadBulletinAttachment(
                        bulletin = bulletin,
                        attachmentLoading = attachmentLoading,
                        context = context,
                        pdfBitmapConverter = pdfBitmapConverter,
                        renderedPages = renderedPages,
                        imageBitmap = imageBitmap,
                        unsupportedAttachment = unsupportedAttachment
                    )
                }

                // The dimmed backdrop fills the page over the list, and a tap on it closes the
                // modal.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.6f))
                        .clickable { selectedBulletin.value = null },
                    contentAlignment = Alignment.Center
                ) {
                    Card(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    ) {
                        // Card's content lambda has a ColumnScope receiver, which BulletinDetail
                        // needs as an extension.
                        BulletinDetail(
                            bulletin = bulletin,
                            shimmerHighlight = shimmerHighlight,
                            theme = theme,
                            attachmentLoading = attachmentLoading,
                            renderedPages = renderedPages,
                            imageBitmap = imageBitmap,
                            unsupportedAttachment = unsupportedAttachment,
                            selectedBulletin = selectedBulletin
                        )
                    }
                }
            }
        }
    }
}

/** One bulletin of the list; a tap opens its detail. */
@Composable
fun BulletinItem(bulletin: Bulletin, selectedBulletin: MutableState<Bulletin?>, theme: PropertyColors) {
    // The container is transparent, so the card's look comes from BulletinCardContent; the card
    // adds shape, elevation and the tap.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { selectedBulletin.value = bulletin },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // BulletinCardContent returns a composable with a ColumnScope receiver, which is called
        // here with the card's own scope.
        BulletinCardContent(theme, bulletin).invoke(this)
    }
}

/**
 * Fetches the bulletin's attachment from the server's storage: a PDF becomes one bitmap a page, an
 * image one bitmap, anything else is marked unsupported.
 */
suspend fun loadBulletinAttachment(
    bulletin: Bulletin,
    attachmentLoading: MutableState<Boolean>,
    context: Context,
    pdfBitmapConverter: PdfBitmapConverter,
    renderedPages: MutableState<List<Bitmap>>,
    imageBitmap: MutableState<Bitmap?>,
    unsupportedAttachment: MutableState<Boolean>
) {
    // With no attachment it returns before setting any flag, so the detail shows only its text and
    // the Close button.
    val path = bulletin.attachment ?: return
    attachmentLoading.value = true
    try {
        // The cache file is named after the last path segment: "docs/2/report.PDF" becomes
        // "report.PDF". Two attachments with the same name share one cache file, and the later
        // download overwrites the earlier.
        val file = File(context.cacheDir, path.substringAfterLast('/'))
        withContext(Dispatchers.IO) {
            // The blocking network copy runs on the IO dispatcher, and use closes both streams
            // even if the copy throws.
            URL("${RetrofitInstance.BASE_DOMAIN}/storage/$path").openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        // Lowercasing lets "report.PDF" match "pdf". The type is chosen by file name only, not by
        // the downloaded bytes.
        when (file.extension.lowercase()) {
            "pdf" -> renderedPages.value = pdfBitmapConverter.uriToBitmaps(Uri.fromFile(file))
            "png", "jpg", "jpeg", "gif", "webp", "bmp" -> imageBitmap.value = BitmapFactory.decodeFile(file.path)
            else -> unsupportedAttachment.value = true
        }
    } catch (e: IOException) {
        // Only IOException, from network or file access, becomes the unsupported message. Any
        // other exception passes on to the caller.
        unsupportedAttachment.value = true
    } finally {
        // The flag is cleared in finally so the shimmer box ends on success, failure or an early
        // exception alike.
        attachmentLoading.value = false
    }
}

/** The opened bulletin: its text, then its attachment, and a Close button. */
@Composable
fun ColumnScope.BulletinDetail(
    bulletin: Bulletin,
    shimmerHighlight: PlaceholderHighlight,
    theme: PropertyColors,
    attachmentLoading: MutableState<Boolean>,
    renderedPages: MutableState<List<Bitmap>>,
    imageBitmap: MutableState<Bitmap?>,
    unsupportedAttachment: MutableState<Boolean>,
    selectedBulletin: MutableState<Bulletin?>
) {
    // Height is capped at 560 dp with its own scroll, so long text or many PDF pages scroll inside
    // the card.
    Column(
        modifier = Modifier
            .padding(20.dp)
            .heightIn(max = 560.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(bulletin.title, color = theme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // A missing event time shows "N/A" instead of a formatted date.
        Text(bulletin.event_at?.let { DateTimeUtils.formatReadableDateTime(it) } ?: "N/A", color = Color.Gray)
        Text(bulletin.description, color = Color.Black)
        // Loading is checked first, then unsupported. Otherwise the image and any PDF pages are
        // drawn, and either may be empty.
        when {
            attachmentLoading.value -> Box(
                Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .placeholder(visible = true, color = Color.LightGray, highlight = shimmerHighlight)
            )
            unsupportedAttachment.value -> Text("This attachment can't be shown here", color = Color.Gray)
            else -> {
                imageBitmap.value?.let { Image(it.asImageBitmap(), contentDescription = "Attachment", modifier = Modifier.fillMaxWidth()) }
                renderedPages.value.forEach { Image(it.asImageBitmap(), contentDescription = "Attachment page", modifier = Modifier.fillMaxWidth()) }
            }
        }
        // Clearing the selection removes the modal block, the same as a backdrop tap.
        Button(
            onClick = { selectedBulletin.value = null },
            modifier = Modifier.align(Alignment.End),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = theme.onPrimary)
        ) {
            Text("Close")
        }
    }
}
