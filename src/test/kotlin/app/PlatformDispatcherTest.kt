/*
 * Checks PlatformDispatcher, which takes a delegate plus an integer kind (0 by default) and acts
 * according to both. The tests cover mapping workflow responses to tasks, forwarding events,
 * menus, permission answers, swipes, insets, cursor and channel calls, media callbacks and a few
 * small value checks. Dart-side calls go through the messenger m and the call helper, which turns
 * an error into its code so results compare as plain values. Some tests construct the dispatcher
 * directly, where the argument's static type, such as LongArray or EngineMessenger, picks the
 * constructor.
 */
package app.platform

import android.app.Dialog
import android.graphics.Bitmap
import android.util.Range
import android.view.Menu
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.appcompat.app.a_2
import androidx.recyclerview.widget.e0_2
import androidx.recyclerview.widget.f0_2
import api.WorkflowResponse
import api.WorkflowStatus
import api.WorkflowTask
import app.call
import app.engine.DartMessenger
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.CallException
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.messaging.MessageChannel
import app.messaging.MessageReply
import app.messaging.StandardCodec
import appcore.AppHandle
import bridge.ChannelHandler
import channel.EventEmitter
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.onfido.android.sdk.capture.DocumentType
import com.onfido.android.sdk.capture.model.NFCOptions
import com.onfido.android.sdk.capture.utils.CountryCode
import com.onfido.workflow.WorkflowConfig
import crypto.EngineSource
import embedding.HostView
import encoder.EncoderInputBuffer
import encoder.MediaEncoder
import events.EventBridge
import io.flutter.view.l_2
import jose.JoseHeader
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import media.AccessibilityState
import media.AudioRequest
import media.VideoRecorder
import optional.OptionalValue
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import primitives.LongVector
import privacy.SensitivityHandler
import progress.ActiveState
import progress.DoneState
import progress.IdleState
import progress.PendingState
import sensitivity.SensitivityChannel
import sessions.SessionComponents
import settings.AudioConfig
import support.ValueHolder
import taskevents.EmittedTask
import taskevents.NoTask
import tasks.CountryCodes
import tasks.DocumentCaptureTask
import tasks.Experiment
import tasks.FaceVideoTask
import tasks.RemoteConfig
import tasks.RetryReason
import tasks.RetryTask
import tasks.RetryText
import tasks.TaskMapper
import tasks.TaskParseError
import tasks.WebModuleTask
import tasks.WorkflowContext
import tasks.WorkflowEndTask
import textprocessing.TextActionHandler
import viewsupport.WindowInsetsState
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.Provider
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class PlatformDispatcherTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so every test gets its own messenger with no
     * handlers left from another.
     */
    private val m = DartMessenger()

    /** Dart's side of a call, with an error's code in place of the error. */
    private fun call(name: String, method: String, args: Any? = null) = m.call(name, method, args).let { (it as? CallException)?.code ?: it }

    private fun pd(delegate: Any?, kind: Int = 0) = PlatformDispatcher(delegate, kind)

    /**
     * Throws if the text is not a JSON object, so a malformed fixture fails at once.
     */
    private fun obj(s: String) = Json.parseToJsonElement(s).jsonObject

    /**
     * The country codes hold only GB, the country the document rules below use.
     */
    private val mapper = TaskMapper(RemoteConfig(Experiment(false), true), CountryCodes(listOf(CountryCode.GB)))

    /**
     * Builds one workflow response and runs it through the dispatcher. An empty id stands for a
     * response without a task, and a null status for no response at all. An EmittedTask is
     * unwrapped to its task, and any other result, such as NoTask, an end task or a parse error,
     * is returned as it is.
     */
    private fun flow(id: String, config: String = "{}", input: String? = null, status: WorkflowStatus? = WorkflowStatus.ACTIVE): Any? {
        val task = WorkflowTask("t", id, obj(config), input?.let(::obj)).takeIf { id != "" }
        val next = pd(WorkflowContext(mapper, "ap", WorkflowConfig("run"))).apply(OptionalValue(status?.let { WorkflowResponse(it, task) }))
        return (next as? EmittedTask)?.task ?: next
    }

    @Test
    fun workflowTasks() {
        // A finished run ends with code 7 and no error; no response and an abandoned run both end
        // with code 3, and only their error messages tell them apart.
        val ends = listOf(WorkflowStatus.FINISHED, null, WorkflowStatus.ABANDONED).map { (flow("x", status = it) as WorkflowEndTask).run { "$code ${error?.message}" } }
        assertEquals(listOf("7 null", "3 Workflow is invalid", "3 Workflow abandoned exception"), ends)
        // An active run without a task emits the NoTask singleton.
        assertSame(NoTask, flow(""))
        val rules = """{"rules":[{"countryAlpha3":"GBR","documentType":"PASSPORT"},{"countryAlpha3":"GBR","documentType":"VISA"}],"nfc":"ONLY"}"""
        // Both rules name GBR, so the allowed documents collapse to one entry: GB with PASSPORT
        // and VISA in rule order. nfc ONLY maps to NFCOptions.Enabled.Required, and the input's
        // GBR and lower-case passport become the preselected GB and PASSPORT.
        val doc = DocumentCaptureTask("t", "upload_document", NFCOptions.Enabled.Required,
            mapOf(CountryCode.GB to listOf(DocumentType.PASSPORT, DocumentType.VISA)), CountryCode.GB, DocumentType.PASSPORT)
        assertEquals(doc, flow("upload_document", rules, """{"countryAlpha3":"GBR","documentTypeId":"passport"}"""))
        // Without its rules the same task comes back as a TaskParseError rather than an exception.
        assertTrue(flow("upload_document") is TaskParseError)
        val texts = """{"reason":"custom","texts":{"en_US":{"title":"T","body":"B","buttonText":"OK"}}}"""
        // Reason custom maps to RetryReason.CUSTOM, and the en_US texts fill the retry text.
        assertEquals(RetryTask("t", "retry", RetryReason.CUSTOM, RetryText("T", "B", "OK")), flow("retry", texts))
        assertEquals(FaceVideoTask("t", "upload_face_video", true, true), flow("upload_face_video"))
        // A web module task carries the config unchanged, no input, and the run id from
        // WorkflowConfig.
        assertEquals(WebModuleTask("t", "proof_of_address_capture", obj("{}"), null, "run"), flow("proof_of_address_capture"))
        val otp = obj("""{"a":1,"capture_module":{"module":"oneTimePassword","type":"hosted","version":"1"}}""")
        // For the one-time-password module, the config keeps its own key a and gains a
        // capture_module object, and the input becomes an object naming the task id t.
        assertEquals(WebModuleTask("t", "one_time_password_capture", otp, obj("""{"taskId":"t"}"""), "run"), flow("one_time_password_capture", """{"a":1}"""))
    }

    @Test
    fun childBounds() {
        // Left padding 5 and right padding 7; the child below gets margins 3 and 4 and is laid out
        // from 20 to 50.
        val list = FrameLayout(ctx).apply { setPadding(5, 0, 7, 0) }
        val child = View(ctx).also { list.addView(it) }
        child.layoutParams = f0_2(9, 9).apply { leftMargin = 3; rightMargin = 4; b.set(2, 0, 6, 0) }
        child.layout(20, 0, 50, 9)
        val d = pd(e0_2().apply { host = list; n = 100 })
        // The expected values line up with this setup: 5 is the left padding, and 93 is 100 minus
        // the right padding 7. 15 is the child's left 20 less 2 and the left margin 3, 60 is its
        // right 50 plus 6 and the right margin 4, and index 0 yields the child itself.
        assertEquals(listOf(5, 93, 15, 60, child), listOf(d.b(), d.k(), d.a(child), d.n(child), d.l(0)))
    }

    @Test
    fun eventSink() {
        val bridge = EventBridge()
        val got = ArrayList<Any?>()
        val d = pd(bridge)
        d.setCallback(EventEmitter { got += it })
        bridge.deliver(1)
        d.onCancel()
        bridge.deliver(2)
        // Only the event delivered while the callback was set arrives; after onCancel, 2 is
        // dropped.
        assertEquals(listOf<Any?>(1), got)
    }

    @Test
    fun submenu() {
        val calls = ArrayList<Int>()
        val dialog = object : Dialog(ctx) {
            override fun onPanelClosed(feature: Int, menu: Menu) { calls += feature }
            override fun onMenuOpened(feature: Int, menu: Menu) = calls.add(-feature)
        }
        val d = pd(a_2(ctx, FrameLayout(ctx), null).apply { l_3 = dialog.window })
        val menu = PopupMenu(ctx, View(ctx)).menu
        d.onCloseMenu(menu, true)
        assertTrue(d.onMenuOpenedCallback(menu))
        // Closing the menu reaches the dialog's onPanelClosed and opening it reaches onMenuOpened,
        // both with feature 108; the test negates the second so the order is visible.
        assertEquals(listOf(108, -108), calls)
    }

    @Test
    fun permissionAnswer() {
        CallChannel(m, "n", StandardCodec.INSTANCE).setHandler(object : CallHandler {
            // Method m answers success true through the wrapped result, and any other method
            // answers with the permissionRequestInProgress error code.
            override fun onMethodCall(call: ChannelCall, result: CallResult) = pd(result).run { if (call.method == "m") m(true) else e() }
        })
        assertEquals(listOf(true, "permissionRequestInProgress"), listOf(call("n", "m"), call("n", "e")))
    }

    @Test
    fun swipeDismiss() {
        // Each view follows the locale's layout direction and spans 0 to 300.
        fun view() = View(ctx).apply { layoutDirection = View.LAYOUT_DIRECTION_LOCALE; layout(0, 0, 300, 9) }
        // Overriding w to return false makes this behavior refuse to dismiss.
        val still = object : SwipeDismissBehavior<View>() { override fun w(view: View) = false }
        val swipe = SwipeDismissBehavior<View>().apply { d = 1 }
        val ltr = view()
        assertEquals(listOf(false, true), listOf(still, swipe).map { pd(it).dismissView(ltr) })
        // Switching the qualifiers to an Arabic locale makes the rtl view, created after the
        // switch, lay out right to left; ltr was created before it.
        RuntimeEnvironment.setQualifiers("ar")
        val rtl = view().also { pd(swipe).dismissView(it) }
        // Left to right the view slides out by its full width to left -300; right to left it
        // slides to left 300 and its alpha falls to 0.
        assertEquals(listOf(-300, 300, 0f), listOf(ltr.left, rtl.left, rtl.alpha))
    }

    @Test
    fun cryptoProvider() {
        // The engine source just reports the name of the provider it was handed, or null.
        val d = pd(EngineSource { _, provider -> provider?.name })
        Security.addProvider(object : Provider("AndroidOpenSSL", "1", "") {})
        val preferred = d.getInstance("AES")
        Security.removeProvider("AndroidOpenSSL")
        // While a provider named AndroidOpenSSL is installed the dispatcher hands it over; once it
        // is removed, null is passed.
        assertEquals("AndroidOpenSSL" to null, preferred to d.getInstance("AES"))
    }

    @Test
    fun sessionAndAudio() {
        val app = AppHandle("a")
        // Kind 7 with a held app builds session components that keep that same app object.
        assertSame(app, (pd(ValueHolder(app), 7).get() as SessionComponents).app)
        assertEquals(AudioConfig(5, 44100, 1, 2), pd(AudioRequest()).get())
        // The default request yields 44100 with one channel. Asking for two channels within 8000
        // to 40000, a range that excludes 44100, yields 32000 with two channels.
        assertEquals(AudioConfig(5, 32000, 2, 2), pd(AudioRequest(channelCount = 2, sampleRateRange = Range(8000, 40000))).get())
    }

    @Test
    fun accessibilityMessages() {
        val events = ArrayList<Int>()
        val root = View(ctx)
        object : FrameLayout(ctx) {
            // The parent records the type of each accessibility event the root sends up, and
            // returns true.
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent) = events.add(event.eventType)
        }.addView(root)
        var replies = 0
        val reply = ChannelHandler(MessageReply { replies++ })
        for (state in listOf(AccessibilityState(io.flutter.view.a_2(l_2(root))), AccessibilityState())) {
            // Two states, one wrapping root and one empty, each get four messages for node 5.
            for (type in listOf("tap", "focus", "longPress", "x")) pd(state).onAccessibilityMessage(hashMapOf("type" to type, "nodeId" to 5), reply)
        }
        // Only the wrapping state sends events: tap, focus and longPress map to 1, 8 and 2
        // (clicked, focused, long clicked), and x sends nothing. All eight messages are still
        // answered once each.
        assertEquals(listOf(1, 8, 2) to 8, events to replies)
    }

    @Test
    fun bottomSheetInsets() {
        val sheet = View(ctx)
        val dialog = BottomSheetDialog(ctx, sheet)
        val insets = WindowInsetsState(0, 40, 0, 0)
        // The insets object is returned as passed.
        assertSame(insets, pd(dialog).applyInsets(sheet, insets))
        pd(dialog).applyInsets(sheet, WindowInsetsState(0, 60, 0, 0))
        // After a second application with top 60, the sheet's top padding holds the latest value,
        // 60, not 40.
        assertEquals(listOf(dialog.o) to 60, dialog.h.Y to sheet.paddingTop)
    }

    @Test
    fun mouseCursor() {
        val view = HostView(ctx)
        val d = pd(ChannelHandler(null).apply { pointerTarget = view })
        // The expected values are PointerIcon types: text gives TYPE_TEXT (1008) and
        // resizeDownLeft gives TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW (1016). An unknown name falls
        // back to TYPE_DEFAULT (1000).
        assertEquals(listOf(1008, 1016, 1000), listOf("text", "resizeDownLeft", "x").map { d.setPointerIcon(it); view.pointerIcon.type })
    }

    @Test
    fun textProcessing() {
        val channel = ChannelHandler(null)
        // Kind 14 makes the dispatcher answer this channel's text-processing calls through the
        // channel handler.
        CallChannel(m, "p", StandardCodec.INSTANCE).setHandler(pd(channel, 14))
        // Before a text-action handler is set, the query never gets a reply.
        val none = call("p", "ProcessText.queryTextActions")
        channel.textActions = object : TextActionHandler {
            override fun queryTextActions() = mapOf("t" to "T")

            // A read-only request throws here, and the channel answers that with the error code
            // "error".
            override fun processTextAction(id: String, text: String, readOnly: Boolean, result: CallResult) =
                if (readOnly) throw IllegalStateException("read-only") else result.success("$id:$text")
        }
        val replies = listOf(false, true).map { call("p", "ProcessText.processTextAction", listOf("t", "hi", it)) }
        // Expected in call order: the early unanswered query, the two process calls, the query
        // once set up, and an unknown method.
        assertEquals(listOf("no reply", "t:hi", "error", mapOf("t" to "T"), "not implemented"),
            listOf(none) + replies + call("p", "ProcessText.queryTextActions") + call("p", "x"))
    }

    @Test
    fun contentSensitivity() {
        val channel = SensitivityChannel()
        CallChannel(m, "s", StandardCodec.INSTANCE).setHandler(pd(channel))
        channel.handler = object : SensitivityHandler {
            var value = 5
            override fun getContentSensitivity() = value
            override fun setContentSensitivity(value: Int) { this.value = value }
        }
        // The renaming turns get and set into getContentSensitivity and setContentSensitivity;
        // isSupported and x contain no "et" and stay as they are.
        val replies = listOf("get" to 0, "set" to 1, "get" to 0, "set" to 7, "isSupported" to 0, "x" to 0).map { (method, arg) ->
            call("s", "SensitiveContent." + method.replace("et", "etContentSensitivity"), arg)
        }
        // The handler's starting 5 is reported as 3, setting 1 then reads back as 1, and setting 7
        // is refused with an error. isSupported answers true, and an unknown method is not
        // implemented.
        assertEquals(listOf(3, null, 1, "error", true, "not implemented"), replies)
    }

    @Test
    fun recordingFinalized() {
        val recorder = VideoRecorder().apply { stopErrorCode = 4 }
        val d = pd(recorder, 2)
        // A successful stop finalizes with the recorder's stop error code 4 and no cause.
        d.onSuccess(null)
        val error = RuntimeException()
        for (audio in listOf(null, error)) {
            recorder.activeRecording = "rec"
            recorder.audioFailure = audio
            // Each failure is preceded by setting an active recording: with no audio failure the
            // code is 8, with one it is 6, and the cause is the passed error in both.
            d.onFailure(error)
        }
        assertEquals(listOf(4 to null, 8 to error, 6 to error), recorder.finalized)
        // A further failure without setting an active recording again throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { d.onFailure(error) }
    }

    @Test
    fun encoderEndOfStream() {
        val queue = ArrayList<EncoderInputBuffer>()
        // The executor runs each task at once on the calling thread, so effects show before the
        // next line.
        val encoder = MediaEncoder { it.run() }
        val buffer = EncoderInputBuffer(queue)
        val d = pd(encoder)
        d.onSuccess(buffer)
        // Success marks the buffer as end of stream with a positive timestamp and queues it once.
        assertTrue(buffer.endOfStream && buffer.presentationTimeUs > 0 && queue == listOf(buffer))
        // Submitting the same buffer again throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { d.onSuccess(buffer) }
        val error = RuntimeException()
        d.onFailure(error)
        // A failure to acquire the buffer is reported with a fixed message, code 0 and the
        // original cause.
        assertEquals(listOf(Triple("Unable to acquire InputBuffer.", 0, error)), encoder.errors)
    }

    @Test
    fun imageDecode() {
        // Encodes a real 3 by 2 PNG so the decode path reads actual image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bitmap = pd(null).decodeImage(ByteBuffer.wrap(png.toByteArray()), ImageMetadata())!!
        assertEquals(3 to 2, bitmap.width to bitmap.height)
    }

    @Test
    fun forwardOnlyProgress() {
        val d = PlatformDispatcher(0)
        val states = listOf(PendingState, ActiveState(2), ActiveState(1), ActiveState(3), DoneState, ActiveState(9)).map { d.updateState(it); d.currentState() }
        // Progress only moves forward: ActiveState(1) after ActiveState(2) is ignored, as is
        // anything after DoneState, and a new dispatcher starts idle.
        assertEquals(listOf(PendingState, ActiveState(2), ActiveState(2), ActiveState(3), DoneState, DoneState), states)
        assertSame(IdleState, PlatformDispatcher(0).currentState())
    }

    @Test
    fun criticalHeaderPaymentFlagDialChars() {
        // With exp as the understood parameter, no crit list passes, b64 with exp passes, and zip
        // alone fails.
        val accepted = listOf(null, setOf("b64", "exp"), setOf("zip")).map { pd(setOf("exp")).isCriticalHeaderAccepted(JoseHeader(it)) }
        assertEquals(listOf(true, true, false), accepted)
        val flags = ArrayList<Boolean>()
        pd(WebSettingsBoundaryInterface { flags += it }).setPaymentRequestEnabled(true)
        assertEquals(listOf(true), flags)
        // 7, # and * count as dial characters; + does not.
        assertEquals(listOf(true, true, true, false), "7#*+".map { PlatformDispatcher.isDialChar(it.code) })
    }

    @Test
    fun longArrayCopy() {
        val values = longArrayOf(1, 2, 3)
        val vector = PlatformDispatcher(values).delegate as LongVector
        // The vector holds its own copy, so editing the source array afterwards leaves 1, 2, 3 in
        // place.
        values[0] = 9
        val empty = PlatformDispatcher(null as LongArray?).delegate as LongVector
        // A null array gives size 0 over a 16-slot backing array.
        assertEquals(listOf(listOf(1L, 2L, 3L), 0, 16), listOf(vector.content.take(vector.size), empty.size, empty.content.size))
    }

    @Test
    fun keyboardAndSystemChannels() {
        // The cast selects the EngineMessenger constructor, which answers getKeyboardState on
        // flutter/keyboard with the delegate's map.
        val keyboard = PlatformDispatcher(m as EngineMessenger)
        val empty = call("flutter/keyboard", "getKeyboardState")
        keyboard.delegate = mapOf(4L to 97L)
        // The reply follows the delegate at call time: empty at first, then the pair 4 to 97 once
        // set.
        assertEquals(listOf(mapOf(), mapOf(4L to 97L)), listOf(empty, call("flutter/keyboard", "getKeyboardState")))
        // Without the cast, the DartMessenger constructor builds a message channel named
        // flutter/system instead.
        assertEquals("flutter/system", (PlatformDispatcher(m).delegate as MessageChannel).name)
    }
}
