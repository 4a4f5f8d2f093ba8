@file:JvmName("SOAIrpmiNavTypeKt")

package net.lorrodor.lorrodor.destinations.navtype

import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer

import net.lorrodor.lorrodor.dataclasses.SOAIrpmi

/**
 * A [DestinationsNavType] instance for your custom argument type
 * called [SOAIrpmi].
 *
 * Depends on the serialization strategy you have in mind, this could
 * use a parcelable [DefaultParcelableNavTypeSerializer] or a string serializer.
 */
val sOAIrpmiNavType = SOAIrpmiNavType(DefaultParcelableNavTypeSerializer(SOAIrpmi::class.java))
