package net.lorrodor.lorrodor.destinations.navtype

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

import net.lorrodor.lorrodor.dataclasses.SOAIrpmi

/**
 * Serializer for a custom argument type called [SOAIrpmi].
 *
 * Depends on the serialization strategy you have in mind, this could use
 * a parcelable [DefaultParcelableNavTypeSerializer] or a string serializer.
 */
class SOAIrpmiNavType(
    private val stringSerializer: DestinationsNavTypeSerializer<Parcelable>
) : DestinationsNavType<SOAIrpmi?>() {
    /**
     * Bundle and saved-state reads use the Parcelable form; only route strings pass through
     * stringSerializer.
     */
    override fun get(bundle: Bundle, key: String): SOAIrpmi? {
        return bundle.getParcelable(key)
    }

    override fun parseValue(value: String): SOAIrpmi? {
        // The marker is the route-decoded form of what serializeValue writes for null. Any other
        // string must parse as a SOAIrpmi or the cast throws.
        return if (value == "\u0002null\u0003") null else stringSerializer.fromRouteString(value) as SOAIrpmi
    }

    override fun put(bundle: Bundle, key: String, value: SOAIrpmi?) {
        bundle.putParcelable(key, value)
    }

    /**
     * Must stay the inverse of parseValue so a value survives the route round trip.
     */
    override fun serializeValue(value: SOAIrpmi?): String {
        // A null value is written as the encoded form of the null marker
        return if (value == null) "%02null%03" else encodeForRoute(stringSerializer.toRouteString(value))
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): SOAIrpmi? {
        return savedStateHandle.get<SOAIrpmi>(key)
    }
}
