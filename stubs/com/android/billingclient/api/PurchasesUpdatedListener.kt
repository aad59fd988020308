package com.android.billingclient.api

/** Stands for Play Billing's listener of purchase updates. */
interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}
