/*
 * Shows a confirmation screen after an action completes: a one-shot check animation, a title and
 * message, and an OK button that sends the user to a follow-up screen. The signed-in user is read
 * from the auth view model's state flow so that two of the follow-up routes can receive a
 * recipient identifier. The screen keeps no state of its own between compositions apart from the
 * animation playback.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.R
import net.lorrodor.lorrodor.destinations.destinations.ConcernPageDestination
import net.lorrodor.lorrodor.destinations.destinations.GatePassPageDestination
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.PaymentRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PetPageDestination
import net.lorrodor.lorrodor.destinations.destinations.ServiceRequestPageDestination
import net.lorrodor.lorrodor.destinations.destinations.VehiclePageDestination
import net.lorrodor.lorrodor.destinations.destinations.VisitorPageDestination
import net.lorrodor.lorrodor.destinations.destinations.WorkpermitPageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * The OK button matches returnDestination against fixed names, case-sensitive. For example,
 * "WorkPermitPage" opens the Workpermit destination, while a null, misspelled or unknown value
 * opens the home page. Every route receives propertyUuid. Only the service request and concern
 * routes also take recipientUuid, and they get an empty string when it is null.
 */
@Destination
@Composable
fun ActionSuccessPage(
    authViewModel: AuthViewModel,
    title: String, // Success message title
    message: String, // Success message body
    propertyUuid: String, // Property identifier
    nav: DestinationsNavigator,
    returnDestination: String? = null
) {
    val context = LocalContext.current
    // The theme is looked up on every recomposition from the current context, so both the title
    // and the button colour follow it.
    val theme = SubdomainColors.getTheme(context) // Get dynamic theme colors
    // Collecting the flow recomposes the screen when the user changes. When role_id is exactly
    // "7", the owner uuid is used as the recipient; otherwise the tenant uuid is used. A null user
    // makes recipientUuid null.
    val user by authViewModel.user.collectAsState()

    // Determine the recipient_uuid dynamically based on user role
    val recipientUuid =
        if (user?.role_id == "7") user?.owner_uuid else user?.tenant_uuid

    // Load Lottie animation
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.check_success))
    // With the library's default single iteration, progress runs from 0 to 1 once. It stays at the
    // end frame, so the check animates only on first display. The composition is null until the
    // raw resource loads, and the animation draws nothing until then.
    val progress by animateLottieCompositionAsState(composition)

    // Because this column fills the whole screen, the weighted spacer below can measure the
    // leftover height and pin the button to the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Main content section (animation + texts)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 24 dp gaps above and below the 140 dp animation keep it visually separated from
            // the top edge and from the title.
            Spacer(modifier = Modifier.height(24.dp))

            // Success animation
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier.size(140.dp)
            )

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = title, color = theme.primary, // Theme primary color
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = message, fontSize = 16.sp, textAlign = TextAlign.Center
            )
        }

        // This spacer takes all vertical space not used by the content column and the button. On
        // tall screens it grows; if the content overflows, its height shrinks to zero.
        Spacer(modifier = Modifier.weight(1f))

        // OK Button
        Button(
            onClick = {
                when (returnDestination) {
                    "PaymentRequestPage" -> nav.navigate(PaymentRequestPageDestination(propertyUuid))
                    "HomePage" -> nav.navigate(HomePageDestination(propertyUuid))
                    "ServiceRequestPage" -> nav.navigate(
                        ServiceRequestPageDestination(
                            propertyUuid,
                            recipientUuid ?: ""
                        )
                    )

                    "GatePassPage" -> nav.navigate(GatePassPageDestination(propertyUuid))
                    "VisitorPage" -> nav.navigate(VisitorPageDestination(propertyUuid))
                    "WorkPermitPage" -> nav.navigate(WorkpermitPageDestination(propertyUuid))
                    "PetPage" -> nav.navigate(PetPageDestination(propertyUuid))
                    "ConcernPage" -> nav.navigate(
                        ConcernPageDestination(
                            propertyUuid,
                            recipientUuid ?: ""
                        )
                    )

                    "VehiclePage" -> nav.navigate(VehiclePageDestination(propertyUuid))
                    else -> nav.navigate(HomePageDestination(propertyUuid)) // Default to HomePage
                }
            }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(
                containerColor = theme.primary // Theme-based primary color
            )
        ) {
            // The label is a fixed literal rather than a string resource, so it is not localised.
            Text(text = "OK")
        }

        // This bottom gap is added inside the outer column's own 32 dp vertical padding, so the
        // button sits 56 dp above the bottom edge.
        Spacer(modifier = Modifier.height(24.dp))
    }
}
