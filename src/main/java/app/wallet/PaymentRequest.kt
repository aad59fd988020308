package app.wallet

import android.os.Parcel
import android.os.Parcelable

/** A request for payment data, as its JSON text. */
class PaymentRequest(@JvmField val json: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json)
    }

    override fun describeContents(): Int = 0
}
