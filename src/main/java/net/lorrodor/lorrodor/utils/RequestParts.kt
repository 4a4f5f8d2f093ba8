package net.lorrodor.lorrodor.utils

import java.io.File
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** A plain-text multipart field. */
fun String.toPlainBody(): RequestBody = toRequestBody("text/plain".toMediaType())

fun Int.toPlainBody(): RequestBody = toString().toPlainBody()

/** One "bills[]" field per bill number. */
fun billsToParts(billNos: List<String>): List<MultipartBody.Part> =
    billNos.map { MultipartBody.Part.createFormData("bills[]", it) }

/** One "proof_of_payment[]" file part per file, typed by its name. */
fun proofToParts(files: List<File>): List<MultipartBody.Part> = files.map { file ->
    val type = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaType()
    MultipartBody.Part.createFormData("proof_of_payment[]", file.name, file.asRequestBody(type))
}
