package app.encoder

/** What an encoder is told when it fails; [code] 1 is a codec failure, 0 any other. */
interface EncoderCallbacks {
    fun onError(message: String?, code: Int, cause: Throwable)
}
