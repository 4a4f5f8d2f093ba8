package net.lorrodor.lorrodor.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight

/**
 * A page's list in its states: shimmer cards while loading, then the error, the empty text, or a
 * card per item.
 */
@Composable
fun <T> ListStates(
    isLoading: Boolean,
    errorMessage: String?,
    items: List<T>,
    emptyText: String,
    shimmerHighlight: PlaceholderHighlight,
    key: (T) -> Any,
    itemContent: @Composable (T) -> kotlin.Unit
) {
    Box(Modifier.fillMaxSize()) {
        when {
            isLoading -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) { items(3) { ShimmerItem(shimmerHighlight) } }
            errorMessage != null ->
                Text(errorMessage, color = MaterialTheme.colorScheme.error, modifier = Modifier.align(Alignment.Center))
            items.isEmpty() -> Text(emptyText, color = Color.Gray, modifier = Modifier.align(Alignment.Center))
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) { items(items, key = key) { itemContent(it) } }
        }
    }
}
