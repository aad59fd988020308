/*
 * Packs many unrelated callback, builder and adapter behaviours into one class, where the integer
 * kind set by a constructor picks which behaviour an instance carries out and the single untyped
 * delegate holds that behaviour's state or collaborator. Each constructor stores what its
 * behaviour needs, such as a consent EnumMap, a settings cache file, a content builder, camera
 * options, a quirk entry or an object passed in by the caller. Every method casts the delegate
 * back to the one type it expects, so calling a method that does not match how the instance was
 * built fails at that cast. Among the methods, only onFailure(throwable), accept(value) and
 * toString read kind themselves. Two static helpers build maps of document fields.
 */
package app.sdk.bridge

import app.apicall.ClientCall
import app.binder.RemoteProxy
import app.camera.ContentInfoApi
import app.camera.SessionController
import app.camera.TaggedWrapper
import app.connection.ConnectResult
import app.connection.ConnectionFinder
import app.connection.ConnectionPlanner
import app.connection.LiveConnection
import app.content.ContentBuilder
import app.content.ContentPayload
import app.dispatch.ConnectivityStatus
import app.files.FileCallback
import app.files.FileTask
import app.functions.MapFunction
import app.functions.ValueConsumer
import app.futures.AsyncTransform
import app.gms.ApiErrors
import app.http.CallFuture
import app.internal.FileCollector
import app.io.IoUtils
import app.json.JsonFactory
import app.measurement.ConsentCategory
import app.measurement.ConsentSource
import app.measurement.LogChannel
import app.measurement.LoggingComponent
import app.measurement.MeasurementService
import app.measurement.ServiceComponent
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.parcel.ParcelWriter
import app.provider.ValueProvider
import app.rx.ZipSingle
import app.state.StateHolders
import app.storage.FileStore
import app.target.TargetOptions
import app.tasks.TaskTracker
import app.units.TextSize
import app.units.UnitType
import app.wallet.PaymentRequest
import app.walletclient.PaymentDataCallback
import app.walletclient.WalletClient
import app.walletclient.WalletService
import app.workflow.OneOffUiEvent
import app.workflow.WorkflowState
import android.content.ClipData
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.impl.R0_2
import androidx.camera.core.impl.S0_2
import androidx.camera.core.impl.T_2
import androidx.camera.core.impl.U0_2
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.o0_2
import androidx.camera.core.impl.s0_2
import androidx.camera.core.impl.t0_2
import androidx.camera.core.impl.z0_2
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import com.google.android.gms.common.api.Status
import com.google.common.util.concurrent.ListenableFuture
import com.onfido.android.sdk.capture.OnfidoConfig
import com.onfido.api.client.data.DocType
import com.onfido.api.client.data.InternalDocSide
import com.onfido.workflow.WorkflowConfig
import com.onfido.workflow.internal.ui.WorkflowFragment
import core.CameraLog
import devicequirks.DeviceQuirkRegistry
import functional.Mapper
import futures.FutureUtils
import futures.ResultCallback
import http.HttpCall
import http.HttpCallback
import http.HttpResult
import inject.InstanceProvider
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.EnumMap
import java.util.Objects
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import quirks.QuirkSet
import retrofit2.HttpException
import tasks.TaskSource

/**
 * The private no-argument constructor leaves kind at 0 and delegate null; every secondary
 * constructor sets kind, and most also set delegate, before any method is used.
 */
class DelegatingCallback private constructor() : ResultCallback, z0_2, R0_2, MapFunction, FileCallback, CallHandler, AsyncTransform, ContentBuilder, HttpCallback, InstanceProvider, ValueConsumer, ClientCall, ConnectionFinder {
    // Selects which of the merged behaviours this instance carries out.
    @JvmField
    var kind: Int = 0

    /**
     * Holds the one collaborator or state object for the selected behaviour; its runtime type must
     * suit whichever method is called, because each method casts it without checking.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Sets only the kind, so delegate stays null and any method that casts it will fail for such
     * an instance.
     */
    constructor(kind: Int, marker: Boolean) : this() {
        this.kind = kind
    }

    /**
     * General form: the caller supplies both the collaborator and the kind that decides how
     * onFailure, accept(value) and toString treat it.
     */
    constructor(delegate: Any?, kind: Int) : this() {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Always kind 18; the entries are copied into a new EnumMap, so later setStatus calls change
     * this copy and not the caller's map.
     */
    constructor(sources: EnumMap<ConsentCategory, ConsentSource>) : this() {
        this.kind = 18
        this.delegate = EnumMap<ConsentCategory, ConsentSource>(ConsentCategory::class.java).apply {
            putAll(sources)
        }
    }

    /**
     * Builds the delegate from kind alone; for example kind 26 yields a fresh TaskTracker and kind
     * 25 a mutable state starting at false, while any kind not listed, including 0, gets an empty
     * HashSet.
     */
    constructor(kind: Int) : this() {
        this.kind = kind
        when (kind) {
            5 -> {
                // Stores whatever the device quirk registry returns for ExtraCroppingQuirk.
                delegate = DeviceQuirkRegistry.quirks.get(ExtraCroppingQuirk::class.java)
            }

            10 -> {
                // Same setup as the o0_2 constructor, but starting from the object returned by
                // o0_2.l().
                val options = o0_2.l()
                delegate = options
                applyPreviewDefaults(options)
            }

            18 -> {
                delegate = EnumMap<ConsentCategory, ConsentSource>(ConsentCategory::class.java)
            }

            25 -> {
                delegate = StateHolders.mutableOf(false)
            }

            26 -> {
                delegate = TaskTracker()
            }

            else -> {
                delegate = HashSet<Any?>()
            }
        }
    }

    /**
     * Kind 6 points at a settings JSON file inside the store's files directory; the file need not
     * exist, since readCachedSettings treats a missing file as no cache.
     */
    constructor(store: FileStore) : this() {
        this.kind = 6
        this.delegate = File(store.filesDir as File, "com.crashlytics.settings.json")
    }

    /**
     * Kind 21 keeps the IncorrectJpegMetadataQuirk entry taken from the given quirk set.
     */
    constructor(quirks: QuirkSet) : this() {
        this.kind = 21
        this.delegate = quirks.get(IncorrectJpegMetadataQuirk::class.java)
    }

    /**
     * Kind 16 holds a content builder made from the clip and session id; setExtras, setFlags,
     * setLinkUri and build all act on it.
     */
    constructor(clip: ClipData, sessionId: Int) : this() {
        this.kind = 16
        this.delegate = ContentInfoApi.createBuilder(clip, sessionId)
    }

    constructor(options: o0_2) : this() {
        this.kind = 10
        this.delegate = options
        applyPreviewDefaults(options)
    }

    // Absent options throw on retrieval, so a failed lookup counts as the default value.
    private fun applyPreviewDefaults(options: o0_2) {
        val targetClass = (try {
            options.e(TargetOptions.TARGET_CLASS)
        } catch (e: IllegalArgumentException) {
            null
        }) as Class<*>?
        if (targetClass != null && targetClass != Preview::class.java) {
            throw IllegalArgumentException(
                "Invalid target class configuration for $this: $targetClass"
            )
        }
        // These two are set on every call; the check above ensures they cannot replace a different
        // prior target class.
        options.u(S0_2.N0, U0_2.PREVIEW)
        options.u(TargetOptions.TARGET_CLASS, Preview::class.java)
        val targetName = try {
            options.e(TargetOptions.TARGET_NAME)
        } catch (e: IllegalArgumentException) {
            null
        }
        // A missing name becomes the Preview canonical name, a dash and a random UUID, so
        // separately configured previews get distinct names.
        if (targetName == null) {
            options.u(TargetOptions.TARGET_NAME, "${Preview::class.java.canonicalName}-${UUID.randomUUID()}")
        }
        val mirrorMode = try {
            options.e(h0_2.x0)
        } catch (e: IllegalArgumentException) {
            -1
        }
        // Here -1 means unset, both when the lookup throws and when the stored value is -1; only
        // in that case is 2 stored for h0_2.x0.
        if ((mirrorMode as Int) == -1) {
            options.u(h0_2.x0, 2)
        }
    }

    /**
     * This method and writeByte need the delegate to be a Parcel; writeTextSize writes through
     * them.
     */
    fun writeFloat(value: Float) {
        (delegate as Parcel).writeFloat(value)
    }

    fun writeByte(value: Byte) {
        (delegate as Parcel).writeByte(value)
    }

    // Writes the unit type as a byte, followed by the value unless the type is unspecified.
    fun writeTextSize(textSize: Long) {

        var byte: Byte

        // Type 0 gives byte 0, types 1L shl 32 and 2L shl 32 give bytes 1 and 2, and any other
        // type also gives byte 0; a size of type 1L shl 32 therefore writes byte 1 and then its
        // float.
        when (UnitType.sameType(TextSize.typeOf(textSize), 0L)) {

            true -> {
                byte = 0
            }

            else -> {
                if (UnitType.sameType(TextSize.typeOf(textSize), (1L shl 32))) {
                    byte = 1
                } else if (UnitType.sameType(TextSize.typeOf(textSize), (2L shl 32))) {
                    byte = 2
                } else {
                    byte = 0
                }

            }
        }

        writeByte(byte)

        // The float is left out only for type 0, so an unrecognised type writes byte 0 followed by
        // a float.
        if (!UnitType.sameType(TextSize.typeOf(textSize), 0L)) {
            writeFloat(TextSize.sizeOf(textSize))
        }
    }

    /**
     * Stores a source for the category in the kind 18 map, replacing any earlier entry; for
     * example -30 gives TCF, both 0 and -20 give API, and an unknown code such as 5 gives UNSET.
     */
    fun setStatusFromCode(category: ConsentCategory, code: Int) {

        val status = when (code) {
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            -20 -> ConsentSource.API
            -30 -> ConsentSource.TCF
            else -> ConsentSource.UNSET
        }

        (delegate as EnumMap<ConsentCategory, ConsentSource>)[category] = status
    }

    fun setStatus(category: ConsentCategory, status: ConsentSource) {
        (delegate as EnumMap<ConsentCategory, ConsentSource>)[category] = status
    }

    /**
     * Returns the delegate itself, cast to T_2.
     */
    override fun j(): T_2 {
        return delegate as T_2
    }

    /**
     * Unlike l, which returns the options object itself, this passes it through s0_2.i and wraps
     * the result in t0_2.
     */
    override fun v(): S0_2 {
        return t0_2(s0_2.i(delegate as o0_2))
    }

    override fun l(): n0_2 {
        return delegate as o0_2
    }

    /**
     * Parses the kind 6 settings file as JSON; returns null when the file is missing or when
     * reading or parsing throws, and only the throwing case logs an error.
     */
    fun readCachedSettings(): JSONObject? {

        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }

        var fileInputStream: FileInputStream? = null

        val result: JSONObject? = try {

            val settingsCacheFile = (delegate as File)

            if (!settingsCacheFile.exists()) {

                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }

                null
            } else {
                fileInputStream = FileInputStream(settingsCacheFile)
                val settingsJsonString = IoUtils.streamToString(fileInputStream)
                JSONObject(settingsJsonString)
            }
        } catch (e: Exception) {

            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            null
        } finally {
            // Runs on every path; on the missing-file path the stream is still null when passed
            // here.
            IoUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.")
        }

        return result
    }

    /**
     * Chooses a log channel from level and flags, then a call by argument count; level 1 gives
     * debug, 2 the error family, 4 verbose, 5 the warning family, and any other level, including
     * 3, info.
     */
    fun logWithArgs(
        level: Int,
        message: String,
        arguments: List<Any?>,
        isConfirmed: Boolean,
        isDeveloper: Boolean
    ) {

        val component: ServiceComponent = (delegate as LoggingComponent)

        val measurementLogger = (component.service as MeasurementService).logger
        // The service logger must pass this check before any channel is taken from it.
        MeasurementService.checkInitialized(measurementLogger)

        val logger: LogChannel = when (level - 1) {
            0 -> {
                measurementLogger.debug
            }

            1 -> {
                // isConfirmed takes precedence; for example level 5 with isConfirmed false and
                // isDeveloper true picks the plain warning channel.
                if (isConfirmed) {
                    measurementLogger.errorMonitored
                } else if (!isDeveloper) {
                    measurementLogger.errorNotMonitored
                } else {
                    measurementLogger.error
                }
            }

            3 -> {
                measurementLogger.verbose
            }

            4 -> {
                if (isConfirmed) {
                    measurementLogger.warningMonitored
                } else if (!isDeveloper) {
                    measurementLogger.warningNotMonitored
                } else {
                    measurementLogger.warning
                }
            }

            else -> {
                measurementLogger.info
            }
        }

        // Only one to three arguments are forwarded; an empty list or four or more arguments log
        // the message alone, and logOne takes its argument before the message.
        when (arguments.size) {
            1 -> {
                logger.logOne(arguments[0], message)
            }

            2 -> {
                logger.logTwo(message, arguments[0], arguments[1])
            }

            3 -> {
                logger.logThree(message, arguments[0], arguments[1], arguments[2])
            }

            else -> {
                logger.log(message)
            }
        }
    }

    /**
     * Sends the stored payment request to the remote wallet service as a one-way binder
     * transaction, with an extras bundle flagged for auto-resolvable results and a callback that
     * completes taskSource.
     */
    override fun accept(t: Any?, u: Any?) {
        val taskSource = u as TaskSource
        val walletClient = t as WalletClient
        val paymentRequest = delegate as PaymentRequest
        val extras = walletClient.createExtras()
        extras.putBoolean("com.google.android.gms.wallet.EXTRA_USING_AUTO_RESOLVABLE_RESULT", true)
        val callback = PaymentDataCallback(2, taskSource)
        try {
            val service: RemoteProxy = walletClient.getService() as WalletService
            val parcel = Parcel.obtain()
            // Writes the interface token, the request, the extras and the callback binder, in that
            // order, before the transaction.
            parcel.writeInterfaceToken(service.descriptor)
            ParcelWriter.writeParcelable(parcel, paymentRequest)
            ParcelWriter.writeParcelable(parcel, extras)
            ParcelWriter.writeBinder(parcel, callback)
            service.transactOneway(parcel, 19)
        } catch (e: RemoteException) {
            // On RemoteException the task fails at once with an error built from Status.f, since
            // the callback will not be reached.
            Log.e("WalletClientImpl", "RemoteException getting payment data", e)
            val error = ApiErrors.fromStatus(Status.f)
            callback.taskSource.setException(error)
        }
    }

    /**
     * Answers only the "check" method, with the capability types of the currently active network;
     * any other method name is reported as not implemented.
     */
    override fun onMethodCall(methodCall: ChannelCall, result: CallResult) {
        if ("check" == methodCall.method) {
            val cm = (delegate as ConnectivityStatus).connectivityManager as ConnectivityManager
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            result.success(ConnectivityStatus.capabilityTypes(capabilities))
        } else {
            result.notImplemented()
        }
    }

    /**
     * The mapper runs on the calling thread, and its result is only then passed to
     * FutureUtils.immediate.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        return FutureUtils.immediate((delegate as Mapper).apply(input))
    }

    /**
     * Wraps the single value in a one-element array for the zipper and turns a null result into a
     * NullPointerException with the message given.
     */
    override fun applyValue(value: Any?): Any {
        return Objects.requireNonNull(
            ((delegate as ZipSingle).zipper as MapFunction).applyValue(arrayOf<Any?>(value)),
            "The zipper returned a null value"
        )
    }

    /**
     * Reads the config from the provider on every call and returns its workflow config; nothing is
     * cached here.
     */
    override fun get(): Any {
        return ((delegate as ValueProvider).get() as OnfidoConfig).workflowConfig as WorkflowConfig
    }

    /**
     * For kind 1 the opener is stopped and the state read under the session lock; only states with
     * ordinal 3, 5 or 6 are closed, and a CancellationException skips both the warning and the
     * close. Every other kind closes the delegate image.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            1 -> {
                val session = delegate as SessionController
                synchronized(session.lock) {
                    session.sessionOpener.stop()
                    val ordinal = session.state.ordinal
                    if ((ordinal == 3 || ordinal == 5 || ordinal == 6) && throwable !is CancellationException) {
                        CameraLog.warn(
                            "CaptureSession",
                            "Opening session with fail " + session.state,
                            throwable
                        )
                        session.finishClose()
                    }
                }
            }

            else -> {
                (delegate as ImageProxy).close()
            }
        }
    }

    override fun onSuccess(result: Any?) {
        // Nothing to do on success.
    }

    /**
     * These four need the kind 16 content builder; build may follow any mix of setters, and its
     * content is wrapped in a TaggedWrapper inside ContentPayload.
     */
    override fun setExtras(bundle: Bundle) {
        ContentInfoApi.applyExtras(delegate as ContentInfo.Builder, bundle)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.applyFlags(delegate as ContentInfo.Builder, flags)
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentInfoApi.applyLinkUri(delegate as ContentInfo.Builder, linkUri)
    }

    override fun build(): ContentPayload {
        return ContentPayload(TaggedWrapper((delegate as ContentInfo.Builder).build()))
    }

    /**
     * Kind 23 forwards one-off UI events to the fragment; every other kind pushes the value into
     * the BehaviorSubject as the new state.
     */
    override fun accept(value: Any?) {
        when (kind) {
            23 -> {
                val event = value as OneOffUiEvent
                (delegate as WorkflowFragment).handleOneOffUIEvent(event)
            }

            else -> {
                val state = value as WorkflowState?
                (delegate as BehaviorSubject<Any?>).onNext(state)
            }
        }
    }

    /**
     * Adds each file to the collector's set, where a repeated file is kept once, and clears
     * allSucceeded on a file that is not alive; a later alive file never sets it back to true.
     */
    override fun writeTo(sink: FileTask, key: File, alive: Boolean) {
        val collector = delegate as FileCollector
        (collector.files as HashSet<File>).add(key)
        if (!alive) {
            (collector.allSucceeded as AtomicBoolean).set(false)
        }
    }

    override fun onFailure(call: HttpCall, t: Throwable) {
        (delegate as CallFuture<Any?>).completeExceptionally(t)
    }

    /**
     * Completes the future with the body only when the raw response reports success; otherwise it
     * completes exceptionally with an HttpException built from the response.
     */
    override fun onResponse(call: HttpCall, response: HttpResult) {
        val future: CompletableFuture<Any?> = delegate as CallFuture<Any?>
        if (response.raw.isSuccessful) {
            future.complete(response.body)
        } else {
            future.completeExceptionally(HttpException(response))
        }
    }

    override fun getSource(): ConnectionPlanner {
        return delegate as ConnectionPlanner
    }

    /**
     * Keeps trying plans until one succeeds, the call is canceled or no routes remain. A plan that
     * is not ready tries TCP first, and TLS and later steps only when TCP gave neither a follow-up
     * plan nor a failure.
     */
    override fun readNextSource(): LiveConnection {
        var firstError: IOException? = null
        while (!(delegate as ConnectionPlanner).call.canceled) {
            try {
                val plan = (delegate as ConnectionPlanner).plan()
                if (!plan.isReady()) {
                    var response: ConnectResult = plan.connectTcp()
                    if (response.nextPlan == null && response.failure == null) {
                        response = plan.connectTlsEtc()
                    }

                    val nextPlan = response.nextPlan
                    val failure = response.failure
                    if (failure != null) {
                        throw failure
                    }

                    // A follow-up plan goes to the front of deferredPlans, so the next loop turn
                    // tries it before anything else.
                    if (nextPlan != null) {
                        (delegate as ConnectionPlanner).deferredPlans.addFirst(nextPlan)
                        continue
                    }
                }

                return plan.handleSuccess()
            } catch (e: IOException) {
                // The first IOException is kept and later ones are attached to it as suppressed,
                // so the error finally thrown carries every failed attempt.
                if (firstError == null) {
                    firstError = e
                } else {
                    firstError.addSuppressed(e)
                }
                // Rethrows only once hasNext(null) reports nothing left to try; otherwise the loop
                // continues with the next plan.
                if (!(delegate as ConnectionPlanner).hasNext(null)) {
                    throw firstError
                }
            }
        }
        // Reached only when the loop sees the call canceled, including before any attempt.
        throw IOException("Canceled")
    }

    override fun toString(): String {
        return when (kind) {
            // Produces "1" followed by one code per category in declaration order, with missing
            // entries counted as UNSET; a map with no entries gives "1" plus the UNSET code once
            // per category.
            18 -> {
                val builder = StringBuilder("1")
                for (category in ConsentCategory.values()) {
                    val source = (delegate as EnumMap<ConsentCategory, ConsentSource>)[category] ?: ConsentSource.UNSET
                    builder.append(source.code())
                }
                builder.toString()
            }

            else -> super.toString()
        }
    }

    companion object {
        /**
         * Volatile, so a value written on one thread is seen by readers on other threads.
         */
        @JvmField
        @Volatile
        var instance: DelegatingCallback? = null

        /**
         * Returns a new map on each call, so callers can add keys without changing other results;
         * every value is a fixed string wrapped by JsonFactory.primitive, file_size included.
         */
        @JvmStatic
        fun defaultDocumentFields(): HashMap<String, Any> {
            return hashMapOf<String, Any>().apply {
                put("id", JsonFactory.primitive("ANY_ID"))
                put("created_at", JsonFactory.primitive("2022-01-20T17:43:32+0000"))
                put("file_name", JsonFactory.primitive("file_name.mp4"))
                put("file_type", JsonFactory.primitive("file_type"))
                put("href", JsonFactory.primitive("href"))
                put("download_href", JsonFactory.primitive("download_href"))
                put("file_size", JsonFactory.primitive("1024"))
            }
        }

        /**
         * Adds applicant_id, type and side to the defaults; a null side is written as the id of
         * FRONT.
         */
        @JvmStatic
        fun buildDocumentFields(type: DocType, side: InternalDocSide?): HashMap<String, Any> {
            return defaultDocumentFields().apply {
                put("applicant_id", JsonFactory.primitive("applicant_id"))
                put("type", JsonFactory.primitive(type.id))
                put("side", JsonFactory.primitive((side ?: InternalDocSide.FRONT).id))
            }
        }
    }
}
