package handlers

import android.os.Handler
import android.os.Message

/** The callback of a main-looper handler for [target]; it handles no message itself. */
class MainHandlerCallback(@JvmField val target: Any?, @JvmField val kind: Int) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean = false
}
