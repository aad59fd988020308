package app.walletclient

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import app.binder.RemoteProxy
import app.tasks.TaskSource

/** The wallet service interface at a binder. */
class WalletService(binder: IBinder) : RemoteProxy(binder, DESCRIPTOR) {
    companion object {
        const val DESCRIPTOR = "app.walletclient.WalletService"
    }
}

/** The binder the wallet service answers a request on; the answer goes to [taskSource]. */
class PaymentDataCallback(@JvmField val kind: Int, @JvmField val taskSource: TaskSource) : Binder()

/** A client of the wallet service bound at [binder]. */
class WalletClient(binder: IBinder) {
    private val service = WalletService(binder)

    fun createExtras(): Bundle = Bundle()

    fun getService(): Any? = service
}
