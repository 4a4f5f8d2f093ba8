/*
 * Lets code name a destination of any argument type with one alias.
 */
package net.lorrodor.lorrodor.destinations.destinations

typealias Destination = TypedDestination<*>
