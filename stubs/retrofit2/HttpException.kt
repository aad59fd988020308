// Stands for Retrofit's HttpException: the failure of an HTTP response whose status is not 2xx.
package retrofit2

/** A response whose status is not 2xx. */
class HttpException(response: http.HttpResult) : RuntimeException("HTTP " + response.raw.code + " " + response.raw.message) {
    @JvmField
    val code = response.raw.code
}
