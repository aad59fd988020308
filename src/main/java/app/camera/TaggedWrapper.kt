/*
 * Wraps one untyped value with an integer type tag, and each interface method casts that value to
 * whatever the tag's constructor stored and delegates to it. The constructors fix the tag: 16
 * holds an ARGB_8888 bitmap, 3 a camera device wrapper chosen by API level, 23 and 18 content
 * info, 2 a scheduler, 6 a torch quirk, 9 a pointer-state map and 21 a consent status, while the
 * generic constructors take any tag. Methods shared by several roles, such as onSuccess, onError,
 * cancel, get and apply, branch on the tag, so each method must be called on a wrapper built for
 * that role. The session methods share state through the measurement host's preferences, and
 * checkForegroundStart and onUserInteraction both lead into startSession on the worker thread.
 */
package app.camera

import checks.Checks

import core.CameraLog

import support.ProvisionChecks

import measurement.MeasurementFlags
import measurement.MeasurementHost
import measurement.SessionService

import android.app.ActivityManager
import android.content.ClipDescription
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.ContentInfo

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk

import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.MessageLite
import com.google.protobuf.Parser
import com.onfido.android.sdk.capture.internal.navigation.Navigator
import com.onfido.android.sdk.capture.internal.navigation.OnfidoNavigation
import com.onfido.javax.inject.Provider

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.SerialDisposable
import io.reactivex.rxjava3.schedulers.Timed

import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class TaggedWrapper: ZoomStrategy, functional.Mapper, observing.ResultObserver, futures.ResultCallback, observing.StreamObserver, imaging.ImageSource, content.ContentInfoSource, http.CallTransformer, inject.InstanceProvider, http.BodyConverter, transport.TransportFactory {
    /**
     * Role tag set once by a constructor. Every branching method reads it to decide how to cast
     * value.
     */
    @JvmField
    val type: Int

    /**
     * Holds the wrapped object, typed only by the tag. It is public and mutable, so anything
     * stored here must stay castable to what the tag's methods expect.
     */
    @JvmField
    var value: Any? = null

    /**
     * In this generic form the caller supplies both the tag and a matching value, and nothing here
     * checks that they fit together.
     */
    constructor(value: Any?, type: Int) {
        this.type = type
        this.value = value
    }

    /**
     * Tag 6. shouldUseFlashModeTorch treats a null value here as having no quirk.
     */
    constructor(quirkSet: quirks.QuirkSet) {
        type = 6
        value = quirkSet.get(TorchFlashRequiredFor3aUpdateQuirk::class.java)
    }

    /**
     * Tag 16. Null bitmaps and any config other than ARGB_8888 are rejected before storing, so
     * toTensorBuffer can rely on 0xAARRGGBB pixels.
     */
    constructor(bitmap: Bitmap) {
        type = 16
        Checks.checkNotNull(bitmap, "Cannot load null bitmap.")
        Checks.checkArgument(
            "Only supports loading ARGB_8888 bitmaps.",
            bitmap.config == Bitmap.Config.ARGB_8888
        )
        value = bitmap
    }

    /**
     * The argument becomes the tag. 5 looks up a surface-combination quirk in the device registry,
     * 7 leaves value null, 9 starts an empty pointer-state map for updateSessionStates, and any
     * other tag gets a fresh placeholder object and builds a main-looper Handler whose callback
     * refers back to this wrapper.
     */
    constructor(newValue: Int) {
        type = newValue
        when (newValue) {
            5 -> {
                value = devicequirks.DeviceQuirkRegistry.quirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            }
            7 -> {
            }
            9 -> {
                value = longmaps.LongKeyedMap(null)
            }
            else -> {
                value = Any()
                Handler(Looper.getMainLooper(), handlers.MainHandlerCallback(this, 0))
            }
        }
    }

    /**
     * Tag 3. On API 28 and above the device is wrapped directly. Earlier releases also receive the
     * handler, which may be null, inside handler params.
     */
    constructor(device: CameraDevice, handler: Handler?) {
        type = 3
        this.value = if (Build.VERSION.SDK_INT >= 28)
            cameracompat.DeviceCompatApi28(Objects.requireNonNull(device), null)
        else
            cameracompat.DeviceCompatLegacy(device, cameracompat.HandlerParams(handler))
    }

    /**
     * Tag 23. API 25 and later use the platform content-info wrapper, while older releases use a
     * record that takes the same three arguments plus a fixed extra argument.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
        type = 23
        value = if (Build.VERSION.SDK_INT >= 25)
            inputcontent.PlatformContentInfo(contentUri, description, linkUri)
        else
            measurement.ContentInfoRecord(contentUri, description, linkUri, 5)
    }

    constructor(scheduler: Scheduler) {
        type = 2
        value = scheduler
    }

    /**
     * Tag 18 is the only tag that toString formats specially.
     */
    constructor(info: ContentInfo) {
        type = 18
        value = info
    }

    companion object {
        /**
         * Shared static slot that no method in this class assigns.
         */
        @JvmField
        var instance: TaggedWrapper? = null

        // A single-character code maps to a consent status; anything else stays uninitialized.
        @JvmStatic
        fun forConsentCode(code: String?): TaggedWrapper {
            // The null check makes code!! non-null here. For example, "a" goes to statusFor, while
            // null, "" and "ab" all give UNINITIALIZED, and every result carries tag 21.
            val status = if (!TextUtils.isEmpty(code) && code!!.length <= 1)
                measurement.ConsentCodes.statusFor(code[0])
            else
                measurement.ConsentStatus.UNINITIALIZED
            return TaggedWrapper(status, 21)
        }
    }

    /**
     * Completed capture results are ignored.
     */
    override fun onCaptureCompleted(session: TotalCaptureResult) {
    }

    /**
     * The future is created and returned at once, and the enqueued callback built around it
     * receives the response later, so the call never blocks here.
     */
    override fun adapt(call: http.HttpCall) = (call as http.EnqueueableCall).let {
        http.CallFuture(it).also { future ->
            it.enqueue(app.sdk.bridge.DelegatingCallback(future, 17))
        }
    }

    /**
     * The tag picks the mapping: 1 unpacks a two-element array into the pair mapper, 2 timestamps
     * the input, and every other tag treats the input as a delayed message.
     */
    override fun apply(value: Any?): Any? {
        when(type)
        {
            1 -> {
                val array = value as Array<*>
                val size = array.size
                // The pair mapper needs exactly two arguments; a three-element array throws with
                // "got 3" instead of dropping the extra element.
                if (size != 2) {
                    throw IllegalArgumentException("Array of size 2 expected but got ".plus(size))
                }
                return (this.value as functional.PairMapper).apply(array[0], array[1])
            }
            // The cast checks that this.value is a Scheduler; value is wrapped in Timed with milliseconds
            // as the unit.
            2 -> {
                val now = (this.value as Scheduler).now(TimeUnit.MILLISECONDS)
                // value!! makes a null input throw instead of producing a Timed with no payload.
                return Timed(value!!, now, TimeUnit.MILLISECONDS)
            }
            else -> {
                val message = value as messaging.DelayedMessage
                val observable = Observable.just(message)
                val delay = message.delayMillis
                // A message with no delay still goes through delay with 0 ms on the dispatcher's
                // single scheduler, so delivery stays on that scheduler either way.
                val delayMillis = delay ?: 0L
                return observable.delay(delayMillis, TimeUnit.MILLISECONDS,
                    (this.value as messaging.MessageDispatcher).schedulers.getSingle()
                )
            }
        }
    }

    /**
     * Tag 8 cancels the relay's downstream, and every other tag is assumed to hold an observer
     * bridge whose target is cancelled.
     */
    override fun cancel() {
        when(type)
        {
            8 ->  {
                return (value as relaying.ObserverRelay).downstream.cancel()
            }
        }

        return ((value as bridging.ObserverBridge).target as observing.StreamObserver).cancel()
    }

    /**
     * Tag 8 hands the disposable to the relay. Other tags store it through DisposableSlots in the
     * bridge's SerialDisposable slot.
     */
    override fun onSubscribe(disposable: Disposable) {
        when(type)
        {
            8 ->  {
                return disposing.DisposableSlots.setInRelay(value as relaying.ObserverRelay, disposable)
            }
        }

        val slot = (value as bridging.ObserverBridge).slot as SerialDisposable
        return disposing.DisposableSlots.setInSlot(slot, disposable)
    }

    /**
     * Only bitmap wrappers clone. The copy keeps the original config and mutability and passes
     * through the bitmap constructor, so the ARGB_8888 check runs again, while other tags throw
     * CloneNotSupportedException.
     */
    override fun clone(): Any {
        when (type) {
            16 -> {
                val original = value as Bitmap
                val bitmap = original.copy(original.config!!, original.isMutable)!!
                return TaggedWrapper(bitmap)
            }
            else -> throw CloneNotSupportedException()
        }
    }

    /**
     * Parses the entire body with the stored protobuf parser. A malformed message surfaces as an
     * unchecked RuntimeException, and finally closes the body on success and failure alike.
     */
    override fun convert(value: Any?): Any? {
        val body = value as ResponseBody
        val parser = this.value as Parser<*>
        try {
            return parser.parseFrom(body.bytes()) as MessageLite
        } catch (e: InvalidProtocolBufferException) {
            throw RuntimeException(e)
        } finally {
            body.close()
        }
    }

    /**
     * Builds an RGB tensor of shape [height, width, 3] and drops alpha. For example, a bitmap 2
     * pixels wide and 1 high gives shape [1, 2, 3] and six values ordered R, G, B, R, G, B.
     */
    override fun toTensorBuffer(dataType: DataType): TensorBuffer {
        val tensorBuffer = TensorBuffer.createDynamic(dataType)

        val bitmap = value as Bitmap
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        val shape = intArrayOf(height, width, 3)
        // Get 0xAARRGGBB pixels.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        when (tensorBuffer.dataType) {
            DataType.UINT8 -> {
                val byteArr = ByteArray(pixels.size * 3)
                var byteIndex = 0
                for (i in pixels.indices) {
                    val pixel = pixels[i]
                    // Shifts of 16, 8 and 0 pick red, green and blue out of 0xAARRGGBB; 0xFF336699
                    // yields the bytes 0x33, 0x66 and 0x99.
                    byteArr[byteIndex++] = (pixel shr 16 and 0xFF).toByte()
                    byteArr[byteIndex++] = (pixel shr 8 and 0xFF).toByte()
                    byteArr[byteIndex++] = (pixel and 0xFF).toByte()
                }
                val byteBuffer = ByteBuffer.wrap(byteArr)
                // Each element is a single byte, so the byte order does not change how these
                // values read.
                byteBuffer.order(ByteOrder.nativeOrder())

                // Sanity check for shape.
                var isShapeValid = true
                for (dim in shape) {
                    if (dim < 0) {
                        isShapeValid = false
                        break
                    }
                }
                Checks.checkArgument(
                    "Values in TensorBuffer shape should be non-negative.",
                    isShapeValid
                )
                // The buffer limit must equal tensorBuffer.k() times the flat size. For shape [1,
                // 2, 3] the flat size is 6 and the byte array also holds 6 entries.
                val flatSize = TensorBuffer.computeFlatSize(shape)
                Checks.checkArgument(
                    ("The size of byte buffer and the shape do not match. Expected: "
                            + tensorBuffer.k() * flatSize + " Actual: " + byteBuffer.limit()),
                    byteBuffer.limit() ==
                            tensorBuffer.k() * flatSize
                )

                // If tensorBuffer is not dynamic, the shape of the input array must match its fixed shape.
                if (!tensorBuffer.isDynamic && !Arrays.equals(
                        shape,
                        tensorBuffer.shape
                    )
                ) {
                    throw IllegalArgumentException()
                }
                // Cloning keeps the tensor's shape independent of the local array. The rewind
                // makes readers start from the first byte.
                tensorBuffer.shape = shape.clone()
                tensorBuffer.flatSize = flatSize
                byteBuffer.rewind()
                tensorBuffer.buffer = byteBuffer
                return tensorBuffer
            }
            // Float tensors keep the raw 0 to 255 channel values with no scaling, and loadArray
            // receives the same shape as the byte path.
            DataType.FLOAT32 -> {
                val floatVals = FloatArray(pixels.size * 3)
                var floatIndex = 0
                for (i in pixels.indices) {
                    val pixel = pixels[i]
                    floatVals[floatIndex++] = (pixel shr 16 and 0xFF).toFloat()
                    floatVals[floatIndex++] = (pixel shr 8 and 0xFF).toFloat()
                    floatVals[floatIndex++] = (pixel and 0xFF).toFloat()
                }
                tensorBuffer.loadArray(floatVals, shape)
                return tensorBuffer
            }
            else -> throw IllegalStateException(
                ("The type of TensorBuffer, "
                        + tensorBuffer.buffer
                        + ", is unsupported.")
            )
        }
    }

    override fun onNext(item: Any?) {
        // Passes each item straight to the bridge's target observer.
        return ((value as bridging.ObserverBridge).target as observing.StreamObserver).onNext(item)
    }

    override fun getScale(): Float {
        return 1f
    }

    /**
     * ARGB_8888 maps to RGB and ALPHA_8 to grayscale. Any other config, including null, throws.
     */
    override fun getColorMode(): imaging.ColorMode {
        val config = (value as Bitmap).config
        return when(config){
            Bitmap.Config.ARGB_8888 -> imaging.ColorMode.RGB
            Bitmap.Config.ALPHA_8 -> imaging.ColorMode.GRAYSCALE
            else -> throw IllegalArgumentException(
                "Bitmap configuration: $config, is not supported yet."
            )
        }
    }

    override fun release() {}

    /**
     * Tag 24 fetches navigation from the provider and returns its navigator once requireProvided
     * has checked it. Every other tag builds a creation-context builder from the held context with
     * wall-clock and uptime sources.
     */
    override fun get(): Any {
        when(type)
        {
            24 ->{
                val navigation = (value as Provider<*>).get() as OnfidoNavigation
                val navigator: Navigator = navigation.navigator
                ProvisionChecks.requireProvided(navigator)
                return navigator
            }
        }

        val context = (value as app.bridge2.ContextHolder).context as Context
        val wallTime = measurement.WallTimeSource(9)
        val uptime = measurement.UptimeSource(9)
        return transportcontext.CreationContextBuilder(context, wallTime, uptime)
    }

    override fun getBitmap(): Bitmap {
        return value as Bitmap
    }

    override fun getContentInfo(): ContentInfo {
        return value as ContentInfo
    }

    override fun setCallback(options: requestoptions.RequestOptionsBuilder?) {
    }

    /**
     * The three plane accessors expect an Image.Plane, which no dedicated constructor stores, so
     * that value must come through the generic constructor.
     */
    fun getPixelStride() = (value as Image.Plane).pixelStride

    fun getRowStride() = (value as Image.Plane).rowStride

    fun getBuffer(): ByteBuffer = (value as Image.Plane).buffer

    override fun getClip() = (value as ContentInfo).clip
    override fun getFlags() = (value as ContentInfo).flags
    override fun getSource() = (value as ContentInfo).source
    /**
     * Reads the maximum digital zoom. A missing key falls back to 1 and a reported 0.5 is raised
     * to 1, so the result is never below 1.
     */
    override fun getMaxZoom(): Float {
        val zoomState = (value as cameracompat.CharacteristicsCompat).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        var maxZoom = zoomState ?: 1f
        if (maxZoom < 1) { // sanity
            maxZoom = 1f
        }
        return maxZoom
    }

    /**
     * Tag 11 closes the capture resource on failure, tag 12 ignores the error, and any other tag
     * fails its completer with the throwable.
     */
    override fun onFailure(e: Throwable) {
        when(type)
        {
            11 -> {
                (value as imagecapture.CaptureResource).close()
            }
            12 -> {
            }
            else -> {
                (value as completers.ResultCompleter).fail(e)
            }
        }
    }

    /**
     * Tag 8 forwards to the relay's downstream, 11 drops the result, and 12 runs the pending task
     * without the result. Other tags complete the completer, and if complete throws, the same
     * completer is failed with that throwable so it does not escape.
     */
    override fun onSuccess(result: Any?)
    {
        when(type)
        {
            8 ->  {
                return (value as relaying.ObserverRelay).downstream.onSuccess(result)
            }
            11 ->{
                return
            }
            12 ->{
                val r = value as tasks.PendingTask
                return r.run()
            }
        }
        val completer = value as completers.ResultCompleter
        try {
            completer.complete(result)
        } catch (e: Throwable) {
            completer.fail(e)
        }
    }

    /**
     * Same split as cancel: tag 8 goes to the relay's downstream, and everything else goes to the
     * bridge's target.
     */
    override fun onError(e: Throwable) {
        when(type)
        {
            8 ->  {
                return (value as relaying.ObserverRelay).downstream.onError(e)
            }
        }

        return ((value as bridging.ObserverBridge).target as observing.StreamObserver).onError(e)
    }

    /**
     * Hands back the stored Type that the body converter reports.
     */
    override fun responseType(): Type = value as Type

    /**
     * Compares one pointer batch with the remembered states and returns each pointer's current and
     * previous values. A known pointer reports its stored uptime and down flag, and its stored
     * screen position mapped to local coordinates by the mapper.
     */
    fun updateSessionStates(batch: pointer.PointerEventBatch, mapper: positioning.PositionMapper): PointerChangeSet {
         return (value as longmaps.LongKeyedMap).let { pointerStates ->
             val events = batch.events as List<*>
             // Sized to the event count because each event adds one change keyed by its id.
             val sessionStates = longmaps.LongKeyedMap(events.size)
            val size = events.size
            for (i1 in 0 until size) {
                val event = events[i1] as pointerinput.PointerEventData
                val id = event.id
                val previous = pointerStates.get(id) as pointerinput.PointerState?
                val previousUptime: Long
                val previousPosition: Long
                val previousDown: Boolean
                // A first sighting uses the event itself as its previous value and counts as
                // previously up. For example, id 3 pressed at uptime 100 reports previousUptime
                // 100 and previousDown false.
                if (previous == null) {
                    previousUptime = event.uptime
                    previousPosition = event.position
                    previousDown = false
                } else {
                    previousUptime = previous.uptime
                    previousDown = previous.down
                    previousPosition = mapper.toLocal(previous.screenPosition)
                }
                val eventId = event.id
                sessionStates.put(eventId, pointerinput.PointerChange(eventId, event.uptime, event.position, event.down, event.pressure,
                    previousUptime, previousPosition, previousDown, event.type, event.historical, event.scrollDelta, event.originalPosition))

                // Only pointers still down are remembered. A release removes the entry, so the
                // next press with that id is treated as a first sighting.
                val down = event.down
                if (down) {
                    pointerStates.put(id, pointerinput.PointerState(down, event.uptime, event.screenPosition))
                } else {
                    pointerStates.remove(id)
                }
            }
            PointerChangeSet(sessionStates, batch, 1)
        }
    }

    /**
     * Tag 18 shows the wrapped ContentInfo inside a ContentInfoCompat label, and every other tag
     * uses the default Any.toString.
     */
    override fun toString(): String {
        when(type)
        {
            18 ->{
                return "ContentInfoCompat{${value as ContentInfo}}"
            }
        }
        return super.toString()
    }

    /**
     * Returns true only when the quirk is present and either the release is below API 28 or
     * resolveAeMode does not return 5 for the camera's characteristics. With no quirk the result
     * is false, and every decision is logged.
     */
    fun shouldUseFlashModeTorch(): Boolean {
        var shouldUseFlashModeTorch = false
        (value as TorchFlashRequiredFor3aUpdateQuirk?)?.let {
            val characteristics = it.a
            if(Build.VERSION.SDK_INT < 28 || AeModeSupport.resolveAeMode(characteristics, 5) != 5)
            {
                shouldUseFlashModeTorch = true
            }
        }

        CameraLog.debug("UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: $shouldUseFlashModeTorch")
        return shouldUseFlashModeTorch
    }

    /**
     * Runs on the worker thread. If the session has expired at the current time it marks one
     * pending, and starts it right away only when the process is in the foreground.
     */
    fun checkForegroundStart() {
        val service = value as SessionService
        service.checkOnWorkerThread()
        val host = service.host as MeasurementHost
        val preferences = host.preferences
        MeasurementHost.ensurePreferences(preferences)
        if (preferences.isSessionExpired(System.currentTimeMillis())) {
            MeasurementHost.ensurePreferences(preferences)
            preferences.sessionPending.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            // In the background the session is only marked pending.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = host.logger
                MeasurementHost.ensureLogger(logger)
                logger.verbose.log("Detected application was in foreground")
                val currentTimeMillis = System.currentTimeMillis()
                // Real elapsed time is passed only when the elapsedSessionTime flag is set;
                // otherwise startSession receives 0 as its start elapsed time.
                val elapsedRealtime: Long =
                    if (host.config.isFlagSet(null, MeasurementFlags.elapsedSessionTime)) {
                        SystemClock.elapsedRealtime()
                    } else {
                        0L
                    }

                startSession(currentTimeMillis, elapsedRealtime)
            }
        }
    }

    /**
     * Expiry is tested against the interaction time before lastActiveTime is overwritten, because
     * updating first would make the old session look fresh and hide the expiry.
     */
    fun onUserInteraction(time: Long, elapsedRealtime: Long) {
        val service = value as SessionService
        service.checkOnWorkerThread()
        service.checkInitialized()
        val host = service.host as MeasurementHost
        val preferences = host.preferences
        MeasurementHost.ensurePreferences(preferences)
        if (preferences.isSessionExpired(time)) {
            MeasurementHost.ensurePreferences(preferences)
            preferences.sessionPending.set(true)
            host.sessionTracker().onSessionExpired()
        }
        MeasurementHost.ensurePreferences(preferences)
        preferences.lastActiveTime.set(time)
        // A pending flag set here, or earlier by checkForegroundStart while in the background,
        // makes this interaction start the session.
        if (preferences.sessionPending.get()) {
            startSession(time, elapsedRealtime)
        }
    }

    /**
     * Does nothing while the host is disabled, so a pending flag stays set and a later interaction
     * tries again.
     */
    fun startSession(startTime: Long, startElapsedRealtime: Long) {
        val service = value as SessionService
        service.checkOnWorkerThread()
        val host = service.host as MeasurementHost
        if (host.isEnabled()) {
            val preferences = host.preferences
            MeasurementHost.ensurePreferences(preferences)
            preferences.lastActiveTime.set(startTime)
            // The log records the current elapsed time, while the logged event uses the caller's
            // startElapsedRealtime.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger = host.logger
            MeasurementHost.ensureLogger(logger)
            logger.verbose.logWithValue(elapsedRealtime, "Session started, time")
            // The session id is the start time in whole seconds; for example, 12345 ms gives id
            // 12.
            val sessionId = startTime / 1000
            val eventLogger = host.eventLogger
            MeasurementHost.ensureEventLogger(eventLogger)
            eventLogger.setProperty(startTime, sessionId, "auto", "_sid")
            MeasurementHost.ensurePreferences(preferences)
            // The id is saved and pending is cleared before the start event is logged, so that
            // event reflects the new session.
            preferences.sessionId.set(sessionId)
            preferences.sessionPending.set(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            MeasurementHost.ensureEventLogger(eventLogger)
            eventLogger.logEvent(startTime, startElapsedRealtime, bundle, "auto", "_s")
            val sessionExtra = preferences.sessionExtra.get()
            // The extra event is logged only for a non-empty stored string, so null or empty skips
            // it.
            if (!TextUtils.isEmpty(sessionExtra)) {
                val extraBundle = Bundle()
                extraBundle.putString("_ffr", sessionExtra)
                MeasurementHost.ensureEventLogger(eventLogger)
                eventLogger.logEvent(startTime, startElapsedRealtime, extraBundle, "auto", "_ssr")
            }
        }
    }
}
