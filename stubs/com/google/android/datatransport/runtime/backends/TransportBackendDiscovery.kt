package com.google.android.datatransport.runtime.backends

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Stands for the transport library's service whose manifest meta-data names the backends. */
class TransportBackendDiscovery : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
