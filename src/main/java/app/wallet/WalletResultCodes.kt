package app.wallet

object WalletResultCodes {
    /** The result code of an internal error. */
    const val code: Int = 8
}
