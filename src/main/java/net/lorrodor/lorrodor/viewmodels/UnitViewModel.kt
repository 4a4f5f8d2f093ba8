package net.lorrodor.lorrodor.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel

/**
 * The view model that UnitViewModelFactory makes. Nothing in the app reads a member of it: the
 * units pages load their data themselves.
 */
class UnitViewModel(context: Context) : ViewModel()
