/*
 * Static helpers that create a platform ContentInfo.Builder from a clip and its source, then set
 * its extras, flags and link URI, with one platform call each.
 */
package app.camera

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/** The platform ContentInfo.Builder calls (API 31+). */
object ContentInfoApi {
    @JvmStatic
    fun createBuilder(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip, source)

    @JvmStatic
    fun applyExtras(builder: ContentInfo.Builder, extras: Bundle) {
        builder.setExtras(extras)
    }

    @JvmStatic
    fun applyFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }

    @JvmStatic
    fun applyLinkUri(builder: ContentInfo.Builder, linkUri: Uri?) {
        // A null link URI goes straight through to the builder.
        builder.setLinkUri(linkUri)
    }
}
