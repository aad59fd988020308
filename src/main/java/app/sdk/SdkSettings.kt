package app.sdk

/** Settings of the SDK as a whole. */
class SdkSettings {
    companion object {
        /** The API version segment that service paths start with. */
        @JvmStatic
        fun getPathPrefix(): String = "/v1"
    }
}
