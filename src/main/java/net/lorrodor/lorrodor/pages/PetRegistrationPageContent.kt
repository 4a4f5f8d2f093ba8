package net.lorrodor.lorrodor.pages

import net.lorrodor.lorrodor.utils.toPlainBody
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.io.File
import java.io.IOException
import java.net.URL
import net.lorrodor.lorrodor.R
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.User
import net.lorrodor.lorrodor.destinations.destinations.ActionSuccessPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors
import retrofit2.HttpException

/**
 * The storage path of the property's pet guidelines: the file of its "pet" policy, or null when the
 * property has none. Policies belong to the property, so like bulletins they are read under the
 * owner path whatever the user's role.
 */
suspend fun fetchPetGuidelines(context: Context, propertyUuid: String): String? =
    RetrofitInstance.policies(context).getPolicy("owner", propertyUuid)
        .firstOrNull { it.type.equals("pet", ignoreCase = true) }?.file

/** Saves the file at [fullUrl] to [tempFile]; a failed download throws IOException. */
fun downloadGuidelineFile(fullUrl: String, tempFile: File) {
    URL(fullUrl).openStream().use { input -> tempFile.outputStream().use { input.copyTo(it) } }
}

@Composable
fun ImageButtonLabel(petImageUri: Uri?) {
    Icon(painterResource(R.drawable.add_image), contentDescription = "Add Image Icon", modifier = Modifier.size(24.dp))
    Spacer(Modifier.width(8.dp))
    Text(if (petImageUri == null) "Add Pet Image" else "Pet Image Selected")
}

@Composable
fun CertButtonLabel(petCertUri: Uri?) {
    Icon(painterResource(R.drawable.add_image), contentDescription = "Add Certificate Icon", modifier = Modifier.size(24.dp))
    Spacer(Modifier.width(8.dp))
    Text(if (petCertUri == null) "Add Vaccination Certificate" else "Vaccination Certificate Selected")
}

@Composable
fun SubmitButtonLabel(submitBtnText: String) {
    Text(submitBtnText)
}

/** The guideline pages, scrollable, and the button that closes the overlay. */
@Composable
fun OverlayContent(theme: PropertyColors, overlayBitmaps: List<Bitmap>, onClose: () -> kotlin.Unit) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Pet Guidelines", color = theme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Column(
            modifier = Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            overlayBitmaps.forEach {
                Image(it.asImageBitmap(), contentDescription = "Guideline page", modifier = Modifier.fillMaxWidth())
            }
        }
        Button(
            onClick = onClose,
            modifier = Modifier.align(Alignment.End),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
        ) {
            Text("Close")
        }
    }
}

/** Why the guidelines could not be shown, and the button that closes the overlay. */
@Composable
fun OverlayErrorContent(theme: PropertyColors, overlayError: String?, onClose: () -> kotlin.Unit) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(overlayError.orEmpty(), color = Color.Black)
        Button(
            onClick = onClose,
            modifier = Modifier.align(Alignment.End),
            colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
        ) {
            Text("Close")
        }
    }
}

/**
 * Sends the pet form with its image and vaccination certificate, both of which the server requires,
 * under the user's role. On success the pets list opens in place of the form; otherwise the form
 * stays with a message.
 */
suspend fun submitRegistration(
    context: Context,
    propertyUuid: String,
    nav: DestinationsNavigator,
    submitBtnText: (String) -> kotlin.Unit,
    user: User?,
    petImageUri: Uri?,
    petCertUri: Uri?,
    petName: String,
    petType: String,
    petBreed: String,
    petSize: String,
    petWeight: String,
    petColor: String,
    petGender: String,
    petAmount: String
) {
    if (petImageUri == null || petCertUri == null) {
        Toast.makeText(context, "Please add the pet's image and vaccination certificate", Toast.LENGTH_SHORT).show()
        return
    }
    val type = if (user?.role_id == "7") "owner" else "tenant"
    submitBtnText("Submitting")
    try {
        RetrofitInstance.pets(context).registerPet(
            type,
            propertyUuid,
            petName.toPlainBody(),
            (user?.tenant_uuid ?: "").toPlainBody(),
            (user?.owner_uuid ?: "").toPlainBody(),
            // The form has no remarks field.
            "".toPlainBody(),
            petType.toPlainBody(),
            petBreed.toPlainBody(),
            petSize.toPlainBody(),
            petWeight.toPlainBody(),
            propertyUuid.toPlainBody(),
            petColor.toPlainBody(),
            petGender.toPlainBody(),
            petAmount.toPlainBody(),
            uriFilePart(context, "image", petImageUri),
            uriFilePart(context, "vaccination_cert", petCertUri)
        ).close()
        nav.navigate(
            ActionSuccessPageDestination(
                title = "Submission Successful",
                message = "Your pet has been registered and is now under review.",
                propertyUuid = propertyUuid,
                returnDestination = "PetPage"
            )
        )
    } catch (e: HttpException) {
        Log.e("PET_REGISTRATION", "Registration refused", e)
        Toast.makeText(context, "Registration failed. Please check the form.", Toast.LENGTH_SHORT).show()
    } catch (e: IOException) {
        Log.e("PET_REGISTRATION", "Registration not sent", e)
        Toast.makeText(context, "Cannot reach the server", Toast.LENGTH_SHORT).show()
    } finally {
        submitBtnText("Submit")
    }
}
