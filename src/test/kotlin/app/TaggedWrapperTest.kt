/*
 * Checks that each TaggedWrapper constructor wraps one kind of object and then delegates to it or
 * converts it as expected. The wrapped objects include bitmaps, camera characteristics and quirks,
 * content info, schedulers, observers, completers, HTTP calls, protobuf parsers, providers,
 * pointer state and an analytics session. Each test builds a wrapper and drives it with callbacks
 * in a fixed order, then compares the full outcome. Robolectric supplies working Bitmap,
 * ContentInfo, ActivityManager and log shadows, and small helpers provide recording observers,
 * fake calls, shadowed characteristics and closable bodies.
 */
package app

import android.app.ActivityManager
import android.content.ClipData
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.media.Image
import android.os.SystemClock
import android.view.ContentInfo
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import app.camera.TaggedWrapper
import com.google.protobuf.Int32Value
import com.onfido.android.sdk.capture.internal.navigation.Navigator
import com.onfido.android.sdk.capture.internal.navigation.OnfidoNavigation
import com.onfido.javax.inject.Provider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.SerialDisposable
import io.reactivex.rxjava3.schedulers.TestScheduler
import io.reactivex.rxjava3.schedulers.Timed
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import measurement.MeasurementHost
import measurement.SessionService
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.tensorflow.lite.DataType

@RunWith(RobolectricTestRunner::class)
class TaggedWrapperTest {
    /**
     * Records each delivered value, error or a "cancel" marker in arrival order, so one list
     * comparison checks the whole call sequence; onSubscribe is ignored so disposables never
     * appear in the list.
     */
    private class Recorder : observing.ResultObserver, observing.StreamObserver {
        val calls = ArrayList<Any?>()
        override fun onSubscribe(disposable: Disposable) {}
        override fun onSuccess(result: Any?) { calls += result }
        override fun onNext(item: Any?) { calls += item }
        override fun onError(e: Throwable) { calls += e }
        override fun cancel() { calls += "cancel" }
    }

    /**
     * Keeps the callback instead of sending a request, so the test can complete the call later
     * with a response or a failure.
     */
    private class FakeCall : http.EnqueueableCall {
        lateinit var callback: http.HttpCallback
        override fun enqueue(callback: http.HttpCallback) { this.callback = callback }
    }

    /**
     * Builds shadow characteristics holding only the given keys; the unchecked cast is needed
     * because the shadow's set takes a Key<Any>.
     */
    private fun compat(vararg pairs: Pair<CameraCharacteristics.Key<*>, Any>): cameracompat.CharacteristicsCompat {
        val cc = ShadowCameraCharacteristics.newCameraCharacteristics()
        @Suppress("UNCHECKED_CAST")
        for ((k, v) in pairs) shadowOf(cc).set(k as CameraCharacteristics.Key<Any>, v)
        return cameracompat.CharacteristicsCompat(cc)
    }

    /**
     * In-memory body that sets closed[0] when closed, so tests can see whether the converter
     * closes it on both success and failure.
     */
    private fun body(bytes: ByteArray, closed: BooleanArray) = object : ResponseBody() {
        val source = Buffer().write(bytes)
        override fun contentType() = null
        override fun contentLength() = bytes.size.toLong()
        override fun source() = source
        override fun close() { closed[0] = true }
    }

    @Test
    fun bitmapAsModelInput() {
        // A 2×1 bitmap of opaque pixels; in 0xFF102030 the alpha is FF, followed by red 0x10,
        // green 0x20 and blue 0x30.
        val bitmap = Bitmap.createBitmap(intArrayOf(0xFF102030.toInt(), 0xFF405060.toInt()), 2, 1, Bitmap.Config.ARGB_8888)
        val image = TaggedWrapper(bitmap)
        assertEquals(listOf(bitmap, imaging.ColorMode.RGB), listOf(image.getBitmap(), image.getColorMode()))
        val bytes = image.toTensorBuffer(DataType.UINT8)
        // The shape is height 1, width 2 and three channels, because alpha is dropped and only RGB
        // goes into the tensor.
        assertArrayEquals(intArrayOf(1, 2, 3), bytes.shape)
        // Bytes follow pixel order and then channel order, so the second pixel's 0x40, 0x50, 0x60
        // come after the first pixel's channels.
        assertArrayEquals(byteArrayOf(0x10, 0x20, 0x30, 0x40, 0x50, 0x60), ByteArray(6).also { bytes.buffer.get(it) })
        val floats = image.toTensorBuffer(DataType.FLOAT32)
        // FLOAT32 keeps each channel's raw 0..255 value without scaling, so 0x10 becomes 16f and
        // 0x60 becomes 96f.
        assertArrayEquals(floatArrayOf(16f, 32f, 48f, 64f, 80f, 96f), FloatArray(6).also { floats.buffer.asFloatBuffer().get(it) }, 0f)
        val copy = (image.clone() as TaggedWrapper).getBitmap()
        // Cloning copies the pixels into a new bitmap instead of sharing the original.
        assertTrue(copy !== bitmap && copy.sameAs(bitmap))
    }

    @Test
    fun bitmapErrors() {
        // Only ARGB_8888 input is accepted; RGB_565 fails at construction with the exact message
        // checked below.
        val e = assertThrows(IllegalArgumentException::class.java) { TaggedWrapper(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)) }
        assertEquals("Only supports loading ARGB_8888 bitmaps.", e.message)
        // The INT32 type fails only when conversion is requested, not when the wrapper is built.
        assertThrows(IllegalStateException::class.java) { TaggedWrapper(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).toTensorBuffer(DataType.INT32) }
    }

    @Test
    fun digitalZoomLimits() {
        // Builds characteristics holding zero or one max-zoom value, so zoom() with no argument
        // leaves the key absent.
        fun zoom(vararg max: Float) = TaggedWrapper(compat(*max.map { CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM to it }.toTypedArray()), 0)
        // A reported max of 4 is kept and the starting scale is 1; a max below 1, such as 0.5, or
        // no value at all is reported as 1.
        assertEquals(listOf(4f, 1f, 1f, 1f), listOf(zoom(4f).getMaxZoom(), zoom(4f).getScale(), zoom(0.5f).getMaxZoom(), zoom().getMaxZoom()))
    }

    @Test
    fun torchAsFlashFor3a() {
        // Wraps a single TorchFlashRequiredFor3aUpdateQuirk built from the given list of available
        // AE modes.
        fun quirk(vararg modes: Int) = quirks.QuirkSet(listOf(TorchFlashRequiredFor3aUpdateQuirk(compat(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES to modes))))
        // With AE modes 0 through 3 available the torch path is chosen, and the decision is logged
        // under the quirk's tag.
        assertTrue(TaggedWrapper(quirk(0, 1, 2, 3)).shouldUseFlashModeTorch())
        assertEquals("shouldUseFlashModeTorch: true", ShadowLog.getLogsForTag("UseFlashModeTorchFor3aUpdate").last().msg)
        // An AE mode list of 0, 1 and 5 gives false, and so does a quirk set that lacks this
        // quirk.
        assertFalse(TaggedWrapper(quirk(0, 1, 5)).shouldUseFlashModeTorch())
        assertFalse(TaggedWrapper(quirks.QuirkSet(emptyList())).shouldUseFlashModeTorch())
    }

    @Test
    fun surfaceCombinationsQuirk() {
        // Robolectric's Build shadow reports this device name, and with it the wrapper's value is
        // expected to be the extra-surface-combinations quirk.
        ShadowBuild.setDevice("heroqltevzw")
        assertTrue(TaggedWrapper(5).value is androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk)
    }

    @Test
    fun contentInfoWrapper() {
        val clip = ClipData.newPlainText("l", "hi")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        val w = TaggedWrapper(info)
        // The getters pass through to the wrapped ContentInfo. The clipboard source and the
        // plain-text flag both read back as 1, and toString wraps the platform object's text in
        // ContentInfoCompat{...}.
        assertEquals(listOf(info, clip, 1, 1, "ContentInfoCompat{$info}"), listOf(w.getContentInfo(), w.getClip(), w.getFlags(), w.getSource(), w.toString()))
    }

    @Test
    fun pairFunction() {
        // The mapper joins its two arguments, so the wrapper must unpack a two-element array into
        // them.
        val zip = TaggedWrapper(functional.PairMapper { a, b -> "$a$b" }, 1)
        assertEquals("xy", zip.apply(arrayOf("x", "y")))
        // Arrays of any other size are rejected before the mapper runs, and the message reports
        // the size.
        val e = assertThrows(IllegalArgumentException::class.java) { zip.apply(arrayOf("x")) }
        assertEquals("Array of size 2 expected but got 1", e.message)
    }

    @Test
    fun timestamp() {
        // A TestScheduler created at 5 seconds reports the current time as 5000 ms, and the
        // wrapper stamps that time onto the value.
        val scheduler = TestScheduler(5, TimeUnit.SECONDS)
        assertEquals(Timed("v", 5000, TimeUnit.MILLISECONDS), TaggedWrapper(scheduler).apply("v"))
    }

    @Test
    fun delayedMessage() {
        val scheduler = TestScheduler()
        val wrapper = TaggedWrapper(messaging.MessageDispatcher(messaging.SchedulerSet(scheduler)), 0)
        // Delay in milliseconds; the null case below sends without a delay.
        val message = messaging.DelayedMessage(500)
        val observer = (wrapper.apply(message) as Observable<Any>).test()
        // At 499 ms nothing has been emitted; one more millisecond reaches exactly 500 and
        // releases the message.
        scheduler.advanceTimeBy(499, TimeUnit.MILLISECONDS)
        observer.assertNoValues()
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        observer.assertValue(message)
        // A message with a null delay still goes through the scheduler, so it needs triggerActions
        // to emit, but no time has to pass.
        val now = (wrapper.apply(messaging.DelayedMessage(null)) as Observable<*>).test()
        scheduler.triggerActions()
        now.assertValueCount(1)
    }

    @Test
    fun observerForwarding() {
        val e = RuntimeException()
        val downstream = Recorder()
        val relay = relaying.ObserverRelay(downstream)
        val up = Disposable.empty()
        // The relay forwards success, error and cancel to the recorder in call order and keeps the
        // upstream disposable for itself.
        with(TaggedWrapper(relay, 8)) { onSubscribe(up); onSuccess(5); onError(e); cancel() }
        assertEquals(listOf(5, e, "cancel"), downstream.calls)
        // Disposing the relay also disposes the upstream disposable captured by onSubscribe.
        relay.dispose()
        assertTrue(up.isDisposed)

        val target = Recorder()
        val slot = SerialDisposable()
        val up2 = Disposable.empty()
        // The bridge places the upstream disposable in the shared SerialDisposable, so disposing
        // that slot afterwards disposes up2.
        with(TaggedWrapper(bridging.ObserverBridge(target, slot), 0)) { onSubscribe(up2); onNext(1); onError(e); cancel() }
        assertEquals(listOf(1, e, "cancel"), target.calls)
        slot.dispose()
        assertTrue(up2.isDisposed)
    }

    @Test
    fun futureOutcomeToCompleter() {
        val done = completers.ResultCompleter().also { TaggedWrapper(it, 0).onSuccess("r") }
        assertEquals("r", done.get())
        val e = RuntimeException()
        // A failure callback completes the completer exceptionally, so get throws
        // ExecutionException with that same exception as its cause.
        val failed = completers.ResultCompleter().also { TaggedWrapper(it, 0).onFailure(e) }
        assertSame(e, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
        // A completer whose complete throws, used to check that the wrapper routes that throw into
        // the future's failure.
        val throwing = object : completers.ResultCompleter() {
            override fun complete(value: Any?): Boolean = throw IllegalStateException()
        }
        // The IllegalStateException must not escape onSuccess; instead the completer ends up
        // failed with it as the cause.
        TaggedWrapper(throwing, 0).onSuccess("r")
        assertTrue(assertThrows(ExecutionException::class.java) { throwing.get() }.cause is IllegalStateException)
    }

    @Test
    fun closeOnFailureAndRunOnSuccess() {
        // Slot 0 counts closes, slot 1 takes a snapshot of slot 0 after onSuccess, and slot 2
        // counts task runs.
        val counts = IntArray(3)
        val close = TaggedWrapper(imagecapture.CaptureResource { counts[0]++ }, 11)
        close.onSuccess(1)
        // This snapshot must stay 0, because the resource is closed only on failure.
        counts[1] = counts[0]
        close.onFailure(RuntimeException())
        val run = TaggedWrapper(tasks.PendingTask { counts[2]++ }, 12)
        // The task ignores the failure and runs once on success, which gives the final counts 1,
        // 0, 1.
        run.onFailure(RuntimeException())
        run.onSuccess(null)
        assertArrayEquals(intArrayOf(1, 0, 1), counts)
    }

    @Test
    fun httpCallToFuture() {
        // The adapter reports the class given at construction as its response type.
        val adapter = TaggedWrapper(String::class.java, 0)
        assertEquals(String::class.java, adapter.responseType())
        // Adapts a fresh FakeCall into a future, then lets the caller complete the captured
        // callback once the future exists.
        fun adapt(end: (FakeCall) -> Unit) = FakeCall().let { (adapter.adapt(it) as CompletableFuture<*>).also { _ -> end(it) } }
        assertEquals("b", adapt { it.callback.onResponse(it, httpResult(200, "b")) }.get())
        val notFound = adapt { it.callback.onResponse(it, httpResult(404, null)) }
        // A 404 response fails the future with retrofit2.HttpException instead of completing it
        // with a null body.
        assertTrue(assertThrows(ExecutionException::class.java) { notFound.get() }.cause is retrofit2.HttpException)
        val e = IOException()
        val broken = adapt { it.callback.onFailure(it, e) }
        // A transport failure fails the future with the very same IOException.
        assertSame(e, assertThrows(ExecutionException::class.java) { broken.get() }.cause)
    }

    @Test
    fun protobufBody() {
        val converter = TaggedWrapper(Int32Value.parser(), 0)
        val closed = BooleanArray(1)
        // A valid encoded value parses back equal, and the body is closed afterwards.
        assertEquals(Int32Value.of(42), converter.convert(body(Int32Value.of(42).toByteArray(), closed)))
        assertTrue(closed[0])
        val closedBad = BooleanArray(1)
        // Unparseable bytes raise a RuntimeException that wraps the protobuf parse error, and the
        // body is still closed.
        val e = assertThrows(RuntimeException::class.java) { converter.convert(body(byteArrayOf(8), closedBad)) }
        assertTrue(e.cause is com.google.protobuf.InvalidProtocolBufferException && closedBad[0])
    }

    @Test
    fun providers() {
        val navigator = Navigator()
        // The provider's navigation object is unwrapped to the navigator it holds; a null
        // navigator causes a NullPointerException on get.
        assertSame(navigator, TaggedWrapper(Provider { OnfidoNavigation(navigator) }, 24).get())
        assertThrows(NullPointerException::class.java) { TaggedWrapper(Provider { OnfidoNavigation(null) }, 24).get() }
        val context = RuntimeEnvironment.getApplication()
        // get on the holder returns a builder whose create stamps the context and both clocks.
        val created = (TaggedWrapper(app.bridge2.ContextHolder(context), 0).get() as transportcontext.CreationContextBuilder).create("cct")
        assertSame(context, created.context)
        // Robolectric's clock does not advance on its own, so uptime equals elapsedRealtime
        // exactly; wall time gets a one-second window.
        assertEquals(SystemClock.elapsedRealtime(), created.uptime)
        assertTrue(Math.abs(System.currentTimeMillis() - created.wallTime) < 1000)
    }

    @Test
    fun pointerChanges() {
        // One event for pointer id 1, with a screen position ten times its local position.
        fun batch(uptime: Long, position: Long, down: Boolean) =
            pointer.PointerEventBatch(listOf(pointerinput.PointerEventData(1, uptime, position, position * 10, down, 1f, 1, null, 0, position)))
        val producer = TaggedWrapper(9)
        // The mapper adds 1000, so mapped values are easy to tell apart from raw ones.
        val mapper = positioning.PositionMapper { it + 1000 }
        fun previous(b: pointer.PointerEventBatch) = (producer.updateSessionStates(b, mapper).changes.get(1) as pointerinput.PointerChange)
            .let { listOf(it.previousUptime, it.previousPosition, it.previousDown) }
        // First event: there is no earlier state, so the previous uptime and position equal the
        // current 10 and 5, and previous down is false.
        assertEquals(listOf(10L, 5L, false), previous(batch(10, 5, true)))
        // Second event: the previous uptime is 10 from the last event, and the previous position
        // is the last screen position 50 passed through the mapper, giving 1050; previous down is
        // true.
        assertEquals(listOf(10L, 1050L, true), previous(batch(20, 6, false)))
        // After the pointer went up, the next down event starts fresh, so the previous values
        // again equal the current 30 and 7, with down false.
        assertEquals(listOf(30L, 7L, false), previous(batch(30, 7, true)))
    }

    @Test
    fun analyticsSession() {
        val host = MeasurementHost(RuntimeEnvironment.getApplication())
        // This preset value is expected to appear as the _ffr parameter of the second event.
        host.preferences.sessionExtra.set("x")
        val session = TaggedWrapper(SessionService(host), 0)
        // An interaction at 12345678 ms stores that time and derives session id 12345, the time in
        // whole seconds.
        session.onUserInteraction(12345678, 100)
        assertEquals(listOf(12345678L, 12345L, false), with(host.preferences) { listOf(lastActiveTime.get(), sessionId.get(), sessionPending.get()) })
        val events = host.eventLogger.events
        // The logged events are _s carrying _sid, then _ssr carrying the preset extra; _sid is
        // also set as a logger property.
        assertEquals(listOf(12345L, "_s", 12345L, "_ssr", "x"), listOf(host.eventLogger.properties["_sid"],
            events[0].first, events[0].second.getLong("_sid"), events[1].first, events[1].second.getString("_ffr")))
        host.enabled = false
        // While measurement is disabled, the interaction only marks a session as pending and logs
        // nothing.
        session.onUserInteraction(99999999, 0)
        assertTrue(host.preferences.sessionPending.get() && events.size == 2)
        host.enabled = true
        // After re-enabling, the next interaction starts a session and logs two more events.
        session.onUserInteraction(100000000, 0)
        assertEquals(4, events.size)
    }

    @Test
    fun foregroundStart() {
        val app = RuntimeEnvironment.getApplication()
        val host = MeasurementHost(app)
        val session = TaggedWrapper(SessionService(host), 0)
        // Replaces the running-process list with this app's own process at the given importance.
        fun process(importance: Int) = shadowOf(app.getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo().also { it.processName = app.packageName; it.importance = importance }))
        // Importance 400 is ActivityManager's cached level, not foreground, so the check leaves
        // the session pending and logs no events.
        process(400)
        session.checkForegroundStart()
        assertTrue(host.preferences.sessionPending.get() && host.eventLogger.events.isEmpty())
        // Importance 100 is IMPORTANCE_FOREGROUND, so the check starts a session and logs _s.
        process(100)
        session.checkForegroundStart()
        assertEquals(listOf("_s"), host.eventLogger.events.map { it.first })
    }

    @Test
    fun consentCode() {
        // An absent code, an empty code, a multi-character code and an unrecognized code all map
        // to UNINITIALIZED.
        for (code in listOf(null, "", "ab", "?")) assertEquals(measurement.ConsentStatus.UNINITIALIZED, TaggedWrapper.forConsentCode(code).value)
        assertEquals(measurement.ConsentStatus.GRANTED, TaggedWrapper.forConsentCode("1").value)
    }

    @Test
    fun imagePlane() {
        val buffer = ByteBuffer.allocate(4)
        // A plane stub with distinct strides, so swapped getters would fail the check below.
        val w = TaggedWrapper(object : Image.Plane() {
            override fun getRowStride() = 8
            override fun getPixelStride() = 2
            override fun getBuffer() = buffer
        }, 0)
        assertEquals(listOf(2, 8, buffer), listOf(w.getPixelStride(), w.getRowStride(), w.getBuffer()))
    }
}
