/*
 * Opens the content URI read-only on the IO dispatcher and renders each page, in page order, into
 * an ARGB_8888 bitmap twice the page's size.
 */
package net.lorrodor.lorrodor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders every page of a PDF into a bitmap, white behind the page.
 */
class PdfBitmapConverter(private val context: Context) {
    suspend fun uriToBitmaps(uri: Uri): List<Bitmap> = withContext(Dispatchers.IO) {
        // The descriptor, the renderer and every page are closed by use even when rendering
        // throws; a null descriptor throws NullPointerException.
        context.contentResolver.openFileDescriptor(uri, "r")!!.use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                (0 until renderer.pageCount).map { index ->
                    renderer.openPage(index).use { page ->
                        Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888).also {
                            // A new bitmap starts transparent, so without this fill any area the
                            // page leaves unpainted would stay see-through.
                            it.eraseColor(Color.WHITE)
                            // With no clip and no transform the page is scaled to fill the whole
                            // bitmap; a 612×792 page lands on a 1224×1584 bitmap.
                            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                }
            }
        }
    }
}
