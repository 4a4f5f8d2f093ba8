/*
 * Submits the concern and service-request forms, which share one request path. The two entry
 * points differ only in how they receive the user and in the page name passed on as the success
 * page's return destination. Both call createConcern. It reads the Compose states and builds the
 * multipart request. On success it navigates; otherwise it toasts and restores the button label.
 * Callers run it from a coroutine, and the UI work is moved to the main thread inside.
 */
package net.lorrodor.lorrodor.pages

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.utils.toPlainBody
import retrofit2.HttpException
import java.io.IOException

/**
 * Sends the create-concern form through ConcernService.createConcern and, once the server has it,
 * opens the success page, which returns to the user's concern list.
 */
internal suspend fun submitConcern(
    dateAvailability: MutableState<String>,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: MutableState<String>,
    user: User?,
    imageUri: MutableState<Uri?>,
    urgent: MutableState<Boolean>,
    categoryId: MutableState<Int>,
    subcategoryId: MutableState<Int>,
    unitUuid: MutableState<String?>,
    subject: MutableState<String>,
    details: MutableState<String>,
    mobileNumber: MutableState<String>
) = createConcern(
    dateAvailability, context, propertyUuid, nav, submitBtnText, user, imageUri, urgent, categoryId, subcategoryId,
    unitUuid, subject, details, mobileNumber, "ConcernPage"
)

/**
 * Sends the service-request form (a concern in the Maintenance category) and, once the server has
 * it, opens the success page, which returns to the service-request list.
 */
internal suspend fun submitServiceRequest(
    dateAvailability: MutableState<String>,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    buttonText: MutableState<String>,
    user: State<User?>,
    imageUri: MutableState<Uri?>,
    isUrgent: MutableState<Boolean>,
    categoryId: MutableState<Int>,
    subcategoryId: MutableState<Int>,
    unitUuid: MutableState<String?>,
    subject: MutableState<String>,
    details: MutableState<String>,
    mobileNumber: MutableState<String>
) = createConcern(
    dateAvailability, context, propertyUuid, nav, buttonText, user.value, imageUri, isUrgent, categoryId, subcategoryId,
    unitUuid, subject, details, mobileNumber, "ServiceRequestPage"
)

/**
 * The button reads "Submitting" while the request runs, which disables it. The availability
 * ("yyyy-MM-dd HH:mm", or blank) goes as a date and a time part; the image part is left out when
 * none was picked. A failure is shown in a toast and the button is freed again.
 */
private suspend fun createConcern(
    dateAvailability: MutableState<String>,
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    buttonText: MutableState<String>,
    user: User?,
    imageUri: MutableState<Uri?>,
    urgent: MutableState<Boolean>,
    categoryId: MutableState<Int>,
    subcategoryId: MutableState<Int>,
    unitUuid: MutableState<String?>,
    subject: MutableState<String>,
    details: MutableState<String>,
    mobileNumber: MutableState<String>,
    returnPage: String
) {
    // Role "7" selects the owner path; any other role, or no user at all, is sent as a tenant.
    val isOwner = user?.role_id == "7"
    // Wraps each text value as a plain-text multipart body, so every form field travels as its own
    // part.
    fun part(value: String) = value.toPlainBody()
    buttonText.value = "Submitting"
    try {
        // Building the image part happens inside the try, so an IOException raised while reading
        // the picked file is reported like a network failure.
        val image = imageUri.value?.let { uriFilePart(context, "image", it) }
        // Both the owner and the tenant uuid are always sent, an absent one as empty text. The
        // availability is split at its first space: the text before it is the date and the text
        // after it the time. A value with no space goes wholly as the date with an empty time, so
        // a blank value sends two empty parts.
        val response = RetrofitInstance.concern(context).createConcern(
            userRole = if (isOwner) "owner" else "tenant",
            propertyUuid = propertyUuid,
            unitUuid = part(unitUuid.value.orEmpty()),
            ownerUuid = part(user?.owner_uuid.orEmpty()),
            tenantUuid = part(user?.tenant_uuid.orEmpty()),
            categoryId = part(categoryId.value.toString()),
            subject = part(subject.value),
            concern = part(details.value),
            mobileNumber = part(mobileNumber.value),
            image = image,
            subcategoryId = part(subcategoryId.value.toString()),
            availabilityTime = part(dateAvailability.value.substringAfter(' ', "")),
            availabilityDate = part(dateAvailability.value.substringBefore(' ')),
            urgent = part(if (urgent.value) "1" else "0")
        )
        // Only a 2xx status counts as success; the response body is not read.
        if (response.isSuccessful) {
            withContext(Dispatchers.Main) {
                nav.navigate(
                    ActionSuccessPageDestination(
                        title = "Submission Successful",
                        message = "Your request has been submitted and is now under review.",
                        propertyUuid = propertyUuid,
                        returnDestination = returnPage
                    )
                )
            }
            // Returns without resetting the label, so the button stays "Submitting" while the
            // success page takes over.
            return
        }
        // A non-2xx reply lands here with its status code, e.g. "Could not submit: error 422".
        toast(context, "Could not submit: error ${response.code()}")
    } catch (e: HttpException) {
        toast(context, "Could not submit: error ${e.code()}")
    } catch (e: IOException) {
        // The exception's detail goes only to the log; the user sees a generic line.
        Log.e("submit_concern", e.message.orEmpty())
        toast(context, "Could not send the form")
    }
    // Reached on every failure path, which frees the button for another try.
    buttonText.value = "Submit"
}

/** Navigation and toasts need the main thread, whichever thread the request resumed on. */
private suspend fun toast(context: Context, text: String) = withContext(Dispatchers.Main) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
