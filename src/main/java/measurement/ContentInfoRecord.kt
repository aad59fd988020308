package measurement

import android.content.ClipDescription
import android.net.Uri

/** Content an input method commits, kept as a record below API 25. */
class ContentInfoRecord(
    @JvmField val contentUri: Uri,
    @JvmField val description: ClipDescription,
    @JvmField val linkUri: Uri?,
    @JvmField val kind: Int,
)
