package app.walletclient

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import app.binder.RemoteProxy
import app.gms.ApiErrors
import com.google.android.gms.common.api.Status
import tasks.TaskSource

/** The wallet service interface at a binder. */
class WalletService(binder: IBinder) : RemoteProxy(binder, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "app.walletclient.WalletService"
    }
}

/**
 * The binder the wallet service answers a request on. The answer carries a status code and
 * message, then the payment data's JSON; it goes to [taskSource].
 */
class PaymentDataCallback(@JvmField val kind: Int, @JvmField val taskSource: TaskSource) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val status = Status(data.readInt(), data.readString(), null, null)
        val paymentData = data.readString()
        // As in Play services, a status code of zero or below is a success.
        if (status.statusCode <= 0) {
            taskSource.setResult(paymentData)
        } else {
            taskSource.setException(ApiErrors.fromStatus(status))
        }
        return true
    }
}

/** A client of the wallet service bound at [binder]. */
class WalletClient(binder: IBinder) {
    private val service = WalletService(binder)

    fun createExtras(): Bundle = Bundle()

    fun getService(): Any? = service
}
