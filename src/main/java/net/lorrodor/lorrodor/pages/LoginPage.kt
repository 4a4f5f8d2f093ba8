package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.popUpTo
import net.lorrodor.lorrodor.destinations.destinations.LoginPageDestination
import net.lorrodor.lorrodor.destinations.destinations.PropertyPageDestination
import net.lorrodor.lorrodor.destinations.destinations.SignUpDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/**
 * Email and password; a phone gets the full-width form, a wider window a centred card. A
 * successful sign-in replaces this page with the property choice.
 */
@Composable
fun LoginPage(
    navigator: DestinationsNavigator,
    authViewModel: AuthViewModel,
    widthSizeClass: WindowWidthSizeClass
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    val error by authViewModel.error.collectAsState()
    val isMobile = widthSizeClass == WindowWidthSizeClass.Compact

    LaunchedEffect(isAuthenticated) {
        if (isAuthenticated) {
            navigator.navigate(PropertyPageDestination) {
                popUpTo(LoginPageDestination) { inclusive = true }
            }
        }
    }

    val icon = rememberVectorPainter(if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = if (isMobile) Modifier.fillMaxWidth().padding(24.dp) else Modifier
                .width(480.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Sign In", color = theme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = { Text("Email") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                        if (isMobile) MobileViewPasswordIcon(icon, theme, passwordVisible)()
                        else TabletViewPasswordIcon(icon, theme, passwordVisible)()
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            error?.let { Text(it, color = Color(0xFFC62828)) }
            Button(
                onClick = {
                    if (isMobile) mobileViewSignIn(authViewModel, email, password)
                    else tabletViewSignIn(authViewModel, email, password)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = theme.onPrimary)
            ) {
                Text("Sign In")
            }
            TextButton(onClick = { navigator.navigate(SignUpDestination) }) {
                Text("No account yet? Sign up", color = theme.primary)
            }
        }
    }
}
