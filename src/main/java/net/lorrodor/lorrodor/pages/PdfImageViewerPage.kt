package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.PdfBitmapConverter
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import org.json.JSONArray
import java.io.File
import java.net.URL

/**
 * Shows an attachment: [url] is one file's address, or a JSON array of addresses (a payment
 * request's proofs), shown one under the other. A file on the server is downloaded; a file picked
 * on the phone (content:// or file://) is read in place.
 */
@Composable
fun PdfImageViewerPage(url: String, title: String, navigator: DestinationsNavigator) {
    val files = remember(url) {
        if (url.startsWith("[")) JSONArray(url).let { array -> List(array.length()) { array.getString(it) } } else listOf(url)
    }
    Scaffold(
        topBar = { TopBar(onBack = { navigator.navigateUp() }, title = title) },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(files) { file -> AttachmentFile(file, title) }
        }
    }
}

/** One file of the viewer: a PDF page by page, anything else as an image. */
@Composable
private fun AttachmentFile(url: String, title: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val uri = remember(url) { Uri.parse(url) }
    val isHttp = uri.scheme == "http" || uri.scheme == "https"
    val isPdf = remember(url) {
        url.substringBefore('?').endsWith(".pdf", ignoreCase = true) ||
            (!isHttp && context.contentResolver.getType(uri) == "application/pdf")
    }
    var pages by remember { mutableStateOf<List<Bitmap>?>(null) }
    var failed by remember { mutableStateOf(false) }

    LaunchedEffect(url) {
        if (!isPdf) return@LaunchedEffect
        // Any failure to fetch or draw the file is told on the page: PdfRenderer throws more than
        // IOException (a protected PDF, a renderer that isn't there).
        try {
            val local = if (!isHttp) uri else {
                val file = File(context.cacheDir, "attachment-${url.hashCode()}.pdf")
                withContext(Dispatchers.IO) { URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
                Uri.fromFile(file)
            }
            pages = PdfBitmapConverter(context).uriToBitmaps(local)
        } catch (e: Exception) {
            failed = true
        }
    }

    when {
        !isPdf -> AsyncImage(
            model = url,
            contentDescription = title,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit
        )
        failed -> Text("Cannot open this file", color = Color(0xFFC62828))
        pages == null -> CircularProgressIndicator(color = theme.primary)
        else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            pages!!.forEach { page ->
                Image(page.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
