/*
 * Creates UnitViewModel instances for a ViewModelProvider, handing over the factory's Context;
 * requests for other classes throw IllegalArgumentException.
 */
package net.lorrodor.lorrodor.factories

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.lorrodor.lorrodor.viewmodels.UnitViewModel

/** Factory class used to initialize instances of the viewModel: UnitViewModel
 *
 */
@Suppress("UNCHECKED_CAST")
class UnitViewModelFactory(private val context: Context): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Supertypes of UnitViewModel also pass this check, and the returned instance fits them,
        // so the cast holds.
        if (modelClass.isAssignableFrom(UnitViewModel::class.java)) {
            return UnitViewModel(context) as T
        }
        else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
