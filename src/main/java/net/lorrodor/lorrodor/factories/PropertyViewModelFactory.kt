/*
 * Creates PropertyViewModel instances for a ViewModelProvider, handing over the factory's Context;
 * requests for other classes throw IllegalArgumentException.
 */
package net.lorrodor.lorrodor.factories

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.lorrodor.lorrodor.viewmodels.PropertyViewModel

/** Factory class used to initialize instances of the viewModel: PropertyViewModel
 *
 */
@Suppress("UNCHECKED_CAST")
class PropertyViewModelFactory(private val context: Context): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of PropertyViewModel, and the new instance
        // still fits them, so the cast holds.
        if (modelClass.isAssignableFrom(PropertyViewModel::class.java)) {
            return PropertyViewModel(context) as T
        }
        else throw IllegalArgumentException("Unknown ViewModel Class")
    }
}
