package app.camera

import android.view.ContentInfo

/**
 * TEMPORARY placeholder of the first-commit TaggedWrapper (owned by wt-tw): only its ContentInfo
 * wrapper (type 18), which DelegatingCallback.build() creates. The lead drops it at merge.
 */
class TaggedWrapper(info: ContentInfo) {
    @JvmField
    val type: Int = 18

    @JvmField
    var value: Any? = info

    fun getContentInfo(): ContentInfo = value as ContentInfo

    override fun toString(): String = "ContentInfoCompat{$value}"
}
