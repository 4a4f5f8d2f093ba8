/*
 * Registers visitors and exports approved ones. Two submitVisitor overloads serve a dialog and a
 * full page. Each reads its Compose states once and hands the plain values to sendVisitor. Then,
 * on the main thread, the dialog overload updates the list and closes the dialog, while the page
 * overload navigates to the success page. sendVisitor builds the multipart request and folds the
 * outcome into a Result, so callers only branch on success or failure and show its message.
 * exportApprovedVisitor downloads a visitor's file into app storage and reports the outcome in a
 * toast.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.dataclasses.VisitorResponse
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.utils.toPlainBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * The Add Visitor dialog's submit: once the server has the visitor it joins the list and the
 * dialog closes; otherwise the reason goes to [errorMessage] and the dialog stays.
 */
internal suspend fun submitVisitor(
    context: Context,
    propertyUuid: String,
    user: User?,
    validIdUri: MutableState<Uri?>,
    visitorName: MutableState<String>,
    visitorEmail: MutableState<String>,
    visitorMobile: MutableState<String>,
    selectedUnitUuid: MutableState<String?>,
    arrivalDatetime: MutableState<String>,
    departureDatetime: MutableState<String>,
    reasonToVisit: MutableState<String>,
    visitorVehicleModel: MutableState<String>,
    visitorMake: MutableState<String>,
    visitorVehicleYear: MutableState<String>,
    visitorPlateNumber: MutableState<String>,
    visitors: SnapshotStateList<VisitorResponse>,
    showCreateDialog: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // The field values are read once here, so edits made while the request runs are not sent.
    val result = sendVisitor(
        context, propertyUuid, user, validIdUri.value, visitorName.value, visitorEmail.value, visitorMobile.value,
        selectedUnitUuid.value, arrivalDatetime.value, departureDatetime.value, reasonToVisit.value,
        visitorVehicleModel.value, visitorMake.value, visitorVehicleYear.value, visitorPlateNumber.value
    )
    // Switches to the main dispatcher, so the list and dialog states change on the main thread
    // whichever thread sendVisitor returned on.
    withContext(Dispatchers.Main) {
        result.onSuccess { created ->
            visitors.add(created)
            // Clears any error left from an earlier failed try before the dialog closes.
            errorMessage.value = null
            showCreateDialog.value = false
        }.onFailure { errorMessage.value = it.message }
    }
}

/**
 * The create-visitor page's submit: the button reads "Submitting" while the request runs, which
 * disables it; once the server has the visitor the success page opens and returns to the visitor
 * list. A failure is shown in a toast and the button is freed again.
 */
internal suspend fun submitVisitor(
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    user: State<User?>,
    validIdUri: MutableState<Uri?>,
    visitorName: MutableState<String>,
    visitorEmail: MutableState<String>,
    visitorMobile: MutableState<String>,
    selectedUnitUuid: MutableState<String?>,
    arrivalDatetime: MutableState<String>,
    departureDatetime: MutableState<String>,
    reasonToVisit: MutableState<String>,
    visitorVehicleModel: MutableState<String>,
    visitorMake: MutableState<String>,
    visitorVehicleYear: MutableState<String>,
    visitorPlateNumber: MutableState<String>
) {
    submitBtnText.value = "Submitting"
    val result = sendVisitor(
        context, propertyUuid, user.value, validIdUri.value, visitorName.value, visitorEmail.value, visitorMobile.value,
        selectedUnitUuid.value, arrivalDatetime.value, departureDatetime.value, reasonToVisit.value,
        visitorVehicleModel.value, visitorMake.value, visitorVehicleYear.value, visitorPlateNumber.value
    )
    // Unlike the dialog overload, success leaves the button at "Submitting" because the page is
    // navigated away from.
    withContext(Dispatchers.Main) {
        result.onSuccess {
            nav.navigate(
                ActionSuccessPageDestination(
                    title = "Submission Successful",
                    message = "Your visitor has been registered and is now under review.",
                    propertyUuid = propertyUuid,
                    returnDestination = "VisitorPage"
                )
            )
        }.onFailure {
            // Shows the text that sendVisitor put in the failure, e.g. "Could not add the visitor:
            // error 422".
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            submitBtnText.value = "Submit"
        }
    }
}

/**
 * Sends the visitor form through VisitorService.createVisitor, with the picked file as the valid
 * ID (an empty field when none was picked, which the server refuses). The result is the stored
 * visitor, or a failure whose message says why.
 */
private suspend fun sendVisitor(
    context: Context,
    propertyUuid: String,
    user: User?,
    validIdUri: Uri?,
    name: String,
    email: String,
    mobile: String,
    unitUuid: String?,
    arrival: String,
    departure: String,
    reason: String,
    vehicleModel: String,
    vehicleMake: String,
    vehicleYear: String,
    plateNumber: String
): Result<VisitorResponse> = try {
    // The picked URI is copied to a file on the IO dispatcher. Its MIME type comes from the
    // content resolver, or else from the file name's extension, and stays null if neither knows
    // it.
    val validId = validIdUri?.let { uri ->
        val file = withContext(Dispatchers.IO) { uriToFile(context, uri) }
        val type = context.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(file.name)
        MultipartBody.Part.createFormData("valid_id", file.name, file.asRequestBody(type?.toMediaTypeOrNull()))
    } ?: MultipartBody.Part.createFormData("valid_id", "")
    // Role "7" takes the owner route; any other role, or a null user, takes the tenant route. Both
    // uuid parts are sent, an absent one as empty text.
    val response = RetrofitInstance.visitors(context).createVisitor(
        type = if (user?.role_id == "7") "owner" else "tenant",
        property = propertyUuid,
        visitorName = name.toPlainBody(),
        visitorVehicleModel = vehicleModel.toPlainBody(),
        visitorVehicleMake = vehicleMake.toPlainBody(),
        visitorVehicleYear = vehicleYear.toPlainBody(),
        visitorVehiclePlateNo = plateNumber.toPlainBody(),
        visitorEmail = email.toPlainBody(),
        visitorMobileNumber = mobile.toPlainBody(),
        ownerUuid = user?.owner_uuid.orEmpty().toPlainBody(),
        tenantUuid = user?.tenant_uuid.orEmpty().toPlainBody(),
        unitUuid = unitUuid.orEmpty().toPlainBody(),
        arrivalDateTime = arrival.toPlainBody(),
        departureDateTime = departure.toPlainBody(),
        reasonToVisit = reason.toPlainBody(),
        validId = validId
    )
    // A 2xx reply with an empty body still counts as a failure, reported with its status code.
    val created = response.body()
    if (response.isSuccessful && created != null) Result.success(created)
    else Result.failure(IOException("Could not add the visitor: error ${response.code()}"))
} catch (e: IOException) {
    // An IOException from copying the file or from the network is logged with its detail and
    // becomes one generic message. Other exception types are not caught here and reach the caller.
    Log.e("visitor_submit", e.message.orEmpty())
    Result.failure(IOException("Could not send the visitor"))
}

/**
 * The approved visitor's export: VisitorService.exportVisitor streams the server's file, which is
 * saved in the app's Downloads folder under the name the server gives it; a toast says where.
 */
suspend fun exportApprovedVisitor(
    context: Context,
    propertyUuid: String,
    visitor: VisitorResponse,
    user: State<User?>
) {
    // Uses the same role rule as the submits: "7" is owner, anything else is tenant.
    val type = if (user.value?.role_id == "7") "owner" else "tenant"
    val text = try {
        val response = RetrofitInstance.visitors(context).exportVisitor(type, propertyUuid, visitor.uuid)
        val body = response.body()
        // Each outcome becomes the toast text instead of a thrown exception, so a single toast at
        // the end covers them all.
        if (!response.isSuccessful || body == null) "Could not export: error ${response.code()}" else {
            // Takes the text after "filename=" and strips the quotes, so filename="v.pdf" gives
            // v.pdf. If the header is missing, has no filename=, or yields blank text, the name
            // falls back to visitor-<uuid>.
            val name = response.headers()["Content-Disposition"]?.substringAfter("filename=", "")?.trim('"')
                ?.ifBlank { null } ?: "visitor-${visitor.uuid}"
            // The file is written on the IO dispatcher; an IOException there is caught below like
            // a network error.
            val file = withContext(Dispatchers.IO) {
                // getExternalFilesDir returns null when external storage is unavailable, and
                // internal app storage is used instead.
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                // An existing file with the same name is overwritten. use closes both streams even
                // when the copy fails.
                File(dir, name).also { file -> body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
            }
            "Saved to ${file.absolutePath}"
        }
    } catch (e: IOException) {
        Log.e("visitor_export", e.message.orEmpty())
        "Could not export the visitor"
    }
    // Posted on the main dispatcher after the IO work, showing either the saved path or the error
    // line.
    withContext(Dispatchers.Main) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
}
