package app.platform

/**
 * TEMPORARY placeholder for the first-commit PlatformDispatcher (pending/app/platform/), with only
 * the members that TaggedAdapter calls. The real file replaces it at merge.
 */
class PlatformDispatcher(delegate: Any?, kind: Int) {
    val kind: Int = kind

    var delegate: Any? = delegate

    /** The last cursor name applied; the real class applies the matching system pointer icon. */
    var pointerKind: String? = null

    fun setPointerIcon(pointerKind: String) {
        this.pointerKind = pointerKind
    }
}
