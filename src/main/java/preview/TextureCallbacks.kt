package preview

/** The surface callbacks of a texture view implementation, the [owner]. */
class TextureCallbacks(@JvmField val owner: Any)
