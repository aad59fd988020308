package app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.util.Range
import android.view.View
import android.view.Window
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.appcompat.app.a_2
import androidx.recyclerview.widget.e0_2
import androidx.recyclerview.widget.f0_2
import api.WorkflowResponse
import api.WorkflowStatus
import api.WorkflowTask
import app.engine.DartMessenger
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.CallException
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.messaging.JsonCodec
import app.messaging.MessageChannel
import app.messaging.MessageHandler
import app.messaging.MessageReply
import app.messaging.StandardCodec
import app.platform.ImageMetadata
import app.platform.PlatformDispatcher
import appcore.AppHandle
import bridge.ChannelHandler
import channel.EventEmitter
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.onfido.android.sdk.capture.DocumentType
import com.onfido.android.sdk.capture.model.NFCOptions
import com.onfido.android.sdk.capture.utils.CountryCode
import com.onfido.workflow.OnfidoWorkflow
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
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import primitives.LongVector
import privacy.SensitivityHandler
import privacy.ViewSensitivity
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
import tasks.BiometricTokenStorageTask
import tasks.CountryCodes
import tasks.DocumentCaptureTask
import tasks.Experiment
import tasks.FaceMotionTask
import tasks.FacePhotoTask
import tasks.FaceVideoTask
import tasks.ProofOfAddressTask
import tasks.RemoteConfig
import tasks.RetryReason
import tasks.RetryTask
import tasks.RetryText
import tasks.TaskMapper
import tasks.TaskParseError
import tasks.WebModuleTask
import tasks.WorkflowContext
import tasks.WorkflowEndTask
import textprocessing.ProcessTextActions
import viewsupport.WindowInsetsState
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.security.Provider
import java.security.Security
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PlatformDispatcherTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val m = DartMessenger()
    private val codec = StandardCodec.INSTANCE

    /** Calls [method] on channel [name] as the Dart side: its result, "code: message", or "none" without a reply. */
    private fun call(name: String, method: String, args: Any? = null): Any? {
        var out: Any? = "none"
        m.sendBinary(name, codec.encodeMethodCall(ChannelCall(method, args))) {
            out = try { if (it == null) "notImplemented" else codec.decodeEnvelope(it) } catch (e: CallException) { "${e.code}: ${e.message}" }
        }
        return out
    }

    private fun pd(delegate: Any?, kind: Int = 0) = PlatformDispatcher(delegate, kind)

    private fun obj(s: String) = Json.parseToJsonElement(s).jsonObject

    /** Maps a response with task [defId] (none when empty) as a workflow run would; gives the emitted task. */
    private fun flow(defId: String, config: String = "{}", input: String? = null, motion: Boolean = false, poa: Boolean = false, status: WorkflowStatus? = WorkflowStatus.ACTIVE): Any? {
        val mapper = TaskMapper(RemoteConfig(Experiment(motion), poa), CountryCodes(listOf(CountryCode.GB)))
        val task = WorkflowTask("t", defId, obj(config), input?.let(::obj)).takeIf { defId != "" }
        val next = pd(WorkflowContext(mapper, "ap", WorkflowConfig("run"))).apply(OptionalValue(status?.let { WorkflowResponse(it, task) }))
        return (next as? EmittedTask)?.task ?: next
    }

    private fun web(defId: String, config: String = "{}", input: String? = null) = WebModuleTask("t", defId, obj(config), input?.let(::obj), "run")

    @Test
    fun workflowEndOrNoTask() {
        assertEquals(WorkflowEndTask(null, 7), flow("x", status = WorkflowStatus.FINISHED))
        val ends = listOf(null, WorkflowStatus.ABANDONED).map { (flow("x", status = it) as WorkflowEndTask).let { e -> "${e.code} ${e.error!!.message}" } }
        assertEquals(listOf("3 Workflow is invalid", "3 Workflow abandoned exception"), ends)
        assertSame(NoTask, flow(""))
    }

    @Test
    fun documentCaptureTask() {
        val rules = """{"rules":[{"countryAlpha3":"GBR","documentType":"PASSPORT"},{"countryAlpha3":"GBR","documentType":"VISA"},{"countryAlpha3":"FRA","documentType":"VISA"}],"nfc":"ONLY"}"""
        val task = DocumentCaptureTask("t", "upload_document", NFCOptions.Enabled.Required,
            mapOf(CountryCode.GB to listOf(DocumentType.PASSPORT, DocumentType.VISA)), CountryCode.GB, DocumentType.PASSPORT)
        assertEquals(task, flow("upload_document", rules, """{"countryAlpha3":"GBR","documentTypeId":"passport"}"""))
        assertEquals("upload_document_photo", (flow("upload_document_photo") as TaskParseError).taskDefId)
    }

    @Test
    fun otherWorkflowTasks() {
        val texts = """{"reason":"custom","texts":{"en_US":{"title":"T","body":"B","buttonText":"OK"}}}"""
        assertEquals(RetryTask("t", "retry", RetryReason.CUSTOM, RetryText("T", "B", "OK")), flow("retry", texts))
        assertEquals(RetryTask("t", "retry", RetryReason.DEFAULT, null), flow("retry", texts.replace("custom", "x").replace("\"T\"", "\"\"")))
        assertEquals(FacePhotoTask("t", "upload_face_photo", false), flow("upload_face_photo", """{"showIntro":false}"""))
        assertEquals(FaceVideoTask("t", "upload_face_video", true, true), flow("upload_face_video"))
        assertEquals(FaceMotionTask("t", "upload_face_photo", "ap", obj("{}"), null), flow("upload_face_photo", input = "{}", motion = true))
        val items = """{"items":[{"name":"encrypted_biometric_token","value":"abc"}]}"""
        assertEquals(BiometricTokenStorageTask("t", "biometric_token_storage", "abc"), flow("biometric_token_storage", input = items))
        assertEquals(ProofOfAddressTask("t", "proof_of_address_capture"), flow("proof_of_address_capture"))
        assertEquals(web("proof_of_address_capture"), flow("proof_of_address_capture", poa = true))
        val otp = """{"a":1,"capture_module":{"module":"oneTimePassword","type":"hosted","version":"1"}}"""
        assertEquals(web("one_time_password_capture", otp, """{"taskId":"t"}"""), flow("one_time_password_capture", """{"a":1}"""))
        assertEquals(web("other"), flow("other"))
    }

    @Test
    fun childBounds() {
        val list = FrameLayout(ctx).apply { setPadding(5, 0, 7, 0) }
        val child = View(ctx).also { list.addView(it) }
        child.layoutParams = f0_2(10, 10).apply { leftMargin = 3; rightMargin = 4; b.set(2, 0, 6, 0) }
        child.layout(20, 0, 50, 10)
        val d = pd(e0_2().apply { host = list; n = 100 })
        assertEquals(listOf(5, 93, 15, 60, child), listOf(d.b(), d.k(), d.a(child), d.n(child), d.l(0)))
    }

    @Test
    fun eventSink() {
        val bridge = EventBridge()
        val got = ArrayList<Any?>()
        val d = pd(bridge)
        d.setCallback(object : EventEmitter { override fun success(event: Any?) { got += event } })
        bridge.deliver(1)
        d.onCancel()
        bridge.deliver(2)
        assertEquals(listOf<Any?>(1), got)
    }

    @Test
    fun submenuCloseAndOpen() {
        val calls = ArrayList<String>()
        val window = Dialog(ctx).window!!
        window.callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            calls += method.name + args[0]
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as Window.Callback
        val d = pd(a_2(ctx, FrameLayout(ctx), null).apply { l_3 = window })
        val menu = PopupMenu(ctx, View(ctx)).menu
        d.onCloseMenu(menu, true)
        assertTrue(d.onMenuOpenedCallback(menu))
        assertEquals(listOf("onPanelClosed108", "onMenuOpened108"), calls)
    }

    @Test
    fun permissionAnswer() {
        val channel = CallChannel(m, "p", codec)
        channel.setHandler(object : CallHandler {
            override fun onMethodCall(call: ChannelCall, result: CallResult) = pd(result).let { if (call.method == "m") it.m(true) else it.e() }
        })
        assertEquals(listOf(true, "permissionRequestInProgress: Another permission request is already in progress"), listOf(call("p", "m"), call("p", "e")))
    }

    @Test
    fun swipeDismiss() {
        val view = View(ctx).apply { layout(0, 0, 300, 10) }
        assertTrue(pd(SwipeDismissBehavior<View>().apply { d = 1 }).dismissView(view))
        assertEquals(-300 to 0f, view.left to view.alpha)
        val fixed = object : SwipeDismissBehavior<View>() { override fun w(view: View) = false }
        assertEquals(false, pd(fixed).dismissView(view))
        assertEquals(-300, view.left)
    }

    @Test
    fun cryptoProvider() {
        val d = pd(object : EngineSource {
            override fun getInstance(algorithm: String, provider: Provider?) = provider?.name ?: "default"
        })
        Security.addProvider(object : Provider("AndroidOpenSSL", "1", "") {})
        val preferred = d.getInstance("AES")
        Security.removeProvider("AndroidOpenSSL")
        assertEquals("AndroidOpenSSL" to "default", preferred to d.getInstance("AES"))
    }

    @Test
    fun sessionAndAudioSettings() {
        val app = AppHandle("a")
        assertSame(app, (pd(ValueHolder(app), 7).get() as SessionComponents).app)
        assertEquals(AudioConfig(5, 44100, 1, 2), pd(AudioRequest()).get())
        assertEquals(AudioConfig(5, 32000, 2, 2), pd(AudioRequest(channelCount = 2, sampleRateRange = Range(8000, 40000))).get())
    }

    @Test
    fun accessibilityMessages() {
        val events = ArrayList<Int>()
        val parent = object : FrameLayout(ctx) {
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent) = events.add(event.eventType)
        }
        val root = View(ctx).also { parent.addView(it) }
        val replies = ArrayList<Any?>()
        val reply = ChannelHandler(MessageReply { replies += it })
        val d = PlatformDispatcher(AccessibilityState(io.flutter.view.a_2(l_2(root))), 0)
        for (type in listOf("tap", "focus", "longPress", "other")) d.onAccessibilityMessage(hashMapOf("type" to type, "nodeId" to 5), reply)
        pd(AccessibilityState()).onAccessibilityMessage(hashMapOf("type" to "tap", "nodeId" to 5), reply)
        assertEquals(listOf(1, 8, 2), events)
        assertEquals(List(5) { null }, replies)
    }

    @Test
    fun bottomSheetInsets() {
        val sheet = View(ctx)
        val dialog = BottomSheetDialog(ctx, sheet)
        val d = pd(dialog)
        val insets = WindowInsetsState(0, 40, 0, 0)
        assertSame(insets, d.applyInsets(sheet, insets))
        val first = dialog.o
        d.applyInsets(sheet, WindowInsetsState(0, 60, 0, 0))
        assertTrue(first !== dialog.o)
        assertEquals(listOf(dialog.o) to 60, dialog.h.Y to sheet.paddingTop)
    }

    @Test
    fun mouseCursor() {
        val view = HostView(ctx)
        val d = pd(ChannelHandler(null).apply { pointerTarget = view })
        val types = listOf("text", "resizeDownLeft", "nope").map { d.setPointerIcon(it); view.pointerIcon.type }
        assertEquals(listOf(1008, 1016, 1000), types)
    }

    @Test
    fun textProcessing() {
        val channel = ChannelHandler(null)
        CallChannel(m, "p", codec).setHandler(pd(channel, 14))
        val replies = arrayListOf(call("p", "ProcessText.queryTextActions"))
        shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"),
            ResolveInfo().apply { nonLocalizedLabel = "T"; activityInfo = ActivityInfo().apply { name = "t.T"; packageName = "t" } })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (host in listOf(null, activity)) {
            channel.textActions = ProcessTextActions(ctx.packageManager, host)
            replies += call("p", "ProcessText.processTextAction", arrayListOf("t.T", "hi", false))
        }
        replies.addAll(listOf(call("p", "ProcessText.queryTextActions"), call("p", "x")))
        assertEquals(listOf("none", "error: Plugin not bound to an Activity", null, mapOf("t.T" to "T"), "notImplemented"), replies)
        assertEquals("hi", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
    }

    @Test
    fun contentSensitivity() {
        val channel = SensitivityChannel()
        CallChannel(m, "s", codec).setHandler(pd(channel))
        val replies = arrayListOf(call("s", "SensitiveContent.isSupported"))
        channel.handler = ViewSensitivity(View(ctx))
        for ((method, arg) in listOf("set" to 1, "get" to 0, "set" to 7, "isSupported" to 0, "x" to 0)) {
            replies += call("s", "SensitiveContent.${method.replace("et", "etContentSensitivity")}", arg)
        }
        channel.handler = object : SensitivityHandler {
            override fun getContentSensitivity() = 5
            override fun setContentSensitivity(value: Int) {}
        }
        replies += call("s", "SensitiveContent.getContentSensitivity")
        val error = "error: contentSensitivityIndex 7 not known to the SensitiveContentChannel."
        assertEquals(listOf("none", null, 1, error, true, "notImplemented", 3), replies)
    }

    @Test
    fun recordingFinalized() {
        val recorder = VideoRecorder().apply { stopErrorCode = 4 }
        val d = pd(recorder, 2)
        d.onSuccess(null)
        val error = RuntimeException()
        recorder.activeRecording = Closeable {}
        d.onFailure(error)
        recorder.activeRecording = Closeable {}
        recorder.audioFailure = error
        d.onFailure(error)
        assertEquals(listOf(4 to null, 8 to error, 6 to error), recorder.finalized)
        assertEquals("In-progress recording shouldn't be null", assertThrows(IllegalStateException::class.java) { d.onFailure(error) }.message)
    }

    @Test
    fun encoderEndOfStream() {
        val queue = ArrayList<EncoderInputBuffer>()
        val encoder = MediaEncoder(Executor { it.run() })
        val buffer = EncoderInputBuffer(queue)
        val d = pd(encoder)
        d.onSuccess(buffer)
        assertTrue(buffer.endOfStream && buffer.presentationTimeUs > 0 && queue == listOf(buffer))
        assertEquals("The buffer is submitted or canceled.", assertThrows(IllegalStateException::class.java) { d.onSuccess(buffer) }.message)
        val error = RuntimeException()
        d.onFailure(error)
        assertEquals(listOf(Triple("Unable to acquire InputBuffer.", 0, error)), encoder.errors)
    }

    @Test
    fun imageDecode() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bitmap = pd(null).decodeImage(ByteBuffer.wrap(png.toByteArray()), ImageMetadata())!!
        assertEquals(3 to 2, bitmap.width to bitmap.height)
    }

    @Test
    fun forwardOnlyProgress() {
        val d = PlatformDispatcher(0)
        assertSame(IdleState, d.currentState())
        val states = listOf(ActiveState(2), ActiveState(1), ActiveState(3), DoneState, ActiveState(9)).map { d.updateState(it); d.currentState() }
        assertEquals(listOf(ActiveState(2), ActiveState(2), ActiveState(3), DoneState, DoneState), states)
        val pending = PlatformDispatcher(0).also { it.updateState(PendingState); it.updateState(ActiveState(1)) }
        assertEquals(ActiveState(1), pending.currentState())
    }

    @Test
    fun criticalHeaderPaymentFlagDialChars() {
        val accepted = listOf(null, setOf("b64", "exp"), setOf("zip")).map { pd(setOf("exp")).isCriticalHeaderAccepted(JoseHeader(it)) }
        assertEquals(listOf(true, true, false), accepted)
        val flags = ArrayList<Boolean>()
        pd(object : WebSettingsBoundaryInterface { override fun setPaymentRequestEnabled(enabled: Boolean) { flags += enabled } }).setPaymentRequestEnabled(true)
        assertEquals(listOf(true), flags)
        assertEquals(listOf(true, true, true, false, false), "7#*+a".map { PlatformDispatcher.isDialChar(it.code) })
    }

    @Test
    fun longArrayCopy() {
        val values = longArrayOf(1, 2, 3)
        val vector = PlatformDispatcher(values).delegate as LongVector
        values[0] = 9
        val empty = PlatformDispatcher(null as LongArray?).delegate as LongVector
        assertEquals(listOf(listOf(1L, 2L, 3L), 0, 16), listOf(vector.content.take(vector.size), empty.size, empty.content.size))
    }

    @Test
    fun keyboardAndSystemChannels() {
        val keyboard = PlatformDispatcher(m as EngineMessenger)
        val empty = call("flutter/keyboard", "getKeyboardState")
        keyboard.delegate = mapOf(0x70004L to 0x61L)
        assertEquals(listOf(mapOf(), mapOf(0x70004L to 0x61L)), listOf(empty, call("flutter/keyboard", "getKeyboardState")))
        var got: Any? = null
        m.sendWithReply("flutter/system", MessageHandler { message, _ -> got = JsonCodec.INSTANCE.decodeMessage(message) }, null)
        (PlatformDispatcher(m).delegate as MessageChannel).send(mapOf("type" to "memoryPressure"), null)
        assertEquals("memoryPressure", (got as JSONObject).getString("type"))
    }
}
