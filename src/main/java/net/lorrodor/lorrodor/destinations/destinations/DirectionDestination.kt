/*
 * Destination type for screens whose navigation carries no arguments, typed Unit.
 */
package net.lorrodor.lorrodor.destinations.destinations

import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

public interface DirectionDestination: TypedDestination<Unit>, DirectionDestinationSpec
