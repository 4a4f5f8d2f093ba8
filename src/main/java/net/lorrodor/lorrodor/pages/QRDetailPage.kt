/*
 * Shows one property's name and its payment QR code image. A single effect, keyed on the property
 * uuid, fetches the property info and stores either the result or an error message in remembered
 * state, and the scaffold body recomposes from those two values. While the request is in flight
 * both are null, so only the top bar appears. The image is loaded from the server's storage path
 * built from the property's qr_code value, and a property without one gets a text note instead.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Property
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import retrofit2.HttpException
import java.io.IOException

/**
 * The property's payment QR code, from its info.
 */
@Composable
fun QRDetailPage(navigator: DestinationsNavigator, propertyUuid: String) {
    val context = LocalContext.current
    val theme = SubdomainColors.getTheme(context)
    var property by remember { mutableStateOf<Property?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs again whenever propertyUuid changes. HTTP error replies and network failures become the
    // error text; any other exception is not caught here.
    LaunchedEffect(propertyUuid) {
        try {
            property = RetrofitInstance.property(context).getPropertyInfo(propertyUuid)
        } catch (e: HttpException) {
            error = "Could not load the property"
        } catch (e: IOException) {
            error = "Cannot reach the server"
        }
    }

    Scaffold(
        topBar = {
            TopBar(
                onBack = { navigator.navigateUp() },
                title = "QR Code",
                onProfileClick = { navigator.navigate(ProfilePageDestination(propertyUuid)) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Error text and property content are independent, so each shows only when its own
            // state is set.
            error?.let { Text(it, color = Color(0xFFC62828)) }
            property?.let {
                Text(it.name, color = theme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // A qr_code of "qr/abc.png" becomes BASE_DOMAIN followed by "/storage/qr/abc.png";
                // a null value shows the note below instead of an image.
                val qr = it.qr_code
                if (qr == null) Text("This property has no QR code yet", color = Color.DarkGray)
                else AsyncImage(
                    model = "${RetrofitInstance.BASE_DOMAIN}/storage/$qr",
                    contentDescription = "QR code of ${it.name}",
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
