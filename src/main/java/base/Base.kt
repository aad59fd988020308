package base

/** A camera could not be opened or queried. */
class CameraAccessFailure(message: String?) : Exception(message)

/** The outcome of a surface request; [code] 3 means the surface was provided twice. */
class SurfaceRequestResult(@JvmField val code: Int)

object TextJoiner {
    @JvmStatic
    fun concat(a: String, b: String, c: String, d: String): String = a + b + c + d
}
