/*
 * Passes the email and password values held at call time to AuthViewModel.signIn; later edits to
 * either state are not sent.
 */
package net.lorrodor.lorrodor.pages

import androidx.compose.runtime.MutableState

import net.lorrodor.lorrodor.viewmodels.AuthViewModel

internal fun tabletViewSignIn(
    authViewModel: AuthViewModel,
    email: MutableState<String>,
    password: MutableState<String>
) {
    // Attempting signIn
    authViewModel.signIn(
        email = email.value,
        password = password.value
    )
}
