package http

/** A response: the raw HTTP response and its converted body. */
class HttpResult(@JvmField val raw: okhttp3.Response, @JvmField val body: Any?)
