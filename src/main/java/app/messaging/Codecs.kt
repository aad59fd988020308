/*
 * Two codecs turn channel values, method calls and reply envelopes into ByteBuffers and back:
 * StandardCodec in a tagged little-endian binary form, JsonCodec as UTF-8 JSON text. Each encode
 * builds its bytes in memory and copies them into a direct buffer through bufferOf. Each decode
 * reads a buffer without moving the caller's position. Both map a null message to a null buffer
 * and back, and both decode an error envelope by throwing CallException, which CallChannel turns
 * back into CallResult.error. Neither codec keeps state between calls, so the single INSTANCE of
 * each is shared.
 */
package app.messaging

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

interface MethodCodec {
    fun encodeMethodCall(call: ChannelCall): ByteBuffer

    fun decodeMethodCall(message: ByteBuffer?): ChannelCall

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer

    /** The result that an envelope carries; an error envelope throws [CallException]. */
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}

/**
 * Sized exactly to the bytes and flipped, so the buffer reads from position 0 up to its limit.
 */
private fun bufferOf(bytes: ByteArray): ByteBuffer = ByteBuffer.allocateDirect(bytes.size).put(bytes).also { it.flip() }

/**
 * The binary codec: null, booleans, numbers, strings, byte/int/long/double arrays, lists and maps,
 * little-endian, each value behind a one-byte type tag; a method call is its name and arguments,
 * and an envelope a status byte (0 success, 1 error) with the result or the error's three parts.
 */
class StandardCodec : MessageCodec, MethodCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        return bufferOf(Writer().apply { value(message) }.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val reader = Reader(message)
        // The whole buffer must be one value: any trailing bytes fail the require with
        // IllegalArgumentException.
        return reader.value().also { require(!reader.buffer.hasRemaining()) { "Message corrupted" } }
    }

    override fun encodeMethodCall(call: ChannelCall): ByteBuffer =
        bufferOf(Writer().apply { value(call.method); value(call.arguments) }.toByteArray())

    override fun decodeMethodCall(message: ByteBuffer?): ChannelCall {
        // A null message throws NullPointerException here; CallChannel's handler catches it and
        // replies with an error envelope.
        val reader = Reader(message!!)
        val method = reader.value()
        val arguments = reader.value()
        // The name must decode to a String and nothing may follow the arguments; null arguments
        // are allowed, stored as tag 0.
        require(method is String && !reader.buffer.hasRemaining()) { "Method call corrupted" }
        return ChannelCall(method, arguments)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer =
        bufferOf(Writer().apply { write(0); value(result) }.toByteArray())

    override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
        bufferOf(Writer().apply { write(1); value(errorCode); value(errorMessage); value(errorDetails) }.toByteArray())

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val reader = Reader(envelope)
        // The status byte is read raw, not as a tagged value; 0 returns the result at once, and
        // any flag other than 1 fails the require below.
        val flag = reader.buffer.get().toInt()
        if (flag == 0) return reader.value()
        val code = reader.value()
        val message = reader.value()
        val details = reader.value()
        require(flag == 1 && code is String && (message == null || message is String)) { "Envelope corrupted" }
        throw CallException(code, message as String?, details)
    }

    /**
     * The offsets that align pads to count from the start of this stream, which is the message's
     * first byte.
     */
    private class Writer : ByteArrayOutputStream() {
        fun align(n: Int) {
            while (count % n != 0) write(0)
        }

        /**
         * Least significant byte first; write keeps only the low 8 bits of each shifted value.
         */
        fun int(v: Int) = repeat(4) { write(v ushr (8 * it)) }

        fun long(v: Long) = repeat(8) { write((v ushr (8 * it)).toInt()) }

        /**
         * Sizes below 254 take one byte; 254 marks a two-byte size and 255 a four-byte one. For
         * 300 the bytes are 254, 0x2C, 0x01.
         */
        fun size(n: Int) {
            when {
                n < 254 -> write(n)
                n <= 0xffff -> { write(254); write(n); write(n ushr 8) }
                else -> { write(255); int(n) }
            }
        }

        /**
         * Short and Byte are widened to Int and Float to Double, so they decode as Int and Double,
         * and a BigInteger is stored as its hex text. A double is padded to an 8-byte offset after
         * its tag: a tag at offset 0 is followed by seven zero bytes, then the value at 8.
         */
        fun value(v: Any?) {
            when (v) {
                null -> write(0)
                true -> write(1)
                false -> write(2)
                is Int, is Short, is Byte -> { write(3); int((v as Number).toInt()) }
                is Long -> { write(4); long(v) }
                is Float, is Double -> { write(6); align(8); long(java.lang.Double.doubleToLongBits((v as Number).toDouble())) }
                is java.math.BigInteger -> { write(5); val s = v.toString(16).toByteArray(); size(s.size); write(s) }
                is CharSequence -> { write(7); val s = v.toString().toByteArray(); size(s.size); write(s) }
                is ByteArray -> { write(8); size(v.size); write(v) }
                is IntArray -> { write(9); size(v.size); align(4); v.forEach { int(it) } }
                is LongArray -> { write(10); size(v.size); align(8); v.forEach { long(it) } }
                is DoubleArray -> { write(11); size(v.size); align(8); v.forEach { long(java.lang.Double.doubleToLongBits(it)) } }
                is List<*> -> { write(12); size(v.size); v.forEach { value(it) } }
                is Map<*, *> -> { write(13); size(v.size); v.forEach { (k, x) -> value(k); value(x) } }
                else -> throw IllegalArgumentException("Unsupported value: '$v' of type '${v.javaClass}'")
            }
        }
    }

    private class Reader(message: ByteBuffer) {
        /**
         * slice makes position 0 the message's first byte, matching the Writer's offsets for
         * align, and leaves the caller's buffer position alone.
         */
        val buffer: ByteBuffer = message.slice().order(ByteOrder.LITTLE_ENDIAN)

        fun align(n: Int) {
            val mod = buffer.position() % n
            if (mod != 0) buffer.position(buffer.position() + n - mod)
        }

        /**
         * Reads the prefix written by Writer.size; the first byte is masked to 0..255 so that 254
         * and 255 are seen as markers.
         */
        fun size(): Int = when (val n = buffer.get().toInt() and 0xff) {
            254 -> buffer.getShort().toInt() and 0xffff
            255 -> buffer.getInt()
            else -> n
        }

        fun bytes(): ByteArray = ByteArray(size()).also { buffer.get(it) }

        fun value(): Any? = when (val type = buffer.get().toInt()) {
            0 -> null
            1 -> true
            2 -> false
            3 -> buffer.getInt()
            4 -> buffer.getLong()
            5 -> java.math.BigInteger(String(bytes()), 16)
            6 -> { align(8); buffer.getDouble() }
            7 -> String(bytes())
            8 -> bytes()
            9 -> { val n = size(); align(4); IntArray(n) { buffer.getInt() } }
            10 -> { val n = size(); align(8); LongArray(n) { buffer.getLong() } }
            11 -> { val n = size(); align(8); DoubleArray(n) { buffer.getDouble() } }
            12 -> { val n = size(); ArrayList<Any?>(n).apply { repeat(n) { add(value()) } } }
            // Key and value are read in that order, as the Writer wrote them; a HashMap keeps no
            // entry order.
            13 -> { val n = size(); HashMap<Any?, Any?>(n).apply { repeat(n) { put(value(), value()) } } }
            else -> throw IllegalArgumentException("Message corrupted, type $type")
        }
    }

    companion object {
        @JvmField val INSTANCE = StandardCodec()
    }
}

/**
 * The JSON codec: a message is one JSON value in UTF-8 (objects and arrays decode to
 * [JSONObject] and [JSONArray]); a method call is `{"method": name, "args": arguments}`, a success
 * envelope `[result]` and an error envelope `[code, message, details]`.
 */
class JsonCodec : MessageCodec, MethodCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val wrapped = JSONObject.wrap(message)
        // wrap leaves a String as it is, so quote is needed to make it JSON text: hi becomes "hi".
        // Maps and lists come back as JSONObject and JSONArray.
        val text = if (wrapped is String) JSONObject.quote(wrapped) else wrapped.toString()
        return bufferOf(text.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // duplicate reads the remaining bytes without moving the caller's position.
        val bytes = ByteArray(message.remaining()).also { message.duplicate().get(it) }
        return JSONTokener(String(bytes)).nextValue()
    }

    override fun encodeMethodCall(call: ChannelCall): ByteBuffer =
        encodeMessage(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)))!!

    override fun decodeMethodCall(message: ByteBuffer?): ChannelCall {
        val json = decodeMessage(message) as? JSONObject ?: throw IllegalArgumentException("Invalid method call: $message")
        val args = json.opt("args")
        // A JSON null for args becomes Kotlin null; a missing args key also gives null through
        // opt.
        return ChannelCall(json.getString("method"), if (args == JSONObject.NULL) null else args)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encodeMessage(JSONArray().put(JSONObject.wrap(result)))!!

    override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
        encodeMessage(JSONArray().put(errorCode).put(JSONObject.wrap(errorMessage)).put(JSONObject.wrap(errorDetails)))!!

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val array = decodeMessage(envelope) as JSONArray
        fun at(i: Int) = array.opt(i).takeIf { it != JSONObject.NULL }
        // A one-element array is a success: [5] returns 5. Otherwise the array is read as [code,
        // message, details], with at turning JSON null into null, so ["bad", null, null] throws
        // CallException with code bad and null message and details.
        if (array.length() == 1) return at(0)
        throw CallException(array.getString(0), at(1) as String?, at(2))
    }

    companion object {
        @JvmField val INSTANCE = JsonCodec()

        val instance: JsonCodec get() = INSTANCE
    }
}

