package app

import app.engine.DartMessenger
import app.messaging.CallException
import app.messaging.ChannelCall
import app.messaging.MethodCodec
import app.messaging.StandardCodec
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/** Calls [method] on [channel] as the Dart side does: the reply's result or [CallException], "not implemented", or "no reply". */
fun DartMessenger.call(channel: String, method: String, args: Any? = null, codec: MethodCodec = StandardCodec.INSTANCE): Any? {
    var answer: Any? = "no reply"
    send(channel, codec.encodeMethodCall(ChannelCall(method, args))) { reply ->
        answer = if (reply == null) "not implemented" else try { codec.decodeEnvelope(reply) } catch (e: CallException) { e }
    }
    return answer
}

/** A finished HTTP call with [code] and [body]. */
fun httpResult(code: Int, body: Any?) = http.HttpResult(Response.Builder().request(Request.Builder().url("http://h/").build())
    .protocol(Protocol.HTTP_1_1).code(code).message("m").build(), body)
