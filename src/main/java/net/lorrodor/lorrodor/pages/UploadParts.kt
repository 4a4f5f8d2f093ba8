/*
 * Turns a picked content Uri into a multipart file part on the IO dispatcher. The MIME type comes
 * from the resolver, then from the Uri's extension, and otherwise falls back to octet-stream. The
 * whole file is read into memory, and a stream that cannot be opened throws IOException, which
 * callers catching IOException report like a network failure.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The picked file behind [uri] as the multipart file field [name], with its own file name and type. */
internal suspend fun uriFilePart(context: Context, name: String, uri: Uri): MultipartBody.Part = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val mime = resolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        ?: "application/octet-stream"
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("Cannot read $uri")
    val fileName = uri.lastPathSegment?.substringAfterLast('/') ?: name
    MultipartBody.Part.createFormData(name, fileName, bytes.toRequestBody(mime.toMediaTypeOrNull()))
}
