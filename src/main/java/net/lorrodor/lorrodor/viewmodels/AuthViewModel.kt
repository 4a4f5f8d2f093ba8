/*
 * Keeps the user and the sign-in flag as read-only flows for the pages, while error carries a
 * message for the last failure. updateUser writes its failures to error as well. signIn and
 * updateUser talk to the server, but signOut only changes local state.
 */
package net.lorrodor.lorrodor.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.lorrodor.lorrodor.RetrofitInstance
import net.lorrodor.lorrodor.dataclasses.UpdateUserRequest
import net.lorrodor.lorrodor.dataclasses.User
import retrofit2.HttpException
import java.io.IOException

/**
 * The signed-in user. The token goes to the preferences RetrofitInstance reads, so every later
 * request carries it.
 */
class AuthViewModel(context: Context) : ViewModel() {
    /**
     * Using the application context means the view model holds no reference to a screen that may
     * be gone.
     */
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences(RetrofitInstance.AUTH_PREFS, Context.MODE_PRIVATE)

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user

    private val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated

    /** Why the last sign-in failed; null while none has. */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun signIn(email: String, password: String) {
        // Blank input never reaches the network.
        if (email.isBlank() || password.isBlank()) {
            _error.value = "Please enter your email and password"
            return
        }
        viewModelScope.launch {
            try {
                val signedIn = RetrofitInstance.auth(context).login(mapOf("email" to email, "password" to password)).data
                // The token is saved before anything is published, so requests started by
                // observers of the new state already carry it.
                prefs.edit().putString(RetrofitInstance.TOKEN_KEY, signedIn.token).apply()
                _error.value = null
                // The user is set before the flag because VisitorPage's effect is keyed on
                // isAuthenticated and reads user.value when it runs.
                _user.value = signedIn
                _isAuthenticated.value = true
            } catch (e: HttpException) {
                // Every HTTP error code is reported as wrong credentials.
                _error.value = "Invalid email or password"
            } catch (e: IOException) {
                _error.value = "Cannot reach the server"
            }
        }
    }

    fun signOut() {
        prefs.edit().remove(RetrofitInstance.TOKEN_KEY).apply()
        _isAuthenticated.value = false
        _user.value = null
    }

    /** Sends the profile fields; the server's answer becomes the user, keeping the token. */
    suspend fun updateUser(uuid: String, request: UpdateUserRequest) {
        // Entries whose value is null are dropped, so unset fields are not sent. active and
        // is_info_confirmed are always sent, because toString() never returns null.
        val body = mapOf(
            "uuid" to uuid,
            "name" to request.name,
            "email" to request.email,
            "mobile_number" to request.mobile_number,
            "username" to request.username,
            "password" to request.password,
            "role" to request.role,
            "preferred_payment_method" to request.preferred_payment_method,
            "bank_name" to request.bank_name,
            "deposit_day" to request.deposit_day,
            "active" to request.active.toString(),
            "is_info_confirmed" to request.is_info_confirmed.toString()
        ).filterValues { it != null }.mapValues { it.value!! }
        // This runs in the caller's coroutine, and on failure the current user stays as it was.
        try {
            val updated = RetrofitInstance.user(context).updateUser(body)
            // The held token is kept whenever there is one; only without it is the token from the
            // server's answer used.
            _user.value = updated.copy(token = _user.value?.token ?: updated.token)
        } catch (e: HttpException) {
            _error.value = "Could not save your profile"
        } catch (e: IOException) {
            _error.value = "Cannot reach the server"
        }
    }
}
