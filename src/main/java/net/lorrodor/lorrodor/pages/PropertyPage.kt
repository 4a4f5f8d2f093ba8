package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.destinations.destinations.HomePageDestination
import net.lorrodor.lorrodor.ui.theme.SubdomainColors
import net.lorrodor.lorrodor.viewmodels.PropertyViewModel

/**
 * The user's properties; picking one opens its Home.
 */
@Composable
fun PropertyPage(
    propertyViewModel: PropertyViewModel,
    navigator: DestinationsNavigator
) {
    val theme = SubdomainColors.getTheme(LocalContext.current)
    val properties by propertyViewModel.properties.collectAsState()
    val isLoading by propertyViewModel.isLoading.collectAsState()
    val error by propertyViewModel.error.collectAsState()

    LaunchedEffect(Unit) { propertyViewModel.loadProperties() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background)
            .padding(16.dp)
    ) {
        Text("Select a property", color = theme.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (isLoading) CircularProgressIndicator(color = theme.primary, modifier = Modifier.padding(16.dp))
        error?.let { Text(it, color = Color(0xFFC62828)) }
        LazyColumn(
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(properties) { property ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navigator.navigate(HomePageDestination(property.uuid)) },
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Text(property.name, modifier = Modifier.padding(20.dp), color = Color.Black, fontSize = 18.sp)
                }
            }
        }
    }
}
