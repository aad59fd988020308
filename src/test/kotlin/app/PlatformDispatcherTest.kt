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
import crypto.CipherSource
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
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
import tasks.BiometricTokenRetrievalTask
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
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class PlatformDispatcherTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val m = DartMessenger()

    /** Calls [method] on channel [name] as the Dart side; "none" when no reply comes. */
    private fun call(name: String, method: String, args: Any? = null): Any? {
        var out: Any? = "none"
        m.sendBinary(name, StandardCodec.INSTANCE.encodeMethodCall(ChannelCall(method, args))) { reply ->
            out = if (reply == null) "notImplemented" else try {
                StandardCodec.INSTANCE.decodeEnvelope(reply)
            } catch (e: CallException) {
                e.code + ": " + e.message
            }
        }
        return out
    }

    private class Rec : CallResult {
        val out = ArrayList<Any?>()
        override fun success(result: Any?) { out += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { out += "$errorCode: $errorMessage" }
        override fun notImplemented() { out += "notImplemented" }
    }

    private fun obj(s: String) = Json.parseToJsonElement(s).jsonObject

    private fun flow(defId: String, config: String, input: String? = null, motion: Boolean = false, poa: Boolean = false): Any? {
        val mapper = TaskMapper(RemoteConfig(Experiment(motion), poa), CountryCodes(listOf(CountryCode.GB)))
        val context = WorkflowContext(mapper, "ap1", WorkflowConfig("run1"))
        val task = WorkflowTask("t1", defId, obj(config), input?.let { obj(it) })
        return PlatformDispatcher(context, 0).apply(OptionalValue(WorkflowResponse(WorkflowStatus.ACTIVE, task)))
    }

    @Test
    fun workflowStatusGivesEndTaskOrNoTask() {
        val pd = PlatformDispatcher(WorkflowContext(TaskMapper(RemoteConfig(Experiment(false), false), CountryCodes(listOf())), "ap1", WorkflowConfig("r")), 0)
        assertEquals(EmittedTask(WorkflowEndTask(null, 7)), pd.apply(OptionalValue(WorkflowResponse(WorkflowStatus.FINISHED))))
        val end = (pd.apply(OptionalValue(null)) as EmittedTask).task as WorkflowEndTask
        assertTrue(end.code == 3 && end.error is OnfidoWorkflow.WorkflowException.WorkflowUnknownException)
        val abandoned = (pd.apply(OptionalValue(WorkflowResponse(WorkflowStatus.ABANDONED))) as EmittedTask).task as WorkflowEndTask
        assertEquals("Workflow abandoned exception", abandoned.error!!.message)
        assertSame(NoTask, pd.apply(OptionalValue(WorkflowResponse(WorkflowStatus.ACTIVE))))
    }

    @Test
    fun documentCaptureGroupsSupportedCountriesAndReadsSelection() {
        val rules = """{"rules":[{"countryAlpha3":"GBR","documentType":"PASSPORT"},{"countryAlpha3":"GBR","documentType":"DRIVING_LICENCE"},{"countryAlpha3":"FRA","documentType":"PASSPORT"}],"nfc":"ONLY"}"""
        val expected = DocumentCaptureTask("t1", "upload_document", NFCOptions.Enabled.Required,
            mapOf(CountryCode.GB to listOf(DocumentType.PASSPORT, DocumentType.DRIVING_LICENCE)), CountryCode.GB, DocumentType.PASSPORT)
        assertEquals(EmittedTask(expected), flow("upload_document", rules, """{"countryAlpha3":"GBR","documentTypeId":"passport"}"""))
        val error = (flow("upload_document_photo", """{"nfc":"ONLY"}""") as EmittedTask).task as TaskParseError
        assertEquals("upload_document_photo", error.taskDefId)
    }

    @Test
    fun retryFaceTokenAndWebModuleTasks() {
        val texts = """{"reason":"custom","texts":{"en_US":{"title":"T","body":"B","buttonText":"OK"}}}"""
        assertEquals(EmittedTask(RetryTask("t1", "retry", RetryReason.CUSTOM, RetryText("T", "B", "OK"))), flow("retry", texts))
        assertEquals(EmittedTask(RetryTask("t1", "retry", RetryReason.DEFAULT, null)), flow("retry", """{"reason":"x","texts":{"en_US":{"title":"","body":"B","buttonText":"OK"}}}"""))
        assertEquals(EmittedTask(FacePhotoTask("t1", "upload_face_photo", false)), flow("upload_face_photo", """{"showIntro":false}"""))
        assertEquals(EmittedTask(FaceVideoTask("t1", "upload_face_video", true, true)), flow("upload_face_video", "{}"))
        assertEquals(EmittedTask(FaceMotionTask("t1", "upload_face_photo", "ap1", obj("{}"), null)), flow("upload_face_photo", "{}", "{}", motion = true))
        assertEquals(EmittedTask(BiometricTokenStorageTask("t1", "biometric_token_storage", "abc")),
            flow("biometric_token_storage", "{}", """{"items":[{"name":"encrypted_biometric_token","value":"abc"}]}"""))
        assertEquals(EmittedTask(BiometricTokenRetrievalTask("t1", "biometric_token_retrieval")), flow("biometric_token_retrieval", "{}"))
        assertEquals(EmittedTask(ProofOfAddressTask("t1", "proof_of_address_capture")), flow("proof_of_address_capture", "{}"))
        assertEquals(EmittedTask(WebModuleTask("t1", "proof_of_address_capture", obj("{}"), null, "run1")), flow("proof_of_address_capture", "{}", poa = true))
        val otp = obj("""{"a":1,"capture_module":{"module":"oneTimePassword","type":"hosted","version":"1"}}""")
        assertEquals(EmittedTask(WebModuleTask("t1", "one_time_password_capture", otp, obj("""{"taskId":"t1"}"""), "run1")), flow("one_time_password_capture", """{"a":1}"""))
        assertEquals(EmittedTask(WebModuleTask("t1", "other", obj("{}"), null, "run1")), flow("other", "{}"))
        assertThrows(Exception::class.java) { flow("biometric_token_storage", "{}", """{"items":1}""") }
    }

    @Test
    fun layoutBoundsFromLayoutManagerAndDecoratedMargins() {
        val list = FrameLayout(ctx).apply { setPadding(5, 0, 7, 0) }
        val child = View(ctx).also { list.addView(it) }
        child.layoutParams = f0_2(10, 10).apply { leftMargin = 3; rightMargin = 4; b.set(2, 0, 6, 0) }
        child.layout(20, 0, 50, 10)
        val pd = PlatformDispatcher(e0_2().apply { host = list; n = 100 }, 0)
        assertEquals(listOf(5, 93, 15, 60), listOf(pd.b(), pd.k(), pd.a(child), pd.n(child)))
        assertSame(child, pd.l(0))
    }

    @Test
    fun eventSinkSetAndCleared() {
        val bridge = EventBridge()
        val got = ArrayList<Any?>()
        val pd = PlatformDispatcher(bridge, 0)
        pd.setCallback(object : EventEmitter { override fun success(event: Any?) { got += event } })
        bridge.deliver(1)
        pd.onCancel()
        bridge.deliver(2)
        assertEquals(listOf<Any?>(1), got)
    }

    @Test
    fun submenuClosesOnDelegateAndOpensThroughWindowCallback() {
        val calls = ArrayList<String>()
        val window: Window = Dialog(ctx).window!!
        window.callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            calls += method.name + " " + args?.get(0)
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as Window.Callback
        val pd = PlatformDispatcher(a_2(window), 0)
        val menu = PopupMenu(ctx, View(ctx)).menu
        pd.onCloseMenu(menu, true)
        assertTrue(pd.onMenuOpenedCallback(menu))
        assertEquals(listOf("onPanelClosed 108", "onMenuOpened 108"), calls)
    }

    @Test
    fun notificationPermissionAnswers() {
        val result = Rec()
        PlatformDispatcher(result, 0).m(true)
        PlatformDispatcher(result, 0).e()
        assertEquals(listOf(true, "permissionRequestInProgress: Another permission request is already in progress"), result.out)
    }

    @Test
    fun swipeDismissSlidesViewOffOrLeavesIt() {
        val view = View(ctx).apply { layout(0, 0, 300, 10) }
        assertTrue(PlatformDispatcher(SwipeDismissBehavior<View>().apply { d = 1 }, 0).dismissView(view))
        assertEquals(-300 to 0f, view.left to view.alpha)
        val fixed = object : SwipeDismissBehavior<View>() { override fun w(view: View) = false }
        assertFalse(PlatformDispatcher(fixed, 0).dismissView(view))
        assertEquals(-300, view.left)
    }

    @Test
    fun cryptoEngineFromPreferredProviderElseDefault() {
        assertTrue(PlatformDispatcher(CipherSource, 0).getInstance("AES/GCM/NoPadding") is Cipher)
        val source = object : EngineSource {
            override fun getInstance(algorithm: String, provider: Provider?) = provider?.name ?: "default"
        }
        Security.addProvider(object : Provider("AndroidOpenSSL", "1", "test") {})
        try {
            assertEquals("AndroidOpenSSL", PlatformDispatcher(source, 0).getInstance("AES"))
        } finally {
            Security.removeProvider("AndroidOpenSSL")
        }
        assertEquals("default", PlatformDispatcher(source, 0).getInstance("AES"))
    }

    @Test
    fun sessionComponentsAndAudioSettings() {
        val app = AppHandle("a")
        assertSame(app, (PlatformDispatcher(ValueHolder(app), 7).get() as SessionComponents).app)
        assertEquals(AudioConfig(5, 44100, 1, 2), PlatformDispatcher(AudioRequest(), 0).get())
        assertEquals(AudioConfig(5, 32000, 2, 2), PlatformDispatcher(AudioRequest(channelCount = 2, sampleRateRange = Range(8000, 40000)), 0).get())
    }

    @Test
    fun accessibilityMessagesActOnNodesAndReplyOnce() {
        val events = ArrayList<Int>()
        val parent = object : FrameLayout(ctx) {
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent): Boolean = events.add(event.eventType)
        }
        val root = View(ctx).also { parent.addView(it) }
        val replies = ArrayList<Any?>()
        val reply = ChannelHandler(MessageReply { replies += it })
        val pd = PlatformDispatcher(AccessibilityState(io.flutter.view.a_2(l_2(root))), 0)
        for (type in listOf("tap", "focus", "longPress", "other")) pd.onAccessibilityMessage(hashMapOf("type" to type, "nodeId" to 5), reply)
        pd.onAccessibilityMessage(hashMapOf("type" to "tooltip", "data" to hashMapOf("message" to "Tip")), reply)
        PlatformDispatcher(AccessibilityState(), 0).onAccessibilityMessage(hashMapOf("type" to "tap", "nodeId" to 5), reply)
        assertEquals(listOf(1, 8, 2), events)
        assertEquals(List(6) { null }, replies)
    }

    @Test
    fun bottomSheetInsetsCallbackReplacedAndRegisteredOnce() {
        val sheet = View(ctx)
        val dialog = BottomSheetDialog(ctx, sheet)
        val pd = PlatformDispatcher(dialog, 0)
        val insets = WindowInsetsState(0, 40, 0, 0)
        assertSame(insets, pd.applyInsets(sheet, insets))
        val first = dialog.o
        pd.applyInsets(sheet, WindowInsetsState(0, 60, 0, 0))
        assertTrue(first !== dialog.o)
        assertEquals(listOf(dialog.o), dialog.h.Y)
        assertEquals(60, sheet.paddingTop)
    }

    @Test
    fun mouseCursorNameSetsSystemPointerIcon() {
        val view = HostView(ctx)
        val pd = PlatformDispatcher(ChannelHandler(null).apply { pointerTarget = view }, 0)
        val types = listOf("text", "resizeDownLeft", "resizeUpLeft", "nope").map { pd.setPointerIcon(it); view.pointerIcon.type }
        assertEquals(listOf(1008, 1016, 1017, 1000), types)
    }

    @Test
    fun textProcessingChannel() {
        val channel = ChannelHandler(null)
        CallChannel(m, "flutter/processtext", StandardCodec.INSTANCE).setHandler(PlatformDispatcher(channel, 14))
        assertEquals("none", call("flutter/processtext", "ProcessText.queryTextActions"))
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
        shadowOf(ctx.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            nonLocalizedLabel = "Translate"
            activityInfo = ActivityInfo().apply { name = "t.Translate"; packageName = "t" }
        })
        channel.textActions = ProcessTextActions(ctx.packageManager, null)
        assertEquals(mapOf("t.Translate" to "Translate"), call("flutter/processtext", "ProcessText.queryTextActions"))
        val args = arrayListOf("t.Translate", "hi", false)
        assertEquals("error: Plugin not bound to an Activity", call("flutter/processtext", "ProcessText.processTextAction", args))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        channel.textActions = ProcessTextActions(ctx.packageManager, activity)
        assertNull(call("flutter/processtext", "ProcessText.processTextAction", args))
        assertEquals("hi", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
        assertEquals("notImplemented", call("flutter/processtext", "ProcessText.other"))
    }

    @Test
    fun contentSensitivityChannel() {
        val channel = SensitivityChannel()
        CallChannel(m, "flutter/sensitivecontent", StandardCodec.INSTANCE).setHandler(PlatformDispatcher(channel, 0))
        assertEquals("none", call("flutter/sensitivecontent", "SensitiveContent.isSupported"))
        channel.handler = ViewSensitivity(View(ctx))
        assertNull(call("flutter/sensitivecontent", "SensitiveContent.setContentSensitivity", 1))
        assertEquals(1, call("flutter/sensitivecontent", "SensitiveContent.getContentSensitivity"))
        assertEquals("error: contentSensitivityIndex 7 not known to the SensitiveContentChannel.",
            call("flutter/sensitivecontent", "SensitiveContent.setContentSensitivity", 7))
        assertEquals(true, call("flutter/sensitivecontent", "SensitiveContent.isSupported"))
        assertEquals("notImplemented", call("flutter/sensitivecontent", "SensitiveContent.other"))
        channel.handler = object : SensitivityHandler {
            override fun getContentSensitivity() = 5
            override fun setContentSensitivity(value: Int) {}
        }
        assertEquals(3, call("flutter/sensitivecontent", "SensitiveContent.getContentSensitivity"))
    }

    @Test
    fun recordingFinalizedWhenEncodersEnd() {
        val recorder = VideoRecorder().apply { stopErrorCode = 4 }
        val pd = PlatformDispatcher(recorder, 2)
        pd.onSuccess(null)
        val error = RuntimeException()
        recorder.activeRecording = Closeable {}
        pd.onFailure(error)
        recorder.activeRecording = Closeable {}
        recorder.audioFailure = error
        pd.onFailure(error)
        assertEquals(listOf(4 to null, 8 to error, 6 to error), recorder.finalized)
        assertEquals("In-progress recording shouldn't be null", assertThrows(IllegalStateException::class.java) { pd.onFailure(error) }.message)
    }

    @Test
    fun encoderEndOfStreamSubmittedOnceAndFailureReported() {
        val queue = ArrayList<EncoderInputBuffer>()
        val encoder = MediaEncoder(Executor { it.run() })
        val buffer = EncoderInputBuffer(queue)
        val pd = PlatformDispatcher(encoder, 0)
        pd.onSuccess(buffer)
        assertTrue(buffer.endOfStream && buffer.presentationTimeUs > 0 && buffer.terminationFuture.isDone)
        assertEquals(listOf(buffer), queue)
        assertEquals("The buffer is submitted or canceled.", assertThrows(IllegalStateException::class.java) { pd.onSuccess(buffer) }.message)
        val error = RuntimeException()
        pd.onFailure(error)
        assertEquals(listOf(Triple("Unable to acquire InputBuffer.", 0, error)), encoder.errors)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageDecodedOrNull() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pd = PlatformDispatcher(null, 0)
        val bitmap = pd.decodeImage(ByteBuffer.wrap(png.toByteArray()), ImageMetadata())!!
        assertEquals(3 to 2, bitmap.width to bitmap.height)
        assertNull(pd.decodeImage(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), ImageMetadata()))
    }

    @Test
    fun progressOnlyMovesForward() {
        val pd = PlatformDispatcher(0)
        assertSame(IdleState, pd.currentState())
        val states = listOf(ActiveState(2), ActiveState(1), ActiveState(3), DoneState, ActiveState(9)).map { pd.updateState(it); pd.currentState() }
        assertEquals(listOf(ActiveState(2), ActiveState(2), ActiveState(3), DoneState, DoneState), states)
        val pending = PlatformDispatcher(0).also { it.updateState(PendingState); it.updateState(ActiveState(1)) }
        assertEquals(ActiveState(1), pending.currentState())
    }

    @Test
    fun criticalHeaderPaymentFlagAndDialChars() {
        val pd = PlatformDispatcher(setOf("exp"), 0)
        val accepted = listOf(null, setOf("b64", "exp"), setOf("zip")).map { pd.isCriticalHeaderAccepted(JoseHeader(it)) }
        assertEquals(listOf(true, true, false), accepted)
        assertEquals(false to true, PlatformDispatcher(8).let { it.isCriticalHeaderAccepted(JoseHeader(setOf("exp"))) to it.isCriticalHeaderAccepted(JoseHeader(setOf("b64"))) })
        val flags = ArrayList<Boolean>()
        PlatformDispatcher(object : WebSettingsBoundaryInterface { override fun setPaymentRequestEnabled(enabled: Boolean) { flags += enabled } }, 0).setPaymentRequestEnabled(true)
        assertEquals(listOf(true), flags)
        assertEquals(listOf(true, true, true, false, false), "7#*+a".map { PlatformDispatcher.isDialChar(it.code) })
    }

    @Test
    fun longArrayCopiedIntoVector() {
        val values = longArrayOf(1, 2, 3)
        val vector = PlatformDispatcher(values).delegate as LongVector
        values[0] = 9
        assertEquals(listOf(1L, 2L, 3L), vector.content.take(vector.size))
        val empty = PlatformDispatcher(null as LongArray?).delegate as LongVector
        assertEquals(0 to 16, empty.size to empty.content.size)
    }

    @Test
    fun keyboardAndSystemChannels() {
        val keyboard = PlatformDispatcher(m as EngineMessenger)
        assertEquals(emptyMap<Any, Any>(), call("flutter/keyboard", "getKeyboardState"))
        keyboard.delegate = mapOf(0x70004L to 0x61L)
        assertEquals(mapOf(0x70004L to 0x61L), call("flutter/keyboard", "getKeyboardState"))
        var got: Any? = null
        m.sendWithReply("flutter/system", MessageHandler { message, _ -> got = JsonCodec.INSTANCE.decodeMessage(message) }, null)
        (PlatformDispatcher(m).delegate as MessageChannel).send(mapOf("type" to "memoryPressure"), null)
        assertEquals("memoryPressure", (got as JSONObject).getString("type"))
    }
}
