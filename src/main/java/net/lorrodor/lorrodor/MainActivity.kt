/*
 * Sets up the activity's Compose content. It reads the window's width class and gets the auth and
 * property view models through factories that receive the application context. It then hands all
 * three to the navigation host as dependencies, so any destination in NavGraphs.root can take them
 * as parameters.
 */
package net.lorrodor.lorrodor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import net.lorrodor.lorrodor.destinations.NavGraphs
import net.lorrodor.lorrodor.factories.AuthViewModelFactory
import net.lorrodor.lorrodor.factories.PropertyViewModelFactory
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import net.lorrodor.lorrodor.viewmodels.PropertyViewModel

class MainActivity : ComponentActivity() {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Recomputed from the activity's current window size on each composition, so screens
            // that take it can pick a layout by width.
            val widthSizeClass = calculateWindowSizeClass(this).widthSizeClass
            // viewModel() keeps one instance per ViewModelStore, so the factory is consulted only
            // when none exists yet; the same view models outlive recomposition and configuration
            // changes.
            val authViewModel: AuthViewModel = viewModel(factory = AuthViewModelFactory(applicationContext))
            val propertyViewModel: PropertyViewModel = viewModel(factory = PropertyViewModelFactory(applicationContext))
            MaterialTheme {
                DestinationsNavHost(
                    navGraph = NavGraphs.root,
                    dependenciesContainerBuilder = {
                        dependency(authViewModel)
                        dependency(propertyViewModel)
                        dependency(widthSizeClass)
                    }
                )
            }
        }
    }
}
