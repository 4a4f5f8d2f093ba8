/*
 * Shows the payment requests for one property as a scrollable column of cards. A launched effect
 * fetches them through the Retrofit payment request service, choosing the role from the signed-in
 * user, and writes the result into a remembered snapshot list or an error message into a
 * remembered state. Changes to either state recompose the body, where an error takes priority over
 * the list and an empty list shows a placeholder. The top bar's back and profile actions both
 * navigate with the same property UUID.
 */
package net.lorrodor.lorrodor.pages

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.dataclasses.PaymentRequest
import kotlin.coroutines.cancellation.CancellationException

@Composable
fun PaymentRequestPage(
    authViewModel: AuthViewModel,
    propertyUuid: String,
    nav: DestinationsNavigator
) {
    val context = LocalContext.current
    val isAuhted by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()

    // Held with remember, so the list survives recomposition but not a configuration change, and
    // every fetch starts from an empty list again.
    val paymentRequest = remember { mutableStateListOf<PaymentRequest>() }
    val loadError = remember { mutableStateOf<String?>(null) }

    val backgroundColor = Color(0xFFF5F5F5)
    val theme = SubdomainColors.getTheme(context)

    // Keyed on a Boolean, so the effect runs on first composition even when not signed in, and
    // restarts each time that flag flips between true and false.
    LaunchedEffect(isAuhted == true) {
        try {
            // The user is read when the effect starts, so a null user falls through to "tenant";
            // role_id "7" gives "owner", while "3" or null gives "tenant".
            val role = if (user?.role_id == "7") "owner" else "tenant"
            val service = RetrofitInstance.paymentRequest(context)
            val request = service.getPaymentRequest(role, propertyUuid)
            // Replacing contents in place keeps the remembered list instance and stops a rerun of
            // the effect from appending duplicates.
            paymentRequest.clear()
            paymentRequest.addAll(request)

            Log.d("Payment Request", paymentRequest.toString())
        } catch (e: Exception) {
            // Cancellation happens when the key changes or the page leaves composition, and
            // rethrowing it keeps that from being shown as a load error.
            if (e is CancellationException) throw e
            // On failure the list keeps its current contents and the error is shown.
            loadError.value = "Failed to fetch payment requests: ${e.message}"
        }

    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Payment Requests",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) })
        },
        containerColor = backgroundColor,
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                // The empty message also appears while the first request is in flight.
                if (loadError.value != null) {
                    // The error branch is checked first, so while loadError holds text the fetched
                    // list is not drawn.
                    Text(loadError.value!!, color = Color.Red)
                } else if (paymentRequest.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("No Payment Requests Found", color = Color.Gray)
                    }
                } else {
                    // Each card is followed by a 12 dp spacer, including the last one.
                    paymentRequest.forEach { request ->
                        ElevatedCard(
                            modifier = Modifier
                                .fillMaxWidth(),
                            colors = CardDefaults.elevatedCardColors(containerColor = Color.Transparent),
                            elevation = CardDefaults.cardElevation(
                                defaultElevation = 2.dp
                            )
                        ) {
                            // The card body comes from calling Content with a
                            // PaymentRequestCardContent built from the theme, this request and the
                            // navigator as the receiver.
                            with(PaymentRequestCardContent(theme, request, nav)) { Content() }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                }
            }
        }
    )
}
