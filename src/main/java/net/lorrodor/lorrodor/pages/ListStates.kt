package net.lorrodor.lorrodor.pages

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import retrofit2.HttpException
import java.io.IOException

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

/**
 * Fills a list page's [items] from [fetch], then ends its loading: a refusal from the server shows
 * [refused], no answer at all shows [offline].
 */
internal suspend fun <T> loadList(
    items: MutableState<List<T>>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    refused: String,
    offline: String,
    fetch: suspend () -> List<T>
) {
    try {
        items.value = fetch()
        errorMessage.value = null
    } catch (e: HttpException) {
        Log.e("ListStates", refused, e)
        errorMessage.value = refused
    } catch (e: IOException) {
        Log.e("ListStates", offline, e)
        errorMessage.value = offline
    } finally {
        isLoading.value = false
    }
}
