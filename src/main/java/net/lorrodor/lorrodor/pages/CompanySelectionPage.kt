package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.destinations.destinations.LoginPageDestination
import net.lorrodor.lorrodor.sharedprefs.SubdomainPrefs

/**
 * The first screen: the resident picks their company, which then sets the app's colours.
 */
@Composable
fun CompanySelectionPage(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Select your company", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        listOf("irpmi", "smarthaus").forEach { company ->
            Button(
                onClick = {
                    SubdomainPrefs.setSubdomain(context, company)
                    navigator.navigate(LoginPageDestination)
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(company.uppercase())
            }
        }
    }
}
