package app.platform

import android.graphics.ImageDecoder

/** Decodes images for [dispatcher] into software bitmaps, which the engine reads back. */
class HeaderDecodedListener(private val dispatcher: PlatformDispatcher) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
