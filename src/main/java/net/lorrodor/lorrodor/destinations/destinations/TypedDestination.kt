package net.lorrodor.lorrodor.destinations.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

/**
 * This interface is an overridden one to DestinationSpec, meant for providing typing to
 * destinations that have arguments.
 */
interface TypedDestination<T : Any> : DestinationSpec<T>
