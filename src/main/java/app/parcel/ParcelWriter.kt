/*
 * Writes nullable values into a Parcel in a form that lets a reader tell them apart from null.
 */
package app.parcel

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

object ParcelWriter {
    /** Writes 1 and [value], or 0 for null. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        // The leading 0 or 1 tells the reader whether a value follows.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }

    @JvmStatic
    fun writeBinder(parcel: Parcel, binder: IBinder?) {
        parcel.writeStrongBinder(binder)
    }
}
