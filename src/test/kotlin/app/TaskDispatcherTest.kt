package app

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.x_2
import androidx.recyclerview.widget.E0_2
import androidx.work.impl.WorkDatabase_Impl
import app.bridge2.PlatformAdapter
import app.engine.DartMessenger
import app.internal.ContextPipelineStage
import app.internal.TaskDispatcher
import app.messaging.CallException
import app.messaging.ChannelCall
import app.messaging.JsonCodec
import base.SurfaceRequestResult
import clientinfo.ClientInfoComposite
import clientinfo.PlatformClientInfo
import com.google.android.datatransport.cct.CctBackendFactory
import com.onfido.android.sdk.capture.internal.navigation.Screen
import components.ContextComponent
import consumers.ValueConsumer
import core.DualNodeHolder
import crash.StackTraceFilter
import crypto.KeyParameters
import crypto.KeyVariant
import deferred.DeferredProvider
import extras.PrimaryStage
import fallbacks.SecondaryStage
import flow.ToolbarModel
import flow.WorkflowStepDispatcher
import fontcallbacks.TypefaceListener
import fonts.CallbackExecutor
import fonts.FontLoadResult
import hardware.CameraManagerWrapper
import io.flutter.plugin.editing.j_2
import io.flutter.plugin.editing.k_2
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.serialization.builtins.serializer
import modules.CachedValueSource
import modules.ContextModule
import modules.Settings
import navigation.CaptureScreen
import navigation.ExitCallback
import navigation.NoExitScreen
import network.ApiCall
import network.ApiCallback
import operators.PeekOperator
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pipeline.ContextStage
import platform.IconBrightness
import platform.OverlayMode
import platform.PlatformHandler
import preview.TextureCallbacks
import processing.DualNodeOutputHandler
import processing.NodeOutputHandler
import processing.ProcessedSurface
import processing.ProcessingEdge
import provision.DependencyProvider
import reactive.ResultObserver
import review.RequestReviewCallback
import review.ReviewClient
import review.ReviewConnection
import review.ReviewFailure
import shared.CameraEntry
import stages.BasicStage
import style.SystemBarAppearance
import support.SurfaceNodeHolder
import toolbar.ToolbarState
import work.MergerCreator
import work.WorkConfiguration
import work.WorkerCreator
import workflow.LocalStep
import workflow.WorkflowStep
import workflow.WorkflowTaskStep

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Handler(Looper.getMainLooper())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun workSpecTags() {
        val db = WorkDatabase_Impl(app)
        for (row in listOf(arrayOf("a", "id1"), arrayOf("b", "id1"), arrayOf("a", "id2"))) {
            db.database.execSQL("INSERT INTO worktag VALUES (?, ?)", row)
        }
        val dispatcher = TaskDispatcher(db)
        assertEquals(listOf("a", "b"), dispatcher.getTagsForWorkSpec("id1").sortedBy { it })
        assertEquals(listOf<String>(), dispatcher.getTagsForWorkSpec("id3") + dispatcher.getTagsForWorkSpec(null))
    }

    @Test
    fun transportBackendLookup() {
        val dispatcher = TaskDispatcher(app, 19)
        assertTrue(dispatcher.getBackendFactory("cct") is CctBackendFactory)
        val backends = dispatcher.secondary
        assertNull(dispatcher.getBackendFactory("other"))
        assertSame(backends, dispatcher.secondary)
    }

    @Test
    fun stackTraceShortening() {
        val trace = Array(2000) { StackTraceElement("C", "m$it", null, it) }
        val short = trace.copyOf(1024).requireNoNulls()
        assertSame(short, TaskDispatcher(arrayOf(StackTraceFilter { error("not run") })).filterStackTrace(short))
        val drop300 = StackTraceFilter { it.copyOfRange(0, it.size - 300) }
        val result = TaskDispatcher(arrayOf(drop300, drop300)).filterStackTrace(trace)
        assertEquals(listOf(trace[0], trace[511], trace[1400 - 512], trace[1399]), result.slice(listOf(0, 511, 512, 1023)))
        assertEquals(1024, TaskDispatcher(arrayOf()).filterStackTrace(trace).size)
    }

    @Test
    fun serializerCache() {
        var calls = 0
        val cache = TaskDispatcher { _: KClass<*>, _: List<KType> -> calls++; Int.serializer() }
        val first = cache.getSerializer(List::class, arrayListOf(typeOf<Int>()))
        assertSame(first.getOrNull(), cache.getSerializer(List::class, arrayListOf(typeOf<Int>())).getOrNull())
        assertEquals(1, calls)
        val failing = TaskDispatcher { _: KClass<*>, _: List<KType> -> calls++; error("no serializer") }
        val failure = failing.getSerializer(List::class, arrayListOf())
        assertSame(failure.exceptionOrNull(), failing.getSerializer(List::class, arrayListOf()).exceptionOrNull())
        assertEquals(2, calls)
    }

    @Test
    fun viewToWindowMatrix() {
        val root = FrameLayout(app)
        val child = View(app)
        root.addView(child)
        child.layout(10, 20, 50, 60)
        child.scrollY = 5
        val dst = FloatArray(16)
        TaskDispatcher(FloatArray(16)).transformPoints(child, dst)
        assertEquals(listOf(10f, 15f), listOf(dst[12], dst[13]))
    }

    @Test
    fun childViewSearch() {
        val parent = FrameLayout(app)
        parent.layout(0, 0, 100, 10)
        val kids = listOf(0 to 30, 30 to 60, 90 to 120).map { (l, r) -> View(app).also { parent.addView(it); it.layout(l, 0, r, 10) } }
        // The spans of a horizontal list: the parent's padded bounds and each child's left and right.
        val helper = object : E0_2 {
            override fun l(position: Int): View = parent.getChildAt(position)
            override fun b(): Int = parent.paddingLeft
            override fun k(): Int = parent.width - parent.paddingRight
            override fun a(view: View): Int = view.left
            override fun n(view: View): Int = view.right
        }
        val dispatcher = TaskDispatcher(helper)
        assertSame(kids[0], dispatcher.findChildView(0, 3, 24579, 320))
        assertSame(kids[1], dispatcher.findChildView(2, -1, 24579, 320))
        assertSame(kids[2], dispatcher.findChildView(0, 3, 0, 320))
        assertNull(dispatcher.findChildView(2, 3, 24579, 0))
        assertEquals(listOf(true, false), listOf(dispatcher.canScrollToView(kids[1]), dispatcher.canScrollToView(kids[2])))
    }

    @Test
    fun inAppReview() {
        val failed = TaskDispatcher(ReviewClient("app.callbacks", null)).requestReviewFlow()
        assertEquals(
            "Review Error(-1): The Play Store app is either not installed or not the official version. (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#PLAY_STORE_NOT_FOUND)",
            (failed.exception as ReviewFailure).status.statusMessage,
        )
        // The store's review service, which answers on the callback.
        val service = object : ReviewConnection {
            override fun handler() = main
            override fun requestInAppReview(packageName: String, callback: RequestReviewCallback) = callback.onReviewFlowInfo("flow of $packageName")
        }
        val task = TaskDispatcher(ReviewClient("app.callbacks", service)).requestReviewFlow()
        assertFalse(task.isComplete)
        idle()
        assertEquals("flow of app.callbacks", task.result)
    }

    @Test
    fun typefaceResult() {
        val got = ArrayList<Any?>()
        val listener = object : TypefaceListener {
            override fun onTypefaceRetrieved(typeface: Typeface?) { got.add(typeface) }
            override fun onTypefaceRequestFailed(reason: Int) { got.add(reason) }
        }
        val dispatcher = TaskDispatcher(listener, CallbackExecutor(main), 0)
        dispatcher.handleTypefaceResult(FontLoadResult(0, Typeface.DEFAULT))
        dispatcher.handleTypefaceResult(FontLoadResult(-3, null))
        assertTrue(got.isEmpty())
        idle()
        assertEquals(listOf(Typeface.DEFAULT, -3), got)
    }

    @Test
    fun aesKeyParameters() {
        val builder = TaskDispatcher(null, KeyVariant.TINK, 9)
        assertThrows(GeneralSecurityException::class.java) { builder.createKeyParams() }
        assertThrows(InvalidAlgorithmParameterException::class.java) { builder.setKey(24) }
        builder.setKey(32)
        assertEquals(KeyParameters(32, KeyVariant.TINK), builder.createKeyParams())
        val noVariant = TaskDispatcher(9).also { it.setKey(16) }
        assertEquals("Variant is not set", assertThrows(GeneralSecurityException::class.java) { noVariant.createKeyParams() }.message)
    }

    @Test
    fun toolbarState() {
        var exits = 0
        val start = object : Screen {}
        val dispatcher = TaskDispatcher(ExitCallback { exits++ }, ToolbarModel(ToolbarModel.Config(true)), 20)
        assertEquals(ToolbarState(true, true, true), dispatcher.apply(listOf(start, CaptureScreen())))
        assertEquals(ToolbarState(true, false, false), dispatcher.apply(listOf(start, NoExitScreen)))
        assertEquals(ToolbarState(false, false, false), dispatcher.apply(emptyList<Any>()))
        assertEquals(1, exits)
    }

    @Test
    fun workflowStepStream() {
        val dispatcher = WorkflowStepDispatcher({ _, e -> Observable.just("task $e") }, { _, e -> Observable.just("local $e") })
        fun run(step: WorkflowStep) = (TaskDispatcher(step, dispatcher, 11).apply(Observable.just(1, 2)) as Observable<*>).toList().blockingGet()
        assertEquals(listOf("local 1", "local 2"), run(LocalStep("a")))
        assertEquals(listOf("task 1", "task 2"), run(WorkflowTaskStep("t")))
        assertEquals(listOf<Any>(), run(object : WorkflowStep {}))
    }

    @Test
    fun singleResultRelays() {
        val seen = ArrayList<Any?>()
        val downstream = object : ResultObserver {
            override fun onSubscribe(d: Disposable) { seen.add(d) }
            override fun onSuccess(t: Any?) { seen.add(t) }
            override fun onError(error: Throwable) { seen.add(error.message) }
        }
        val ref = AtomicReference<Disposable>()
        val relay = TaskDispatcher(ref, downstream, 3)
        val first = Disposable.empty()
        val second = Disposable.empty()
        relay.onSubscribe(first)
        relay.onSubscribe(second)
        relay.onSuccess(5)
        relay.onError(Exception("x"))
        assertEquals(listOf(true, second), listOf(first.isDisposed, ref.get()))
        val peeked = ArrayList<Any?>()
        val peek = TaskDispatcher(downstream, PeekOperator(ValueConsumer { if (it == 0) error("bad") else peeked.add(it) }), 10)
        peek.onSuccess(7)
        peek.onSuccess(0)
        assertEquals(listOf(5, "x", 7, "bad"), seen)
        assertEquals(listOf(7), peeked)
    }

    @Test
    fun processedSurfaceHandOn() {
        val handed = ArrayList<Any>()
        val surface = ProcessedSurface()
        TaskDispatcher(ProcessingEdge(1), SurfaceNodeHolder(NodeOutputHandler { handed.add(it) }), 17).onSuccess(surface)
        val dual = TaskDispatcher(ProcessingEdge(2), DualNodeHolder(DualNodeOutputHandler { handed.add(it) }), 18)
        dual.onSuccess(surface)
        dual.onFailure(CancellationException())
        dual.onFailure(RuntimeException())
        assertEquals(listOf(surface, surface), handed)
        val logs = ShadowLog.getLogsForTag("DualSurfaceProcessorNode").map { it.type to it.msg }
        assertEquals(listOf(Log.DEBUG, Log.WARN), logs.map { it.first })
        assertTrue(logs[1].second.endsWith("Target: VIDEO_CAPTURE"))
    }

    @Test
    fun surfaceTextureRelease() {
        val texture = SurfaceTexture(0)
        val owner = x_2().apply { j = texture }
        val dispatcher = TaskDispatcher(texture, TextureCallbacks(owner), 0)
        assertThrows(IllegalStateException::class.java) { dispatcher.onSuccess(SurfaceRequestResult(3)) }
        assertSame(texture, owner.j)
        dispatcher.onSuccess(SurfaceRequestResult(1))
        assertNull(owner.j)
        assertThrows(IllegalStateException::class.java) { dispatcher.onFailure(RuntimeException()) }
    }

    @Test
    fun factories() {
        val settings = Settings()
        val component = TaskDispatcher(ContextModule(app), CachedValueSource { settings }, BasicStage(1)).create() as ContextComponent
        assertEquals(listOf(app, settings), listOf(component.context, component.settings))
        val info = PlatformClientInfo()
        val later = DeferredProvider { error("resolved too early") }
        val composite = TaskDispatcher(DeferredProvider { info }, later, 24).get() as ClientInfoComposite
        assertEquals(listOf(info, later), listOf(composite.platformInfo, composite.deferred))
        val workers = object : WorkerCreator {}
        val mergers = object : MergerCreator {}
        val config = TaskDispatcher(DependencyProvider { workers }, DependencyProvider { mergers }, 0).get() as WorkConfiguration
        assertEquals(listOf(workers, mergers), listOf(config.workerFactory, config.inputMergerFactory))
    }

    @Test
    fun callAdapter() {
        val call = object : ApiCall {
            override fun enqueue(callback: ApiCallback) = callback.onResponse(this, "ok")
        }
        assertSame(call, TaskDispatcher(String::class.java, null, 0).adapt(call))
        val queued = ArrayList<Runnable>()
        val adapter = TaskDispatcher(String::class.java, Executor { queued.add(it) }, 0)
        assertEquals(String::class.java, adapter.responseType())
        val got = ArrayList<Any?>()
        (adapter.adapt(call) as ApiCall).enqueue(object : ApiCallback {
            override fun onResponse(call: ApiCall, response: Any?) { got.add(response) }
            override fun onFailure(call: ApiCall, throwable: Throwable) { got.add(throwable) }
        })
        assertTrue(got.isEmpty())
        queued.forEach { it.run() }
        assertEquals(listOf("ok"), got)
    }

    @Test
    fun installPipeline() {
        val stages = TaskDispatcher(app, 2).createPipeline().stages
        val kinds = listOf(BasicStage::class, ContextStage::class, PrimaryStage::class, SecondaryStage::class, BasicStage::class, ContextPipelineStage::class)
        assertEquals(kinds, stages.map { it::class })
        val apk = (stages[1] as ContextStage).pipeline
        assertEquals(listOf(app.applicationInfo.sourceDir), apk.paths)
        assertSame(apk, (stages[5] as ContextPipelineStage).pipeline)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun cameraEntryTable() {
        val manager = CameraManagerWrapper.from(app, main)
        val dispatcher = TaskDispatcher(app, manager, linkedSetOf("0", "1"))
        val entries = dispatcher.primary as Map<String, CameraEntry>
        assertEquals(setOf("0", "1"), entries.keys)
        assertTrue(entries.values.all { it.manager === manager && it.settings === dispatcher.secondary })
        val built = (TaskDispatcher(app, null, linkedSetOf("0")).primary as Map<String, CameraEntry>).getValue("0")
        assertTrue(built.manager.manager != null)
    }

    private fun send(messenger: DartMessenger, channel: String, method: String, args: Any?): Any? {
        var reply: ByteBuffer? = null
        messenger.sendBinary(channel, JsonCodec.INSTANCE.encodeMethodCall(ChannelCall(method, args)), { reply = it })
        return reply?.let { JsonCodec.INSTANCE.decodeEnvelope(it) } ?: "not implemented"
    }

    @Test
    fun platformChannel() {
        val messenger = DartMessenger()
        val got = ArrayList<Any>()
        TaskDispatcher(messenger, 0).secondary = object : PlatformHandler {
            override fun showSystemOverlays(overlays: List<OverlayMode>) { got.add(overlays) }
            override fun setSystemUiOverlayStyle(style: SystemBarAppearance) { got.add(style) }
        }
        fun call(method: String, args: Any?) = send(messenger, "flutter/platform", method, args)
        call("SystemChrome.setEnabledSystemUIOverlays", JSONArray(listOf("SystemUiOverlay.top", "SystemUiOverlay.bottom")))
        call("SystemChrome.setSystemUIOverlayStyle", JSONObject(mapOf("statusBarColor" to -16777216, "statusBarIconBrightness" to "Brightness.dark")))
        val style = SystemBarAppearance(-16777216, IconBrightness.DARK, null, null, null, null, null, 3)
        assertEquals(listOf(listOf(OverlayMode.TOP_OVERLAYS, OverlayMode.BOTTOM_OVERLAYS), style), got)
        assertEquals("not implemented", call("SystemChrome.setPreferredOrientations", JSONArray()))
        assertThrows(CallException::class.java) { call("SystemChrome.setEnabledSystemUIOverlays", JSONArray(listOf("SystemUiOverlay.left"))) }
    }

    @Test
    fun textInputChannel() {
        val messenger = DartMessenger()
        val plugin = k_2(View(app))
        TaskDispatcher(messenger, 29).secondary = PlatformAdapter(plugin)
        fun call(method: String, args: Any?) = send(messenger, "flutter/textinput", method, args)
        fun state(text: String) = JSONObject(mapOf("text" to text, "selectionBase" to 1, "selectionExtent" to 3, "composingBase" to -1, "composingExtent" to -1))
        call("TextInput.setClient", JSONArray(listOf(3, JSONObject(mapOf("autofill" to JSONObject(mapOf("editingValue" to state("hello"))))))))
        assertEquals(listOf(3, "hello"), listOf(plugin.e.id, plugin.h.state?.text))
        call("TextInput.setEditingState", state("hxllo"))
        assertEquals("hxllo", plugin.o?.text)
        val transform = JSONArray(listOf(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10.3, 5, 0, 1))
        call("TextInput.setEditableSizeAndTransform", JSONObject(mapOf("width" to 40.3, "height" to 20, "transform" to transform)))
        assertEquals(Rect(10, 5, 51, 25), plugin.m)
        call("TextInput.setPlatformViewClient", JSONObject(mapOf("platformViewId" to 7)))
        assertEquals(listOf(7, j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW), listOf(plugin.e.id, plugin.e.type))
        assertEquals("not implemented", call("TextInput.show", null))
    }
}
