package content

import android.content.ClipData
import android.view.ContentInfo

/** Content moved into a view (paste, drop, input method), with its clip, flags and source. */
interface ContentInfoSource {
    fun getContentInfo(): ContentInfo

    fun getClip(): ClipData

    fun getFlags(): Int

    fun getSource(): Int
}
