/*
 * Parcels the four fields by hand in one fixed order, so writeToParcel and createFromParcel must
 * always change together.
 */
package net.lorrodor.lorrodor.dataclasses

import android.os.Parcel
import android.os.Parcelable

/**
 * One statement of account; file is its PDF under the server's /storage/. Parcelable so that
 * SoaViewerPageDestination can carry it.
 */
data class SOAIrpmi(
    val id: Long,
    val period: String?,
    val amount: Double?,
    val file: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(period)
        // writeValue records a null amount, which writeDouble could not; readValue then returns it
        // as a nullable Double.
        dest.writeValue(amount)
        dest.writeString(file)
    }

    companion object CREATOR : Parcelable.Creator<SOAIrpmi> {
        override fun createFromParcel(source: Parcel): SOAIrpmi = SOAIrpmi(
            source.readLong(),
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readString()
        )

        override fun newArray(size: Int): Array<SOAIrpmi?> = arrayOfNulls(size)
    }
}
