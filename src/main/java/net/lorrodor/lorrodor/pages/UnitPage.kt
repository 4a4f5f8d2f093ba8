/*
 * Lists the signed-in user's units in a property and lets each one be opened. A LaunchedEffect
 * loads the units into a snapshot list once per property and role, with a loading flag and an
 * error message beside it. The Scaffold body chooses one view from those states: spinner, error
 * text, empty message or grid. Grid cells are drawn by unitPageTabletItemContent or
 * unitPageMobileItemContent depending on the window width, and each gets the whole list and an
 * index. UnitsCard renders a single unit in the subdomain's theme and passes its clicks to the
 * caller.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.components.TopBar
import net.lorrodor.lorrodor.dataclasses.Unit
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.destinations.destinations.ProfilePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.utils.ResposiveController
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import retrofit2.HttpException
import java.io.IOException

/**
 * The user's units in the property, one card each; a card opens the unit's info. Phones list the
 * cards in one column, wider windows in three.
 */
@Composable
fun UnitPage(
    authViewModel: AuthViewModel,
    windowSize: WindowWidthSizeClass,
    nav: DestinationsNavigator,
    propertyUuid: String
) {
    val context = LocalContext.current
    // Collected as State, so the role, and with it the fetch path, follows the user the view model
    // publishes.
    val user = authViewModel.user.collectAsState()
    val units = remember { mutableStateListOf<Unit>() }
    // Starts true so the spinner shows before the first fetch ends. Nothing sets it back to true,
    // so a refetch keeps showing the current list until it finishes.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isHorizontal = ResposiveController.isHorizontal(windowSize)
    // Role "7" is owner; anything else, or no user yet, is tenant. When the user arrives and the
    // role changes, the effect key changes and the units load again.
    val type = if (user.value?.role_id == "7") "owner" else "tenant"

    // Keyed on property and role, so a change to either cancels the running fetch and restarts it.
    LaunchedEffect(propertyUuid, type) {
        try {
            val result = RetrofitInstance.units(context).getUnits(type, propertyUuid)
            // Clearing before adding replaces the whole list, so a refetch never mixes old units
            // with new ones.
            units.clear()
            units.addAll(result)
            errorMessage.value = null
        } catch (e: HttpException) {
            errorMessage.value = "Could not load your units"
        } catch (e: IOException) {
            errorMessage.value = "Cannot reach the server"
        }
        // Reached after success or after a caught HTTP or IO failure, which ends the spinner
        // either way.
        isLoading.value = false
    }

    // Back navigates to this property's home page instead of popping the stack. The light grey
    // container color is the page background.
    Scaffold(
        topBar = {
            TopBar(
                onBack = { nav.navigate(HomePageDestination(propertyUuid)) },
                title = "Units",
                onProfileClick = { nav.navigate(ProfilePageDestination(propertyUuid)) }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: loading wins over an error, and an error wins over an empty list, so
            // an empty list after a failure shows the error text.
            when {
                isLoading.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                // The ?: "" only satisfies the type, since this branch has already checked for
                // null.
                errorMessage.value != null -> Text(
                    errorMessage.value ?: "",
                    color = Color.Red,
                    modifier = Modifier.align(Alignment.Center)
                )
                units.isEmpty() -> Text(
                    "No units found.",
                    color = Color.Gray,
                    fontSize = 16.sp,
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isHorizontal) 3 else 1),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Three columns on wide windows and one on phones, by
                    // ResposiveController.isHorizontal. Items are addressed by index with no key,
                    // and each cell function gets the list and the index rather than the unit
                    // itself.
                    items(units.size) { index ->
                        if (isHorizontal) {
                            unitPageTabletItemContent(units, index, nav, user, propertyUuid)
                        } else {
                            unitPageMobileItemContent(units, index, nav, user, propertyUuid)
                        }
                    }
                }
            }
        }
    }
}

/** One unit: its name, size and occupancy. */
@Composable
fun UnitsCard(unit: Unit, onClick: () -> kotlin.Unit) {
    // The title color comes from the subdomain theme, while the card itself is always white.
    val theme = SubdomainColors.getTheme(LocalContext.current)
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(unit.unit, color = theme.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The size and occupancy lines appear only when the unit has them; a size of 45 shows
            // "Size: 45 sqm".
            unit.size?.let { Text("Size: $it sqm", color = Color.Black) }
            unit.occupancy?.let { Text("Occupancy: $it", color = Color.Black) }
        }
    }
}
