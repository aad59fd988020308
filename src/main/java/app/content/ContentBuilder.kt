package app.content

import android.net.Uri
import android.os.Bundle

/** Builds a ContentPayload from a clip, its source and the values set here. */
interface ContentBuilder {
    fun setExtras(bundle: Bundle)

    fun setFlags(flags: Int)

    fun setLinkUri(linkUri: Uri?)

    fun build(): ContentPayload
}
