package imagecapture

/** Something a capture holds open until it is closed. */
fun interface CaptureResource {
    fun close()
}
