package com.stripe.android.view

import android.util.Log

/** Stands for a shrunk result callback of a payment view: it logs the outcome it is given. */
class o(val kind: Int) : (Any?) -> Any? {
    override fun invoke(outcome: Any?): Any? {
        Log.i("PaymentCallback", outcome.toString())
        return null
    }
}
