package com.stripe.android.payments.core.authentication

import app.bridge2.PlatformAdapter
import app.holders.Holder

/** Stands for a shrunk task of the payment authenticator: run, it releases the adapter's token. */
class a_2(val adapter: PlatformAdapter, val holder: Holder, val kind: Int) : Runnable {
    override fun run() {
        adapter.clearDelegate()
    }
}
