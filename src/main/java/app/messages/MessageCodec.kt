package app.messages

import app.billing.PurchaseMessage

/** Writes a billing message as the argument list that the Dart side reads. */
object MessageCodec {
    fun encode(message: PurchaseMessage): Any? = listOf(listOf(message.billingResult, message.purchases))
}
