package app.connection

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** The call that connections are planned for; once canceled no further plan is tried. */
class ConnectionCall {
    @Volatile
    @JvmField
    var canceled: Boolean = false
}

/** The outcome of one connect step: a follow-up plan to try first, or a failure. */
class ConnectResult(@JvmField val nextPlan: ConnectionPlan?, @JvmField val failure: Throwable?)

/** A connected socket. */
class LiveConnection(@JvmField val socket: Socket)

/** One attempt to connect a socket to [address]; a plain route has no TLS step. */
open class ConnectionPlan(private val address: InetSocketAddress) {
    private val socket = Socket()

    open fun isReady(): Boolean = socket.isConnected

    open fun connectTcp(): ConnectResult = try {
        socket.connect(address, 10_000)
        ConnectResult(null, null)
    } catch (e: IOException) {
        socket.close()
        ConnectResult(null, e)
    }

    open fun connectTlsEtc(): ConnectResult = ConnectResult(null, null)

    open fun handleSuccess(): LiveConnection = LiveConnection(socket)
}

/** Hands out a call's plans: deferred follow-up plans first, then the given ones in order. */
class ConnectionPlanner(@JvmField val call: ConnectionCall, plans: List<ConnectionPlan>) {
    @JvmField
    val deferredPlans = ArrayDeque<ConnectionPlan>()

    private val plans = plans.iterator()

    fun plan(): ConnectionPlan =
        deferredPlans.removeFirstOrNull() ?: if (plans.hasNext()) plans.next() else throw IOException("No route left")

    fun hasNext(failed: LiveConnection?): Boolean = deferredPlans.isNotEmpty() || plans.hasNext()
}

/** Finds the connection of a call from its planner. */
interface ConnectionFinder {
    fun getSource(): ConnectionPlanner

    fun readNextSource(): LiveConnection
}
