/*
 * Shows a static sign-up page in the subdomain's theme colors. It tells residents that their
 * account comes from the property management office and that they sign in with the email and
 * password it gives them. No form is shown and no request is made.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lorrodor.lorrodor.ui.theme.SubdomainColors

/**
 * Residents' accounts are made by the property management; this page says so.
 */
@Composable
fun SignUp() {
    // The theme is looked up from the current context, so the background and the title color
    // follow the subdomain's palette.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Sign Up", color = theme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Accounts are created by your property management office. Ask them for your email and password, then sign in.")
    }
}
