/*
 * Draws a centred top app bar in the theme's primary colour. It has a back arrow that always calls
 * onBack and an optional profile icon. Every caller gets the same layout; only the title and the
 * two callbacks vary.
 */
package net.lorrodor.lorrodor.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import net.lorrodor.lorrodor.ui.theme.SubdomainColors

/**
 * The bar on top of every page: back (or home) on the left, the title, the profile on the right
 * (none without [onProfileClick]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    onBack: () -> Unit,
    title: String,
    onProfileClick: (() -> Unit)? = null
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // The Text sets its own onPrimary colour, which takes precedence over the titleContentColor
    // given below.
    CenterAlignedTopAppBar(
        title = { Text(title, color = theme.onPrimary) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The arrow is always shown; what back does is left to onBack.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = theme.onPrimary)
            }
        },
        actions = {
            onProfileClick?.let {
                // Without onProfileClick the actions slot stays empty, so the right side has no
                // icon.
                IconButton(onClick = it) {
                    Icon(Icons.Filled.AccountCircle, contentDescription = "Profile", tint = theme.onPrimary)
                }
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = theme.primary, titleContentColor = Color.White)
    )
}
