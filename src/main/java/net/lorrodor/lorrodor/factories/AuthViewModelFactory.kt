/*
 * Creates AuthViewModel instances for a ViewModelProvider, handing over the factory's Context;
 * requests for other classes throw IllegalArgumentException.
 */
package net.lorrodor.lorrodor.factories

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.lorrodor.lorrodor.viewmodels.AuthViewModel

/** Factory class used to initialize instances of the viewModel: AuthViewModel
 *
 */
class AuthViewModelFactory(private val context: Context): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            // The cast holds because the check above makes T either AuthViewModel or one of its
            // supertypes.
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(context) as T
        }
        else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
