package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** Turns billing results and purchases into the lists that the billing messages carry. */
object BillingUtils {
    fun fromBillingResult(result: BillingResult): List<Any?> = listOf(result.responseCode, result.debugMessage)

    /** No purchases give an empty list. */
    fun fromPurchases(purchases: List<Purchase>?): List<Any?> =
        purchases.orEmpty().map { listOf(it.originalJson, it.signature) }
}
