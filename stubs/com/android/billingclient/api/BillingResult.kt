package com.android.billingclient.api

/** Stands for Play Billing's result of a billing call: a response code (0 = OK) and a debug message. */
class BillingResult(val responseCode: Int, val debugMessage: String)
