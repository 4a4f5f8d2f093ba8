/*
 * Shows a two-item bottom bar. It highlights the item whose name equals currentPage and navigates
 * to the other page with the property's uuid. It also puts a count badge on the notifications
 * icon.
 */
package net.lorrodor.lorrodor.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.NotificationPageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors

/**
 * Home and Notifications (with the number of unseen ones); currentPage names the page showing the
 * bar.
 */
@Composable
fun BottomNavigationBar(nav: DestinationsNavigator, currentPage: String, propertyUuid: String, notificationCount: Int) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    // One colour set shared by both items, so selected and unselected states look the same across
    // them.
    val colors = NavigationBarItemDefaults.colors(selectedIconColor = theme.primary, selectedTextColor = theme.primary, unselectedIconColor = Color.Gray)
    NavigationBar(containerColor = Color.White) {
        // currentPage must be exactly "Home" for this item to show as selected. Tapping it while
        // already there does nothing, so it doesn't push a duplicate Home page.
        NavigationBarItem(
            selected = currentPage == "Home",
            onClick = { if (currentPage != "Home") nav.navigate(HomePageDestination(propertyUuid)) },
            icon = { Icon(Icons.Filled.Home, contentDescription = null) },
            label = { Text("Home") },
            colors = colors
        )
        // This item matches only the string "Notification" (singular), not the label's plural.
        NavigationBarItem(
            selected = currentPage == "Notification",
            onClick = { if (currentPage != "Notification") nav.navigate(NotificationPageDestination(propertyUuid)) },
            icon = {
                BadgedBox(badge = { if (notificationCount > 0) Badge { Text("$notificationCount") } }) {
                    // No content description is given; the item's text label names it.
                    Icon(Icons.Filled.Notifications, contentDescription = null)
                }
            },
            label = { Text("Notifications") },
            colors = colors
        )
    }
}
