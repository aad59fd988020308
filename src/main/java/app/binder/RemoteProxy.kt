package app.binder

import android.os.IBinder
import android.os.Parcel

/** A proxy of a remote binder interface named [descriptor]. */
open class RemoteProxy(private val remote: IBinder, @JvmField val descriptor: String) {
    /** Sends [data] as one-way transaction [code] and recycles it; a RemoteException passes on. */
    fun transactOneway(data: Parcel, code: Int) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}
