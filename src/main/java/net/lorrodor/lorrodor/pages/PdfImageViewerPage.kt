package net.lorrodor.lorrodor.pages

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.PdfBitmapConverter
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Shows one attachment from the server: a PDF page by page, anything else as an image.
 */
@Composable
fun PdfImageViewerPage(url: String, title: String, navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    val isPdf = url.substringBefore('?').endsWith(".pdf", ignoreCase = true)
    var pages by remember { mutableStateOf<List<Bitmap>?>(null) }
    var failed by remember { mutableStateOf(false) }

    LaunchedEffect(url) {
        if (!isPdf) return@LaunchedEffect
        try {
            val file = File(context.cacheDir, "attachment.pdf")
            withContext(Dispatchers.IO) { URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
            pages = PdfBitmapConverter(context).uriToBitmaps(Uri.fromFile(file))
        } catch (e: IOException) {
            failed = true
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(theme.primary),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { navigator.navigateUp() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = theme.onPrimary)
            }
            Text(title, color = theme.onPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        }
        when {
            !isPdf -> AsyncImage(
                model = url,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
            failed -> Text("Cannot open this file", color = Color(0xFFC62828))
            pages == null -> CircularProgressIndicator(color = theme.primary)
            else -> LazyColumn(
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(pages!!) { page ->
                    Image(page.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}
