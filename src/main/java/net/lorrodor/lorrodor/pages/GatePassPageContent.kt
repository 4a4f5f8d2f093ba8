package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.lorrodor.lorrodor.dataclasses.GatePassResponse
import net.lorrodor.lorrodor.destinations.destinations.CreateGatePassPageDestination
import net.lorrodor.lorrodor.ui.theme.PropertyColors

/**
 * The gate-pass list under the top bar: a button to create one, then placeholder cards while the
 * list loads, a card per pass, or a line saying there are none.
 */
@Composable
fun GatePassPageContent(
    nav: DestinationsNavigator,
    propertyUuid: String,
    theme: PropertyColors,
    gatepasses: SnapshotStateList<GatePassResponse>,
    isLoading: MutableState<Boolean>,
    innerPadding: PaddingValues
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(vertical = 16.dp)
    ) {
        item {
            Button(
                onClick = { nav.navigate(CreateGatePassPageDestination(propertyUuid)) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = Color.White)
            ) { Text("Create Gate Pass") }
        }
        when {
            isLoading.value -> items(3) { ShimmerGatePassCard() }
            gatepasses.isEmpty() -> item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text("No gate passes yet", color = Color.Gray)
                }
            }
            else -> items(gatepasses) { pass -> GatePassCard(pass) }
        }
    }
}
