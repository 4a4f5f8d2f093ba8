package net.lorrodor.lorrodor.dataclasses

import android.os.Parcel
import android.os.Parcelable

/**
 * One statement of account; Parcelable so that SoaViewerPageDestination can carry it.
 */
data class SOAIrpmi(
    val id: Long
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
    }

    companion object CREATOR : Parcelable.Creator<SOAIrpmi> {
        override fun createFromParcel(source: Parcel): SOAIrpmi = SOAIrpmi(source.readLong())
        override fun newArray(size: Int): Array<SOAIrpmi?> = arrayOfNulls(size)
    }
}
