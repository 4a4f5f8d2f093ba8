/*
 * Loads the signed-in user's properties into a flow, with loading and error flows alongside.
 */
package net.lorrodor.lorrodor.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.Property
import retrofit2.HttpException
import java.io.IOException

/**
 * The properties of the signed-in user, for the property choice.
 */
class PropertyViewModel(context: Context) : ViewModel() {
    private val context = context.applicationContext

    private val _properties = MutableStateFlow<List<Property>>(emptyList())
    val properties: StateFlow<List<Property>> = _properties

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Each call starts its own load. The flag is true for its whole run, and a failure leaves the
     * previous list in place.
     */
    fun loadProperties() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _properties.value = RetrofitInstance.property(context).getproperty()
                // A success clears the message left by an earlier failed load.
                _error.value = null
            } catch (e: HttpException) {
                _error.value = "Could not load your properties"
            } catch (e: IOException) {
                _error.value = "Cannot reach the server"
            }
            // This is reached after success or after either caught failure.
            _isLoading.value = false
        }
    }
}
