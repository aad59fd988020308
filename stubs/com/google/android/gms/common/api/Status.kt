package com.google.android.gms.common.api

import android.app.PendingIntent

/** Stands for Play services' result status: a code, a message and how to resolve it. */
class Status(val statusCode: Int, val statusMessage: String?, val pendingIntent: PendingIntent?, val connectionResult: Any?) {
    companion object {
        /** An internal error. */
        @JvmField
        val f = Status(8, null, null, null)
    }
}
