package app.billing

/** A purchases update: the billing result and the purchases, as [BillingUtils] gives them. */
class PurchaseMessage(val billingResult: List<Any?>, val purchases: List<Any?>)
