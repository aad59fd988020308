package http

import java.lang.reflect.Type

/** Turns an HTTP call into the value a service method returns. */
interface CallTransformer {
    fun adapt(call: HttpCall): Any?

    fun responseType(): Type
}
