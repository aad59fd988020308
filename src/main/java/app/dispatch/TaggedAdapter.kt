/*
 * Bundles many unrelated roles into one adapter class, where the integer `type` picks the role and
 * `target` holds the object that role works on. The constructors set `type` and build or store
 * `target`. The interface methods then cast `target` to the class their role expects, so calling a
 * method meant for another role fails with a ClassCastException. Some roles register channel
 * handlers on an engine messenger at construction. Others forward messaging, scrolling, inset,
 * callback and platform-view calls to `target`, or derive an AES key from a digest. Apart from
 * `target` and `type`, instances keep no state of their own.
 */
package app.dispatch

import app.adapters.ComponentAdapter
import app.api.WorkflowApi
import app.audio.AudioInput
import app.callbacks.CallbackArgument
import app.callbacks.CallbackTarget
import app.camera.ComponentHolder
import app.channelmessages.PlatformViewRequest
import app.channelmessages.TouchEvent
import app.channels.ChannelHandler
import app.components.Component
import app.crypto.ByteArrays
import app.crypto.IntEncoding
import app.crypto.providers.ProviderHolder
import app.dialogs.DialogKind
import app.dialogs.Hosts
import app.dialogs.UriUtil
import app.encoder.EncoderCallbacks
import app.engine.EngineMessenger
import app.functions.ValueConsumer
import app.functions.ValueFunction
import app.math.OverflowException
import app.messaging.CallChannel
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.messaging.JsonCodec
import app.messaging.MessageChannel
import app.messaging.MessageHandler
import app.messaging.Messenger
import app.messaging.ReplyCallback
import app.messaging.StandardCodec
import app.navigation.ScreenNavigator
import app.platform.PlatformDispatcher
import app.platformviews.PlatformViewsBinding
import app.rx.SubscriptionHelper
import app.sdk.SdkSettings
import app.security.CryptoException
import app.session.SessionTracker
import app.tasks.BackgroundQueue
import app.text.Messages
import app.util.ConfigurationUtil
import app.util.LogUtil
import app.view.FlingTarget
import app.view.InsetsListener
import app.view.InsetsSnapshot
import app.workflow.WorkflowLoader

import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.Z_2
import androidx.appcompat.widget.i0_2
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import futures.ResultCallback

import inject.InstanceProvider

import io.flutter.embedding.engine.FlutterJNI

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.functions.Function1

/**
 * The primary constructor stores `target` as given. Each secondary constructor passes null and
 * then fills `target` for its fixed or chosen type.
 */
class TaggedAdapter(var target: Any?, val type: Int)
    : Messenger, ValueConsumer, ValueFunction, ResultCallback, CallbackTarget, InstanceProvider, Z_2, FlingTarget,
    CallHandler, com.google.android.material.button.c_2, InsetsListener, i0_2 {

    /**
     * Only types 4, 7, 11 and 25 get a fresh container, counter or provider holder. Any other type
     * leaves `target` null until it is assigned later through the public `var`.
     */
    constructor(type: Int) : this(null, type) {
        when (type) {
            4 -> target = LinkedHashSet<Any>()
            7 -> target = AtomicInteger(0)
            11 -> target = ProviderHolder(0)
            25 -> target = ConcurrentHashMap<Any, Any>()
        }
    }

    /**
     * Registers a channel handler at construction and leaves `target` null. For example, type 18
     * registers on "flutter/scribe" with the JSON codec, 19 on "flutter/spellcheck", and every
     * other value on "flutter/mousecursor".
     */
    constructor(engine: Messenger, type: Int) : this(null, type) {
        when (type) {
            18 -> {
                val handler = ChannelHandler(this, 25)
                CallChannel(engine, "flutter/scribe", JsonCodec.INSTANCE, null).setHandler(handler)
            }
            19 -> {
                val handler = ChannelHandler(this, 26)
                CallChannel(engine, "flutter/spellcheck", StandardCodec.INSTANCE, null).setHandler(handler)
            }
            else -> {
                val handler = ChannelHandler(this, 23)
                CallChannel(engine, "flutter/mousecursor", StandardCodec.INSTANCE, null).setHandler(handler)
            }
        }
    }

    /**
     * A null bundle becomes an empty one, so URI building always gets a bundle. An action that
     * matches one of the `DialogKind` string forms is built on the fixed host. Any other action
     * uses the configured dialog authority and path prefix.
     */
    constructor(bundle: Bundle?, action: String) : this(null, 24) {
        val bundleArg = bundle ?: Bundle()
        val kinds = DialogKind.values()
        val names = ArrayList<Any?>(kinds.size)
        for (kind in kinds) {
            names.add(kind.asString())
        }
        val uri: Uri =
            if (names.contains(action)) {
                UriUtil.buildUri("fb.gg", "/dialog/" + action, bundleArg)
            } else {
                UriUtil.buildUri(Hosts.getDialogAuthority(), SdkSettings.getPathPrefix() + "/dialog/" + action, bundleArg)
            }
        target = uri
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach this instance.
     */
    constructor(list: ArrayList<*>) : this(null, 27) {
        target = ArrayList<Any?>(list)
    }

    /**
     * Wraps the messenger in a JSON channel on "flutter/keyevent". `send` and the other messaging
     * overrides cast `target` to EngineMessenger, so they cannot be used on an instance built
     * here.
     */
    constructor(messenger: Messenger) : this(null, 15) {
        target = MessageChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null, 11, false)
    }

    /**
     * Type 2 expects a list and a ScreenNavigator target. Every other type treats `target` as a
     * SessionTracker.
     */
    override fun accept(value: Any) {
        when (type) {
            2 -> {
                val list = value as List<*>
                val navigator = target as ScreenNavigator
                // Exits only when more than one entry is visible. With two visible entries it
                // exits; with one it does nothing.
                if (ScreenNavigator.visibleEntries(navigator, list).size > 1) {
                    navigator.host.exitCurrentScreen()
                }
            }
            else -> SubscriptionHelper.onSubscribed((target as SessionTracker).target)
        }
    }

    /**
     * Type 3 applies the stored function. Any other type requires a Number argument, which is
     * converted but otherwise unused, and then starts a workflow load.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? = when (type) {
        3 -> (target as Function1<Any?, Any?>).invoke(value)
        else -> {
            (value as Number).toLong()
            val loader = target as WorkflowLoader
            val compat = ConfigurationUtil.getLocales(loader.environment.context.getResources().getConfiguration())
            // Uses the first configured locale. With an empty locale list it falls back to
            // English, so the language tag passed on is "en".
            val locale = if (compat.size() > 0) compat.get(0) else null
            val lang = locale ?: Locale.ENGLISH
            loader.api.load(lang.toLanguageTag(), loader.workflow.getWorkflowRunId())
        }
    }

    /**
     * These three overrides do nothing.
     */
    override fun b(i: Int) {}

    override fun d(i: Int, f: Float) {}

    override fun l(i: Int) {}

    /**
     * Each messaging override forwards to the EngineMessenger in `target`. The shorter overloads
     * pass a null reply or queue.
     */
    override fun send(channel: String, buffer: ByteBuffer?, reply: ReplyCallback?) {
        val messenger = target as EngineMessenger
        messenger.send(channel, buffer, reply)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?, queue: BackgroundQueue?) {
        val messenger = target as EngineMessenger
        messenger.setMessageHandler(channel, handler, queue)
    }

    override fun makeBackgroundTaskQueue(options: JsonCodec?): BackgroundQueue {
        val messenger = target as EngineMessenger
        return messenger.makeBackgroundTaskQueue(options)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        val messenger = target as EngineMessenger
        messenger.setMessageHandler(channel, handler, null)
    }

    override fun send(channel: String, buffer: ByteBuffer?) {
        val messenger = target as EngineMessenger
        messenger.send(channel, buffer, null)
    }

    /**
     * Wraps the held component in a new ComponentAdapter on each call.
     */
    override fun get(): Any {
        val component = (target as ComponentHolder).component as Component
        return ComponentAdapter(component)
    }

    /**
     * At most one axis receives the velocity. When neither check on `n` passes, both offsets stay
     * zero.
     */
    override fun fling(velocity: Float): Boolean {
        val recyclerView = this.target as RecyclerView
        val x: Int
        val y: Int
        when {
            // `toInt` truncates toward zero, so a velocity of 350.9f becomes 350 on the chosen
            // axis.
            recyclerView.n.e() -> { x = 0; y = velocity.toInt() }
            recyclerView.n.d() -> { x = velocity.toInt(); y = 0 }
            else -> { x = 0; y = 0 }
        }
        // A zero result on both axes returns false without calling `o0`. A velocity between -1 and
        // 1 ends up here as well.
        return when {
            x == 0 && y == 0 -> false
            else -> {
                recyclerView.o0()
                recyclerView.I(x, y, 0, Integer.MAX_VALUE)
            }
        }
    }

    override fun stopScroll() {
        (target as RecyclerView).o0()
    }

    /**
     * Returns the negated value of `d1` or `b1`, depending on which check on `n` passes. When
     * neither passes it returns 0.
     */
    override fun getScrollOffset(): Float {
        return when {
            (target as RecyclerView).n.e() -> -(target as RecyclerView).d1
            (target as RecyclerView).n.d() -> -(target as RecyclerView).b1
            else -> 0.0f
        }
    }

    override fun onApplyWindowInsets(view: View?, insets: InsetsSnapshot?): InsetsSnapshot? {
        val appBarLayout = target as AppBarLayout
        // Insets are kept only when the layout fits system windows. Otherwise the stored value
        // becomes null.
        val newInsets = if (appBarLayout.fitsSystemWindows) insets else null
        // Redraw and relayout run only when the stored insets actually change, so repeated
        // identical insets cost nothing.
        if (!Objects.equals(appBarLayout.g, newInsets)) {
            appBarLayout.g = newInsets
            appBarLayout.setWillNotDraw(!(appBarLayout.x != null && appBarLayout.getTopInset() > 0))
            appBarLayout.requestLayout()
        }
        // Returns the incoming insets unchanged, not the stored value.
        return insets
    }

    /**
     * Passes the argument, null included, straight to the stored function.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeCallback(argument: CallbackArgument?): Any? {
        return (target as Function1<CallbackArgument?, Any?>).invoke(argument)
    }

    // Derives an AES key by hashing a block counter, the shared secret and the concatenated extra inputs.
    @Throws(CryptoException::class)
    fun deriveKey(spec: SecretKeySpec?, bs: ByteArray?, bs1: ByteArray?, bs2: ByteArray?, bs3: ByteArray?, bs4: ByteArray?): SecretKeySpec {
        // The five optional inputs are joined once and reused in every digest round.
        val extraInput = ByteArrays.concat(bs, bs1, bs2, bs3, bs4)
        val stream = ByteArrayOutputStream()
        val provider: Provider? = (target as ProviderHolder).provider
        // A null provider selects the platform's default SHA-256. A missing algorithm is rethrown
        // as CryptoException.
        val digest: MessageDigest = try {
            if (provider == null) {
                MessageDigest.getInstance("SHA-256")
            } else {
                MessageDigest.getInstance("SHA-256", provider)
            }
        } catch (e: NoSuchAlgorithmException) {
            throw CryptoException("Couldn't get message digest for KDF: " + e.message, e)
        }
        // The counter starts at 1 and is encoded into each round before the secret.
        var i = 1
        while (true) {
            // The bit length is computed as a Long so that an Int overflow can be detected and
            // rejected.
            val bits = digest.digestLength * 8L
            val bitsInt = bits.toInt()
            if (bitsInt.toLong() != bits) {
                throw OverflowException("Integer overflow")
            }
            // The round count is ceil(256 / bits). For SHA-256, bits is 256 and (256 + 255) / 256
            // = 1, so exactly one round runs.
            if (i > (bitsInt + 255) / bitsInt) {
                break
            }
            // `spec` must be non-null, or `!!` throws. When the joined extra input is null it is
            // simply skipped.
            digest.update(IntEncoding.toBytes(i))
            digest.update(spec!!.encoded)
            if (extraInput != null) {
                digest.update(extraInput)
            }
            try {
                // `digest()` resets the MessageDigest, so each round hashes only its own counter,
                // secret and input.
                stream.write(digest.digest())
                i++
            } catch (e: IOException) {
                throw CryptoException(Messages.appendMessage(e, StringBuilder("Couldn't write derived key: ")), e)
            }
        }
        val keyBytes = stream.toByteArray()
        // SHA-256 yields exactly 32 bytes, which are used as-is. Any longer output is cut to the
        // first 32 bytes.
        return if (keyBytes.size == 32) {
            SecretKeySpec(keyBytes, "AES")
        } else {
            SecretKeySpec(ByteArrays.copyRange(keyBytes, 0, 32), "AES")
        }
    }

    /**
     * Type 6 logs the audio source's hash code in hex. Other types report to the encoder
     * callbacks, using code 1 for a MediaCodec.CodecException and 0 for anything else.
     */
    override fun onFailure(e: Throwable) {
        when (type) {
            6 -> LogUtil.log("Recorder", String.format("An error occurred while attempting to release audio source: 0x%x", (target as AudioInput).hashCode()))
            else -> {
                val callbacks = (target as PlatformDispatcher).delegate as EncoderCallbacks
                if (e is MediaCodec.CodecException) callbacks.onError(e.message, 1, e)
                else callbacks.onError(e.message, 0, e)
            }
        }
    }

    /**
     * Only type 6 reacts to success; other types ignore it.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            6 -> LogUtil.log("Recorder", String.format("Released audio source successfully: 0x%x", (target as AudioInput).hashCode()))
            else -> {}
        }
    }

    /**
     * Each branch turns an IllegalStateException from the handler into an "error" result carrying
     * the stack trace. Cast failures on malformed arguments are not caught and propagate to the
     * caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        val binding = target as PlatformViewsBinding
        val handler = binding.handler as io.flutter.plugin.platform.o?
        if (handler != null) {
            val method = call.method
            val args = call.arguments
            when (method) {
                "create" -> {
                    val arguments = args as Map<String, Any?>
                    // "params" is optional; without it the request carries a null buffer. The four
                    // coordinate fields are always 0.0 here.
                    val byteBuffer = if (arguments.containsKey("params")) ByteBuffer.wrap(arguments["params"] as ByteArray) else null
                    try {
                        val request = PlatformViewRequest(arguments["id"] as Int, arguments["viewType"] as String, 0.0, 0.0, 0.0, 0.0, arguments["direction"] as Int, null, byteBuffer)
                        handler.f(request)
                        result.success(null)
                    } catch (e: IllegalStateException) {
                        result.error("error", Log.getStackTraceString(e), null)
                    }
                }
                "dispose" -> {
                    val id = (args as Map<String, Any?>)["id"] as Int
                    try {
                        handler.i(id)
                        result.success(null)
                    } catch (e: IllegalStateException) {
                        result.error("error", Log.getStackTraceString(e), null)
                    }
                }
                "clearFocus" -> {
                    val id = args as Int
                    try {
                        handler.n(id)
                        result.success(null)
                    } catch (e: IllegalStateException) {
                        result.error("error", Log.getStackTraceString(e), null)
                    }
                }
                "touch" -> {
                    val list = args as List<Any?>
                    // Expects at least 16 positional elements, with indices 9 and 10 as Double and
                    // the last converted to Long.
                    val touch = TouchEvent(list[0] as Int, list[1] as Number, list[2] as Number, list[3] as Int, list[4] as Int, list[5], list[6], list[7] as Int, list[8] as Int, (list[9] as Double).toFloat(), (list[10] as Double).toFloat(), list[11] as Int, list[12] as Int, list[13] as Int, list[14] as Int, (list[15] as Number).toLong())
                    try {
                        handler.e(touch)
                        result.success(null)
                    } catch (e: IllegalStateException) {
                        result.error("error", Log.getStackTraceString(e), null)
                    }
                }
                "setDirection" -> {
                    val arguments = args as Map<String, Any?>
                    val id = arguments["id"] as Int
                    val direction = arguments["direction"] as Int
                    try {
                        handler.c(id, direction)
                        result.success(null)
                    } catch (e: IllegalStateException) {
                        result.error("error", Log.getStackTraceString(e), null)
                    }
                }
                "isSurfaceControlEnabled" -> {
                    // Reports false when no FlutterJNI instance is present.
                    val jni: FlutterJNI? = (handler.b as io.flutter.plugin.platform.s_2).e
                    result.success(if (jni != null) jni.IsSurfaceControlEnabled() else false)
                }
                else -> result.notImplemented()
            }
        }
    }

    companion object {
        @JvmField
        var reflectMethod: Method? = null

        // Prefixes the bytes with their encoded length.
        @JvmStatic
        fun withLengthPrefix(bs: ByteArray?): ByteArray {
            // A null input is treated as empty, giving just the encoded length 0 with no payload
            // bytes.
            val bytes = bs ?: ByteArray(0)
            return ByteArrays.concat(IntEncoding.toBytes(bytes.size), bytes)
        }
    }
}
