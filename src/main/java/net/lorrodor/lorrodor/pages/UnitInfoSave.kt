/*
 * Saves a unit's deed-of-sale details by sending them as one multipart update, then shows a toast
 * saying whether the save worked. Each text field becomes a plain-text body. Each document slot
 * takes the file the user picked if there is one; otherwise it uses the path already stored on the
 * deed. Picked files are first copied into temp files in the cache, and every copy is deleted
 * after the request, whether it succeeded or failed.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.DeedOfSale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun saveUnitInfo(
    pickedFiles: SnapshotStateMap<String, Uri>,
    context: Context,
    purchasingPrice: MutableState<String>,
    status: MutableState<String>,
    turnOverDate: MutableState<String>,
    acceptanceDate: MutableState<String>,
    remarks: MutableState<String>,
    size: MutableState<String>,
    occupancy: MutableState<String>,
    deed: MutableState<DeedOfSale?>
) {
    // The copies this save makes for the upload; they are done with once its call has ended.
    val copies = mutableListOf<File>()
    try {
        // build RequestBody parts from text fields (optional ones only when non-blank)
        val priceBody = purchasingPrice.value.toRequestBody("text/plain".toMediaTypeOrNull())
        // Price and status are always sent, even when empty.
        val statusBody = status.value.toRequestBody("text/plain".toMediaTypeOrNull())
        // The optional fields below become null when blank, so a value like "  " sends nothing
        // rather than whitespace.
        val turnoverBody = turnOverDate.value.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val acceptanceBody = acceptanceDate.value.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val remarksBody = remarks.value.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val sizeBody = size.value.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        val occupancyBody = occupancy.value.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaTypeOrNull())

        // files: prefer picked Uri, otherwise use the deed's stored path strings
        val contractPart = if (pickedFiles["contract"] != null) createPartFromUri(context, "contract", pickedFiles["contract"]!!, copies) else createPart("contract", deed.value?.contract)
        val titlePart = if (pickedFiles["title"] != null) createPartFromUri(context, "title", pickedFiles["title"]!!, copies) else createPart("title", deed.value?.title)
        val taxPart = if (pickedFiles["tax_declaration"] != null) createPartFromUri(context, "tax_declaration", pickedFiles["tax_declaration"]!!, copies) else createPart("tax_declaration", deed.value?.tax_declaration)
        val dosPart = if (pickedFiles["deed_of_sales"] != null) createPartFromUri(context, "deed_of_sales", pickedFiles["deed_of_sales"]!!, copies) else createPart("deed_of_sales", deed.value?.deed_of_sales)
        val ctsPart = if (pickedFiles["contract_to_sell"] != null) createPartFromUri(context, "contract_to_sell", pickedFiles["contract_to_sell"]!!, copies) else createPart("contract_to_sell", deed.value?.contract_to_sell)
        val comsPart = if (pickedFiles["certificate_of_membership"] != null) createPartFromUri(context, "certificate_of_membership", pickedFiles["certificate_of_membership"]!!, copies) else createPart("certificate_of_membership", deed.value?.certificate_of_membership)
        val bpPart = if (pickedFiles["business_permit"] != null) createPartFromUri(context, "business_permit", pickedFiles["business_permit"]!!, copies) else createPart("business_permit", deed.value?.business_permit)

        // execute network call
        Log.d("UnitInfoSave", "Sending update for deed uuid=${deed.value?.uuid}")
        // If deed.value or its property_uuid is null, the !! throws before any request is made.
        // The catch below turns that into a "Save failed" toast.
        val response = RetrofitInstance.deedofsale(context).updateDeedOfSale(
            "owner",
            deed.value?.property_uuid!!,
            deed.value?.uuid ?: "",
            priceBody,
            statusBody,
            turnoverBody,
            acceptanceBody,
            remarksBody,
            contractPart,
            titlePart,
            taxPart,
            dosPart,
            ctsPart,
            comsPart,
            bpPart,
            sizeBody,
            occupancyBody
        )

        Log.d("UnitInfoSaveResponse", response.toString())
        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops. Without this check, a cancelled
        // save would be reported to the user as a failure.
        if (e is CancellationException) throw e
        Log.e("UnitInfoSaveError", e.toString())
        Toast.makeText(context, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        // Runs on success, failure and cancellation alike, so cached copies never outlive this
        // save. The results of delete are ignored.
        copies.forEach { it.delete() }
    }
}

/**
 * Create a multipart part from a local filesystem path.
 * Returns null if path is null/blank or file doesn't exist.
 */
private fun createPart(fieldName: String, path: String?): MultipartBody.Part? {
    // Null and blank paths are treated the same: the field is skipped.
    if (path.isNullOrBlank()) return null
    val f = File(path)
    // A stored path whose file is gone yields null, so the field is omitted instead of failing the
    // whole save.
    if (!f.exists()) return null
    // A file with no extension falls back to "dat". Any extension the map doesn't know gets
    // application/octet-stream.
    val ext = f.extension.ifBlank { "dat" }
    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    val reqBody = f.asRequestBody(mime.toMediaTypeOrNull())
    // The upload's filename is the local file's own name.
    return MultipartBody.Part.createFormData(fieldName, f.name, reqBody)
}

// build a Part from a Uri by copying it to a temp file in cache
private suspend fun createPartFromUri(context: Context, fieldName: String, uri: Uri, copies: MutableList<File>): MultipartBody.Part? = withContext(Dispatchers.IO) {
    try {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        // For example, a resolver type of application/pdf gives the extension "pdf", producing a
        // temp file such as upload_contract_<random>.pdf.
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "dat"
        val tmp = File.createTempFile("upload_${fieldName}_", ".${ext}", context.cacheDir)
        // The file is registered before copying, so even if the copy throws, saveUnitInfo's
        // finally block still deletes it.
        copies += tmp
        resolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tmp).use { output ->
                input.copyTo(output)
            }
        }
        val reqBody = tmp.asRequestBody(mime.toMediaTypeOrNull())
        // The part's filename is the temp file's name, not the name of the picked document.
        MultipartBody.Part.createFormData(fieldName, tmp.name, reqBody)
    } catch (ex: Exception) {
        Log.e("UnitInfoSave", "Failed to create part from uri: ${ex.message}")
        // A failed copy aborts the save, which then tells the user it failed.
        throw ex
    }
}
