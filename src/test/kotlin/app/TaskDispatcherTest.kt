/*
 * Checks that each TaskDispatcher constructor builds a different helper and that each helper
 * behaves as expected. The helpers include database tag queries, stack trace shortening, caches,
 * view geometry, review and font callbacks, key builders, Rx relays, surface hand-off, factories,
 * call adapters, pipelines and platform-channel handlers. Many helpers post work to the main
 * looper, so tests check state first, run idle() to drain the queue, and then check the delivered
 * results. Robolectric supplies the application context, a database, shadow logs and a
 * controllable main looper.
 */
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
import app.bridge.DispatchHandler
import app.engine.DartMessenger
import app.internal.ContextPipelineStage
import app.internal.TaskDispatcher
import app.messaging.CallException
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

    /**
     * Runs every task queued on the main looper, which is how posted callbacks get delivered in
     * these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun workSpecTags() {
        val db = WorkDatabase_Impl(app)
        // Rows are (tag, id) pairs: id1 gets tags a and b, and id2 gets tag a.
        for (row in listOf("a", "id1", "b", "id1", "a", "id2").chunked(2)) db.database.execSQL("INSERT INTO worktag VALUES (?, ?)", row.toTypedArray())
        val d = TaskDispatcher(db)
        // The query's row order is not relied on, so the tags are sorted before comparing.
        assertEquals(listOf("a", "b"), d.getTagsForWorkSpec("id1").sortedBy { it })
        // An unknown id and a null id both yield empty lists rather than failing.
        assertEquals(listOf<String>(), d.getTagsForWorkSpec("id3") + d.getTagsForWorkSpec(null))
    }

    @Test
    fun transportBackendLookup() {
        val d = TaskDispatcher(app, 19)
        assertTrue(d.getBackendFactory("cct") is CctBackendFactory)
        val backends = d.secondary
        assertNull(d.getBackendFactory("other"))
        // The backend table is built once: a miss returns null and leaves the same table instance
        // in place.
        assertSame(backends, d.secondary)
    }

    @Test
    fun stackTraceShortening() {
        val trace = Array(2000) { StackTraceElement("C", "m$it", null, it) }
        val short = trace.copyOfRange(0, 1024)
        // A trace of 1024 frames comes back as the same array without calling the filter, whose
        // lambda would throw.
        assertSame(short, TaskDispatcher(arrayOf(StackTraceFilter { error("not run") })).filterStackTrace(short))
        // DispatchHandler's repeat trimmer as the first filter: 1500 recursive frames keep ten
        val recursion = arrayOf(trace[0]) + Array(1500) { trace[1] } + arrayOf(trace[2])
        // The input has 1 + 1500 + 1 = 1502 frames and comes back with 12, the kept repeats plus
        // the first and last frames.
        assertEquals(12, TaskDispatcher(arrayOf<StackTraceFilter>(DispatchHandler(0))).filterStackTrace(recursion).size)
        val drop300 = StackTraceFilter { it.copyOfRange(0, it.size - 300) }
        // The filter cuts 2000 frames to 1700, which is still over 1024, so the result keeps the
        // first 512 and the last 512 frames.
        val result = TaskDispatcher(arrayOf(drop300)).filterStackTrace(trace)
        // The last 512 of 1700 frames start at index 1700 − 512 = 1188, so positions 512 and 1023
        // hold trace[1188] and trace[1699].
        assertEquals(listOf(trace[0], trace[511], trace[1188], trace[1699]), result.slice(listOf(0, 511, 512, 1023)))
    }

    @Test
    fun serializerCache() {
        var calls = 0
        // The factory counts its calls, and a cached lookup must not call it again.
        val cache = TaskDispatcher { _: KClass<*>, _: List<KType> -> calls++; Int.serializer() }
        val first = cache.getSerializer(List::class, arrayListOf(typeOf<Int>())).getOrNull()
        assertSame(first, cache.getSerializer(List::class, arrayListOf(typeOf<Int>())).getOrNull())
        val failing = TaskDispatcher { _: KClass<*>, _: List<KType> -> calls++; error("none") }
        val failure = failing.getSerializer(List::class, arrayListOf()).exceptionOrNull()
        // A failure is cached too, so the same Throwable comes back. The two keys mean two factory
        // calls in total.
        assertSame(failure, failing.getSerializer(List::class, arrayListOf()).exceptionOrNull())
        assertEquals(2, calls)
    }

    @Test
    fun viewToWindowMatrix() {
        val root = FrameLayout(app)
        val child = View(app).also { root.addView(it) }
        child.layout(10, 20, 50, 60)
        child.scrollY = 5
        child.translationX = 3f
        val dst = FloatArray(16)
        // The array given to the constructor is scratch space; dst receives the matrix from the
        // view to its window.
        TaskDispatcher(FloatArray(16)).transformPoints(child, dst)
        // Indices 12 and 13 hold the x and y translation: x is left 10 plus translationX 3, and y
        // is top 20 minus scrollY 5.
        assertEquals(listOf(13f, 15f), listOf(dst[12], dst[13]))
    }

    @Test
    fun childViewSearch() {
        val parent = FrameLayout(app).also { it.layout(0, 0, 100, 10) }
        // Three 30-wide children at x 0, 30 and 90 inside a 100-wide parent, so the last child
        // runs past the right edge.
        val kids = listOf(0, 30, 90).map { l -> View(app).also { parent.addView(it); it.layout(l, 0, l + 30, 10) } }
        // A horizontal list's spans: the parent's padded bounds and each child's left and right.
        val d = TaskDispatcher(object : E0_2 {
            override fun l(position: Int): View = parent.getChildAt(position)
            override fun b(): Int = parent.paddingLeft
            override fun k(): Int = parent.width - parent.paddingRight
            override fun a(view: View): Int = view.left
            override fun n(view: View): Int = view.right
        })
        // Searching forward from index 0 up to 3, backward from 2 down to -1, and forward with a
        // zero third argument should return the first, second and third child.
        assertEquals(kids, listOf(d.findChildView(0, 3, 24579, 320), d.findChildView(2, -1, 24579, 320), d.findChildView(0, 3, 0, 320)))
        // A zero last argument finds no child.
        assertNull(d.findChildView(2, 3, 24579, 0))
        // The second child lies inside 0..100, so scrolling to it is allowed; the third ends at
        // 120, so it is not.
        assertEquals(listOf(true, false), listOf(d.canScrollToView(kids[1]), d.canScrollToView(kids[2])))
    }

    @Test
    fun inAppReview() {
        // Without a connection, the task fails at once with a status message that names the error
        // code.
        val failed = TaskDispatcher(ReviewClient("app.callbacks", null)).requestReviewFlow()
        val message = (failed.exception as ReviewFailure).status.statusMessage!!
        assertTrue(message.startsWith("Review Error(-1): The Play Store app") && message.endsWith("ReviewErrorCode.html#PLAY_STORE_NOT_FOUND)"))
        // The store's review service, which answers on the callback.
        val service = object : ReviewConnection {
            override fun handler() = main
            override fun requestInAppReview(packageName: String, callback: RequestReviewCallback) = callback.onReviewFlowInfo("flow of $packageName")
        }
        val task = TaskDispatcher(ReviewClient("app.callbacks", service)).requestReviewFlow()
        // The service answers through the main handler, so the task stays incomplete until the
        // looper runs.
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
        // Results are delivered to the listener through an executor on the main handler.
        val d = TaskDispatcher(listener, CallbackExecutor(main), 0)
        d.handleTypefaceResult(FontLoadResult(0, Typeface.DEFAULT))
        // Code 0 with a typeface counts as success, while -3 is passed to the listener as the
        // failure reason.
        d.handleTypefaceResult(FontLoadResult(-3, null))
        // Nothing reaches the listener before the main looper runs.
        assertTrue(got.isEmpty())
        idle()
        assertEquals(listOf(Typeface.DEFAULT, -3), got)
    }

    @Test
    fun aesKeyParameters() {
        val builder = TaskDispatcher(null, KeyVariant.TINK, 9)
        // No key size has been set yet, so building the parameters fails.
        assertThrows(GeneralSecurityException::class.java) { builder.createKeyParams() }
        // A size of 24 is rejected, while 32 is accepted below.
        assertThrows(InvalidAlgorithmParameterException::class.java) { builder.setKey(24) }
        builder.setKey(32)
        assertEquals(KeyParameters(32, KeyVariant.TINK), builder.createKeyParams())
        // A builder from the single-integer constructor still fails after a 16-byte key is set.
        assertThrows(GeneralSecurityException::class.java) { TaskDispatcher(9).also { it.setKey(16) }.createKeyParams() }
    }

    @Test
    fun toolbarState() {
        var exits = 0
        val start = object : Screen {}
        val d = TaskDispatcher(ExitCallback { exits++ }, ToolbarModel(ToolbarModel.Config(true)), 20)
        // With a CaptureScreen last all three flags are true; with NoExitScreen last only the
        // first is; an empty list clears them all.
        assertEquals(ToolbarState(true, true, true), d.apply(listOf(start, CaptureScreen())))
        assertEquals(ToolbarState(true, false, false), d.apply(listOf(start, NoExitScreen)))
        assertEquals(ToolbarState(false, false, false), d.apply(emptyList<Any>()))
        // Across the three calls, the exit callback runs exactly once.
        assertEquals(1, exits)
    }

    @Test
    fun workflowStepStream() {
        // Task steps and local steps each map an element e to a one-item stream labelled with e.
        val dispatcher = WorkflowStepDispatcher({ _, e -> Observable.just("task $e") }, { _, e -> Observable.just("local $e") })
        // Flattens the upstream values 1 and 2 through the step's handler and collects every
        // output.
        fun run(step: WorkflowStep) = (TaskDispatcher(step, dispatcher, 11).apply(Observable.just(1, 2)) as Observable<*>).toList().blockingGet()
        assertEquals(listOf("local 1", "local 2"), run(LocalStep("a")))
        assertEquals(listOf("task 1", "task 2"), run(WorkflowTaskStep("t")))
        // A step of neither kind produces no output.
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
        relay.onSubscribe(first)
        relay.onSubscribe(Disposable.empty())
        relay.onSuccess(5)
        relay.onError(Exception("x"))
        // At this point the first disposable is disposed and ref no longer holds it. No Disposable
        // reached downstream, because seen holds only values and messages.
        assertTrue(first.isDisposed && ref.get() != first)
        val peeked = ArrayList<Any?>()
        // The consumer records nonzero values and throws for 0.
        val peek = TaskDispatcher(downstream, PeekOperator(ValueConsumer { if (it == 0) error("bad") else peeked.add(it) }), 10)
        peek.onSuccess(7)
        // The throw turns this success into a downstream onError "bad", so 0 is neither recorded
        // nor forwarded.
        peek.onSuccess(0)
        // seen gets 5, "x", 7 and "bad", while peeked gets 7.
        assertEquals(listOf(5, "x", 7, "bad", 7), seen + peeked)
    }

    @Test
    fun processedSurfaceHandOn() {
        val handed = ArrayList<Any>()
        val surface = ProcessedSurface()
        // The single-output holder hands the processed surface on when it succeeds.
        TaskDispatcher(ProcessingEdge(1), SurfaceNodeHolder(NodeOutputHandler { handed.add(it) }), 17).onSuccess(surface)
        val dual = TaskDispatcher(ProcessingEdge(2), DualNodeHolder(DualNodeOutputHandler { handed.add(it) }), 18)
        dual.onSuccess(surface)
        // A cancellation is logged at DEBUG and any other failure at WARN naming the VIDEO_CAPTURE
        // target; neither failure hands anything on.
        dual.onFailure(CancellationException())
        dual.onFailure(RuntimeException())
        assertEquals(listOf(surface, surface), handed)
        val logs = ShadowLog.getLogsForTag("DualSurfaceProcessorNode")
        assertEquals(listOf(Log.DEBUG, Log.WARN), logs.map { it.type })
        assertTrue(logs[1].msg.endsWith("Target: VIDEO_CAPTURE"))
    }

    @Test
    fun surfaceTextureRelease() {
        val texture = SurfaceTexture(0)
        val owner = x_2().also { it.j = texture }
        val d = TaskDispatcher(texture, TextureCallbacks(owner), 0)
        // Result code 3 throws IllegalStateException and leaves the texture where it was.
        assertThrows(IllegalStateException::class.java) { d.onSuccess(SurfaceRequestResult(3)) }
        assertSame(texture, owner.j)
        // Result code 1 releases the texture, clearing the owner's reference to it.
        d.onSuccess(SurfaceRequestResult(1))
        assertNull(owner.j)
        // A failure also throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { d.onFailure(RuntimeException()) }
    }

    @Test
    fun factories() {
        val settings = Settings()
        val component = TaskDispatcher(ContextModule(app), CachedValueSource { settings }, BasicStage(1)).create() as ContextComponent
        val info = PlatformClientInfo()
        // This provider would throw if resolved, so the test passing shows the composite keeps the
        // provider itself without resolving it.
        val later = DeferredProvider { error("resolved too early") }
        val composite = TaskDispatcher(DeferredProvider { info }, later, 24).get() as ClientInfoComposite
        val workers = object : WorkerCreator {}
        val mergers = object : MergerCreator {}
        // Both providers' values become the configuration's worker and merger factories.
        val config = TaskDispatcher(DependencyProvider { workers }, DependencyProvider { mergers }, 0).get() as WorkConfiguration
        val built = listOf(component.context, component.settings, composite.platformInfo, composite.deferred, config.workerFactory, config.inputMergerFactory)
        assertEquals(listOf(app, settings, info, later, workers, mergers), built)
    }

    @Test
    fun callAdapter() {
        val call = object : ApiCall {
            override fun enqueue(callback: ApiCallback) = callback.onResponse(this, "ok")
        }
        // With no executor, the adapter returns the call unchanged.
        assertSame(call, TaskDispatcher(String::class.java, null, 0).adapt(call))
        val queued = ArrayList<Runnable>()
        // An executor that only queues tasks, so delivery can be checked both before and after the
        // queue runs.
        val adapter = TaskDispatcher(String::class.java, Executor { queued.add(it) }, 0)
        val got = ArrayList<Any?>(listOf(adapter.responseType()))
        (adapter.adapt(call) as ApiCall).enqueue(object : ApiCallback {
            override fun onResponse(call: ApiCall, response: Any?) { got.add(response) }
            override fun onFailure(call: ApiCall, throwable: Throwable) { got.add(throwable) }
        })
        // The call answered at once, but the response waits in the queue, so only the response
        // type is in got.
        assertEquals(1, got.size)
        queued.forEach { it.run() }
        // Running the queued tasks delivers "ok" after the response type.
        assertEquals(listOf(String::class.java, "ok"), got)
    }

    @Test
    fun installPipeline() {
        val stages = TaskDispatcher(app, 2).createPipeline().stages
        val kinds = listOf(BasicStage::class, ContextStage::class, PrimaryStage::class, SecondaryStage::class, BasicStage::class, ContextPipelineStage::class)
        // The stage order is fixed: six stages, with BasicStage appearing twice.
        assertEquals(kinds, stages.map { it::class })
        val apk = (stages[1] as ContextStage).pipeline
        assertEquals(listOf(app.applicationInfo.sourceDir), apk.paths)
        // The context stage and the last stage share one pipeline object.
        assertSame(apk, (stages[5] as ContextPipelineStage).pipeline)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun cameraEntryTable() {
        val manager = CameraManagerWrapper.from(app, main)
        val d = TaskDispatcher(app, manager, linkedSetOf("0", "1"))
        // One entry per camera id that was passed in.
        val entries = d.primary as Map<String, CameraEntry>
        assertEquals(setOf("0", "1"), entries.keys)
        // Every entry shares the same manager and the dispatcher's secondary settings object.
        assertTrue(entries.values.all { it.manager === manager && it.settings === d.secondary })
    }

    @Test
    fun platformChannel() {
        val messenger = DartMessenger()
        val got = ArrayList<Any>()
        // Installing a handler on secondary routes flutter/platform calls to it.
        TaskDispatcher(messenger, 0).secondary = object : PlatformHandler {
            override fun showSystemOverlays(overlays: List<OverlayMode>) { got.add(overlays) }
            override fun setSystemUiOverlayStyle(style: SystemBarAppearance) { got.add(style) }
        }
        fun call(method: String, args: Any?) = messenger.call("flutter/platform", method, args, JsonCodec.INSTANCE)
        // Overlay names map to OverlayMode values in the same order.
        call("SystemChrome.setEnabledSystemUIOverlays", JSONArray(listOf("SystemUiOverlay.top", "SystemUiOverlay.bottom")))
        call("SystemChrome.setSystemUIOverlayStyle", JSONObject(mapOf("statusBarColor" to -16777216, "statusBarIconBrightness" to "Brightness.dark")))
        // Fields missing from the JSON stay null in the expected appearance.
        val style = SystemBarAppearance(-16777216, IconBrightness.DARK, null, null, null, null, null, 3)
        assertEquals(listOf(listOf(OverlayMode.TOP_OVERLAYS, OverlayMode.BOTTOM_OVERLAYS), style), got)
        // Unhandled methods reply "not implemented".
        assertEquals("not implemented", call("SystemChrome.setPreferredOrientations", JSONArray()))
        // An unrecognized overlay name produces a CallException reply rather than a thrown error.
        assertTrue(call("SystemChrome.setEnabledSystemUIOverlays", JSONArray(listOf("SystemUiOverlay.left"))) is CallException)
    }

    @Test
    fun textInputChannel() {
        val messenger = DartMessenger()
        val plugin = k_2(View(app), TaskDispatcher(messenger, 29))
        fun call(method: String, args: Any?) = messenger.call("flutter/textinput", method, args, JsonCodec.INSTANCE)
        fun state(text: String) = JSONObject(mapOf("text" to text, "selectionBase" to 1, "selectionExtent" to 3, "composingBase" to -1, "composingExtent" to -1))
        // setClient passes client id 3 and an autofill editing value whose text is "hello".
        call("TextInput.setClient", JSONArray(listOf(3, JSONObject(mapOf("autofill" to JSONObject(mapOf("editingValue" to state("hello"))))))))
        assertEquals(listOf(3, "hello"), listOf(plugin.e.id, plugin.h.state?.text))
        // setEditingState replaces the text with "hxllo".
        call("TextInput.setEditingState", state("hxllo"))
        assertEquals("hxllo", plugin.o?.text)
        val transform = JSONArray(listOf(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10.3, 5, 0, 1))
        // The transform is column-major, with the translation (10.3, 5) in entries 12 and 13. The
        // corners (10.3, 5) and (50.6, 25) become Rect(10, 5, 51, 25).
        call("TextInput.setEditableSizeAndTransform", JSONObject(mapOf("width" to 40.3, "height" to 20, "transform" to transform)))
        assertEquals(Rect(10, 5, 51, 25), plugin.m)
        // Switching to platform view 7 sets the client id to 7 and selects the physical-display
        // view type.
        call("TextInput.setPlatformViewClient", JSONObject(mapOf("platformViewId" to 7)))
        assertEquals(listOf(7, j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW), listOf(plugin.e.id, plugin.e.type))
        // This method gets the "not implemented" reply on the text input channel.
        assertEquals("not implemented", call("TextInput.show", null))
    }
}
