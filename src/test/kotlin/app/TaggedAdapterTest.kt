/*
 * Checks TaggedAdapter, which wraps a target together with an integer tag and acts according to
 * both. The tests cover a messenger facade, system-channel routing, key events, platform-view
 * calls, dialog URIs, workflow requests, a screen back stack, subscriptions, function and
 * component bridges, flings, app bar insets, media callbacks and key derivation. Dart-side calls
 * go through the shared call helper, so a missing handler shows up as "not implemented" and an
 * unanswered call as "no reply". Several tests nest one adapter inside another, so calls reach the
 * messenger through both.
 */
package app

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.os.LocaleList
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ComponentAdapter
import app.api.WorkflowApi
import app.audio.AudioInput
import app.callbacks.CallbackArgument
import app.camera.ComponentHolder
import app.components.Component
import app.dispatch.TaggedAdapter
import app.encoder.EncoderCallbacks
import app.engine.DartMessenger
import app.messaging.CallException
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.messaging.JsonCodec
import app.messaging.MessageChannel
import app.messaging.Messenger
import app.messaging.MethodCodec
import app.messaging.StandardCodec
import app.navigation.ScreenEntry
import app.navigation.ScreenHost
import app.navigation.ScreenNavigator
import app.platform.PlatformDispatcher
import app.platformviews.PlatformViewsBinding
import app.rx.SubscriptionHelper
import app.session.SessionTracker
import app.view.InsetsSnapshot
import app.workflow.WorkflowEnvironment
import app.workflow.WorkflowLoader
import bridge.ChannelHandler
import com.google.android.material.appbar.AppBarLayout
import com.onfido.workflow.WorkflowConfig
import embedding.HostView
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.o
import io.flutter.plugin.platform.s_2
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TaggedAdapterTest {
    private val dart = DartMessenger()
    /**
     * A getter, so every use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun messengerFacadePassesMessagesAndReplies() {
        val messenger = TaggedAdapter(dart, 0)
        val got = ArrayList<Byte>()
        // The handler records the first byte and answers with 9.
        messenger.setMessageHandler("c") { m, r -> got.add(m!!.get(0)); r.reply(ByteBuffer.wrap(byteArrayOf(9))) }
        messenger.send("c", ByteBuffer.wrap(byteArrayOf(1)))
        var reply: ByteBuffer? = null
        messenger.send("c", ByteBuffer.wrap(byteArrayOf(2))) { reply = it }
        // Both messages reach the handler before send returns, so no waiting is needed here.
        assertEquals(listOf<Byte>(1, 2), got)
        assertEquals(9, reply!!.get(0).toInt())
        val threads = ArrayBlockingQueue<String>(1)
        // The background task queue runs its handler on a thread named BackgroundQueue, so the
        // test waits up to 5 seconds for it.
        messenger.setMessageHandler("q", { _, _ -> threads.add(Thread.currentThread().name) }, messenger.makeBackgroundTaskQueue(null))
        messenger.send("q", null)
        assertEquals("BackgroundQueue", threads.poll(5, TimeUnit.SECONDS))
        messenger.setMessageHandler("c", null, null)
        // reply still holds the earlier buffer, so assertNull only passes if the callback runs
        // with a null reply once the handler is removed.
        messenger.send("c", null) { reply = it }
        assertNull(reply)
    }

    @Test
    fun systemChannelCallsReachWhatTheTargetHolds() {
        val engine = TaggedAdapter(dart, 0)
        // cursor wraps engine, which wraps dart, so mouse cursor calls pass through both adapters.
        val cursor = TaggedAdapter(engine, 0)
        val activate = { dart.call("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "click")) }
        // With no target set, the cursor channel answers not implemented.
        assertEquals("not implemented", activate())
        val view = HostView(app)
        cursor.target = PlatformDispatcher(ChannelHandler(null).apply { pointerTarget = view }, 0)
        assertEquals(true, activate())
        // The click kind selects PointerIcon.TYPE_HAND (1002), and the call answers true.
        assertEquals(1002, view.pointerIcon.type)
        // Tag 18 serves flutter/scribe with the JSON codec and tag 19 serves flutter/spellcheck
        // with the standard codec; each call must be encoded with its channel's codec.
        val channels = listOf<Triple<Int, String, MethodCodec>>(Triple(18, "flutter/scribe", JsonCodec.INSTANCE), Triple(19, "flutter/spellcheck", StandardCodec.INSTANCE))
        for ((type, name, codec) in channels) {
            val adapter = TaggedAdapter(engine, type)
            assertEquals("not implemented", dart.call(name, "isAvailable", null, codec))
            adapter.target = object : CallHandler {
                override fun onMethodCall(call: ChannelCall, result: CallResult) = result.success(call.method)
            }
            // Once a handler is the target, the call reaches it and returns its answer, the method
            // name.
            assertEquals("isAvailable", dart.call(name, "isAvailable", null, codec))
        }
    }

    @Test
    fun keyEventChannelSendsThroughTheMessenger() {
        var event: JSONObject? = null
        dart.setMessageHandler("flutter/keyevent", { m, r ->
            event = JsonCodec.INSTANCE.decodeMessage(m) as JSONObject
            r.reply(JsonCodec.INSTANCE.encodeMessage(mapOf("handled" to true)))
        }, null)
        // Built from a Messenger, the adapter's target is a message channel bound to
        // flutter/keyevent with the JSON codec.
        val channel = TaggedAdapter(TaggedAdapter(dart, 0) as Messenger).target as MessageChannel
        var handled: Any? = null
        channel.send(mapOf("type" to "keydown", "keyCode" to 29)) { handled = (it as JSONObject).get("handled") }
        // The map arrives as a JSONObject, and the reply's handled flag is passed back to the send
        // callback.
        assertEquals(29, event!!.getInt("keyCode"))
        assertEquals(true, handled)
    }

    @Test
    fun platformViewCallsFromTheDartSideReachTheController() {
        val binding = PlatformViewsBinding(dart)
        val ch = "flutter/platform_views"
        // Without a handler the binding leaves the call unanswered.
        assertEquals("no reply", dart.call(ch, "clearFocus", 7))
        val views = o().also { binding.handler = it }
        assertNull(dart.call(ch, "create", mapOf("id" to 7, "viewType" to "web", "direction" to 0, "params" to byteArrayOf(1))))
        assertNull(dart.call(ch, "setDirection", mapOf("id" to 7, "direction" to 1)))
        assertEquals(1, views.views.getValue(7).direction)
        assertNull(dart.call(ch, "clearFocus", 7))
        assertNull(views.focusedId)
        // The sixteen-entry touch list; its fourteenth entry, 4098, is expected back as the
        // recorded touch's source.
        val touch = listOf(7, 1L, 2L, 0, 1, listOf(0), listOf(0.5), 0, 0, 1.0, 1.0, 0, 0, 4098, 0, 5L)
        assertNull(dart.call(ch, "touch", touch))
        assertEquals(4098, views.touches.single().source)
        (views.b as s_2).e = FlutterJNI(true)
        // The answer comes from the JNI object set just above, here built with true.
        assertEquals(true, dart.call(ch, "isSurfaceControlEnabled"))
        assertNull(dart.call(ch, "dispose", mapOf("id" to 7)))
        assertTrue(views.views.isEmpty())
        // An unknown method is not implemented. Disposing an id that is already removed answers
        // with code error and a message starting with the IllegalStateException's text.
        assertEquals("not implemented", dart.call(ch, "foo"))
        val error = dart.call(ch, "dispose", mapOf("id" to 7)) as CallException
        assertEquals("error", error.code)
        assertTrue(error.message!!.startsWith("java.lang.IllegalStateException: No platform view with id: 7"))
    }

    @Test
    fun dialogUriForKnownAndOtherNames() {
        val known = TaggedAdapter(Bundle().apply { putString("app_id", "1") }, "share").target as Uri
        // A known dialog name builds a URI on one host, with the bundle's entries as query
        // parameters.
        assertEquals("https://fb.gg/dialog/share?app_id=1", known.toString())
        // Another name with no parameters builds one on a second host under a versioned dialog
        // path.
        assertEquals("https://m.dialogs.example.com/v1/dialog/oauth", (TaggedAdapter(null, "oauth").target as Uri).toString())
    }

    @Test
    fun workflowLoadsInTheFirstConfiguredLanguage() {
        val config = Configuration(app.resources.configuration).apply { setLocales(LocaleList(Locale.FRANCE)) }
        val api = WorkflowApi(OkHttpClient(), "https://api.test/".toHttpUrl())
        val loader = WorkflowLoader(WorkflowEnvironment(app.createConfigurationContext(config)), api, WorkflowConfig("run-1"))
        // apply(0L) returns an unexecuted Call; only its request is read, so no network is used.
        val request = (TaggedAdapter(loader, 0).apply(0L) as Call).request()
        assertEquals("https://api.test/workflow_runs/run-1", request.url.toString())
        // The first configured locale, France, becomes the Accept-Language value fr-FR, and the
        // run id fills the path.
        assertEquals("fr-FR", request.header("Accept-Language"))
    }

    @Test
    fun backStackWatcherLeavesOnlyWhenMoreThanOneScreenShows() {
        val host = ScreenHost().apply { screens += listOf(ScreenEntry("a"), ScreenEntry("b")) }
        val watcher = TaggedAdapter(ScreenNavigator(host), 2)
        watcher.accept(listOf(ScreenEntry("a"), ScreenEntry("sheet", overlay = true)))
        // This list holds only one non-overlay screen, and the host keeps both its screens.
        assertEquals(2, host.screens.size)
        watcher.accept(listOf(ScreenEntry("a"), ScreenEntry("b"), ScreenEntry("sheet", overlay = true)))
        // With two non-overlay screens the watcher cuts the host back to a.
        assertEquals(listOf(ScreenEntry("a")), host.screens)
    }

    @Test
    fun subscribeHookTellsTheHelperAboutTheTrackersTarget() {
        val session = Any()
        TaggedAdapter(SessionTracker(session), 0).accept("subscription")
        // The helper now counts one subscription for the tracker's session object.
        assertEquals(1, SubscriptionHelper.subscriptions(session))
    }

    @Test
    fun functionBridgesInvokeTheHeldFunction() {
        // Tag 3 calls the function with the argument, giving r:v.
        assertEquals("r:v", TaggedAdapter({ p: Any? -> "r:$p" }, 3).apply("v"))
        val argument = CallbackArgument()
        // Tag 16 passes the callback argument to the function and returns its result, here the
        // same object.
        assertSame(argument, TaggedAdapter({ a: CallbackArgument? -> a }, 16).invokeCallback(argument))
    }

    @Test
    fun componentProviderWrapsTheHoldersComponentEachTime() {
        val component = object : Component {}
        val provider = TaggedAdapter(ComponentHolder(component), 0)
        assertSame(component, (provider.get() as ComponentAdapter).component)
        // A new ComponentAdapter is made on each get, never cached.
        assertNotSame(provider.get(), provider.get())
    }

    @Test
    fun flingTargetFlingsOnTheAxisTheLayoutManagerScrolls() {
        val list = RecyclerView(app).apply { d1 = 48f; b1 = 20f; n.orientation = LinearLayout.VERTICAL }
        val target = TaggedAdapter(list, 0)
        // With a vertical layout the fling velocity goes to Y only, and the scroll offset is the
        // negated d1 value, 48 becoming -48.
        assertTrue(target.fling(1200f))
        assertEquals(1200 to 0, list.flingVelocityY to list.flingVelocityX)
        assertEquals(-48f, target.getScrollOffset(), 0f)
        // stopScroll clears the vertical fling velocity.
        target.stopScroll()
        assertEquals(0, list.flingVelocityY)
        list.n.orientation = LinearLayout.HORIZONTAL
        assertTrue(target.fling(-300f))
        // Horizontal uses X and the negated b1 value, -20.
        assertEquals(-300, list.flingVelocityX)
        assertEquals(-20f, target.getScrollOffset(), 0f)
        list.n.orientation = -1
        // Any other orientation refuses the fling, leaves the velocity untouched and reports
        // offset 0.
        assertFalse(target.fling(500f))
        assertEquals(-300, list.flingVelocityX)
        assertEquals(0f, target.getScrollOffset(), 0f)
    }

    @Test
    fun appBarStoresInsetsOnlyWhenFittingSystemWindows() {
        val bar = AppBarLayout(app).apply { fitsSystemWindows = true; x = ColorDrawable() }
        val listener = TaggedAdapter(bar, 0)
        val insets = InsetsSnapshot(24)
        assertSame(insets, listener.onApplyWindowInsets(bar, insets))
        // With fitsSystemWindows on, the insets are returned as passed and stored on the bar, and
        // drawing is turned on.
        assertEquals(insets, bar.g)
        assertFalse(bar.willNotDraw())
        bar.x = null
        listener.onApplyWindowInsets(bar, InsetsSnapshot(24))
        // Drawing stays on after the drawable is cleared, as long as the bar still fits system
        // windows.
        assertFalse(bar.willNotDraw())
        bar.fitsSystemWindows = false
        assertSame(insets, listener.onApplyWindowInsets(bar, insets))
        assertNull(bar.g)
        // Once the bar no longer fits system windows, the stored insets are cleared and drawing is
        // turned off.
        assertTrue(bar.willNotDraw())
    }

    @Test
    fun audioSourceReleaseIsLoggedWithItsHash() {
        val input = AudioInput()
        val callback = TaggedAdapter(input, 6)
        callback.onSuccess(null)
        callback.onFailure(IllegalStateException())
        // The logs show the input's hashCode as lower-case hex after 0x, for example 0x1f for 31.
        val hash = "0x%x".format(input.hashCode())
        val logs = ShadowLog.getLogsForTag("Recorder").map { it.msg }
        assertEquals(listOf("Released audio source successfully: $hash", "An error occurred while attempting to release audio source: $hash"), logs)
    }

    @Test
    fun encoderFailureIsReportedWithItsCode() {
        val errors = ArrayList<Pair<Int, Throwable>>()
        val encoder = object : EncoderCallbacks {
            override fun onError(message: String?, code: Int, cause: Throwable) {
                errors += code to cause
            }
        }
        val callback = TaggedAdapter(PlatformDispatcher(encoder, 0), 22)
        // CodecException has no public constructor, so the test builds one by reflection.
        val constructor = MediaCodec.CodecException::class.java.getDeclaredConstructor(Int::class.java, Int::class.java, String::class.java)
        val codecFailure = constructor.apply { isAccessible = true }.newInstance(-1, 0, "codec")
        val other = IllegalStateException("other")
        callback.onSuccess(null)
        callback.onFailure(codecFailure)
        callback.onFailure(other)
        // Success reports nothing. A codec failure is reported with code 1 and any other failure
        // with code 0, each with its cause.
        assertEquals(listOf(1 to codecFailure, 0 to other), errors)
    }

    @Test
    fun keyDerivationHashesCounterSecretAndInputs() {
        val hex = { key: SecretKeySpec -> key.encoded.joinToString("") { "%02x".format(it) } }
        val secret = SecretKeySpec(ByteArray(32) { 1 }, "AES")
        val kdf = TaggedAdapter(11)
        // The expected keys are fixed vectors, so any change to the order or encoding of the
        // inputs changes them.
        assertEquals("f03dd7b9ccaad9167effaf5b94c36be1df4eed854b17af9f8fe16372259543f7", hex(kdf.deriveKey(secret, null, null, null, null, null)))
        val algorithm = TaggedAdapter.withLengthPrefix("A256GCM".toByteArray())
        val empty = TaggedAdapter.withLengthPrefix(null)
        // The algorithm is length-prefixed, the two empty inputs are length-prefixed nulls, and
        // the four bytes 0, 0, 1, 0 are passed as they are.
        val key = kdf.deriveKey(secret, algorithm, empty, empty, byteArrayOf(0, 0, 1, 0), null)
        assertEquals("9ab8eb535b82a85fd8b2311492812b750f85611bc3dd24d0559a12a2da9376d8", hex(key))
        // The length goes in front as four big-endian bytes: three bytes get 0, 0, 0, 3.
        assertArrayEquals(byteArrayOf(0, 0, 0, 3, 1, 2, 3), TaggedAdapter.withLengthPrefix(byteArrayOf(1, 2, 3)))
    }
}
