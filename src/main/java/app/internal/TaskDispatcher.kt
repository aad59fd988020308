/*
 * Packs many unrelated roles into one class. Each constructor fixes an integer kind and fills up
 * to two untyped state slots, primary and secondary. The interface methods and helpers then cast
 * those slots to the types one kind expects, and several switch on kind to choose a branch.
 * Callers must pair a constructor with the methods written for that kind, since a mismatched slot
 * fails at the cast. Some methods mutate the slots between calls: the backend map is filled
 * lazily, setKey stores the key size, and the matrix helpers overwrite shared scratch arrays.
 */
package app.internal

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.SurfaceTexture
import android.os.BaseBundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.view.x_2
import androidx.recyclerview.widget.D0_2
import androidx.recyclerview.widget.E0_2
import androidx.work.impl.WorkDatabase_Impl

import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.JsonCodec

import base.CameraAccessFailure
import base.SurfaceRequestResult
import base.TextJoiner

import binding.BindTask

import checks.Checks

import clientinfo.ClientInfoComposite
import clientinfo.ClientScope
import clientinfo.PlatformClientInfo

import collect.CollectionFactory

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.common.api.Status
import com.onfido.android.sdk.capture.internal.navigation.Screen

import common.DbQueries
import common.TargetNames
import common.TaskResults

import components.ContextComponent

import consumers.ValueConsumer

import core.CameraLog
import core.DualNodeHolder
import core.FatalErrors

import crash.StackTraceFilter

import crypto.KeyParameters
import crypto.KeyVariant

import deferred.DeferredProvider

import devicequirks.DeviceQuirkRegistry

import disposables.DisposableRefs

import errors.ReviewErrors

import execution.WorkExecutor

import extras.PrimaryStage

import fallbacks.SecondaryStage

import flow.ToolbarModel
import flow.WorkflowStepDispatcher

import fontcallbacks.TypefaceListener

import fonts.CallbackExecutor
import fonts.FailureNotifier
import fonts.FontLoadResult

import functional.Mapper

import futures.ResultCallback

import graphics.FloatMatrix
import graphics.MatrixConversions

import hardware.CameraManagerWrapper

import inject.InstanceProvider

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import kotlin.reflect.KClass
import kotlin.reflect.KType

import kotlinx.serialization.KSerializer

import logging.TaggedLogger

import matrix.MatrixMath
import matrix.ViewTransformer

import modules.CachedValueSource
import modules.ComponentFactory
import modules.ContextModule
import modules.Settings
import modules.ValueSource

import navigation.CaptureScreen
import navigation.ExitCallback
import navigation.NoExitScreen

import network.ApiCall
import network.ExecutorApiCall
import network.ResponseCallAdapter

import operators.PeekOperator

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pipeline.ContextStage
import pipeline.Pipeline
import pipeline.Stage

import platform.IconBrightness
import platform.OverlayMode

import preview.TextureCallbacks

import processing.DualNodeOutputHandler
import processing.NodeOutputHandler
import processing.ProcessedSurface
import processing.ProcessingEdge

import provision.DependencyFactory
import provision.DependencyProvider

import reactive.ResultObserver

import review.RequestReviewCallback
import review.ReviewClient
import review.ReviewFailure

import runnables.TypefaceTask

import serialization.CacheEntry
import serialization.SerializerCache
import serialization.TypeKey

import settings.CameraSettings

import shared.CameraEntry
import shared.MappingFunction

import stages.BasicStage

import streams.EmptyStream

import style.SystemBarAppearance

import support.ClientInfoFactory
import support.ClientInfoProvider
import support.SurfaceNodeHolder
import support.ViewPool

import tasks.DelegateCallback
import tasks.PendingTask
import tasks.TaskSource

import telemetry.TelemetryClients
import telemetry.TelemetryOptions

import threads.ThreadHandlers

import toolbar.ToolbarState

import trace.FallbackTraceFilter

import work.MergerCreator
import work.WorkConfiguration
import work.WorkerCreator

import workflow.LocalStep
import workflow.WorkflowStep
import workflow.WorkflowTaskStep

/**
 * Shared implementation whose behaviour is selected by [kind]; [primary] and [secondary]
 * hold the state each kind needs.
 */
class TaskDispatcher :
    ResultObserver,
    ComponentFactory,
    StackTraceFilter,
    SerializerCache,
    ViewTransformer,
    ResponseCallAdapter,
    ResultCallback,
    Mapper,
    InstanceProvider,
    DependencyFactory {

    /**
     * Set once by each constructor and read by the when blocks in apply, get, onSubscribe,
     * onError, onSuccess and onFailure to pick a branch. Methods without a when assume the layout
     * of the kind they were written for.
     */
    @JvmField
    val kind: Int

    /**
     * Main state for the kind: for example the Context, the filter array, the review client, the
     * camera map or the key size. It is null when a constructor leaves it unset.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Companion state for the kind. For kind 19 it stays null until getBackendFactory caches the
     * backend map in it.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Kind 5 is the layout create() reads: a module supplying the Context and a cached source
     * supplying Settings. The BasicStage argument is not stored.
     */
    constructor(contextModule: ContextModule, valueSource: CachedValueSource, unusedStage: BasicStage) {
        kind = 5
        primary = contextModule
        secondary = valueSource
    }

    /**
     * Generic layout in which the caller supplies both slots and the kind directly.
     */
    constructor(primary: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Same as the previous constructor but takes secondary first. The Boolean only gives this
     * overload a distinct signature and is never read.
     */
    constructor(secondary: Any?, primary: Any?, unused: Boolean, kind: Int) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 7 holds the review client in primary, which requestReviewFlow reads. A Handler bound to
     * the main looper is kept in secondary.
     */
    constructor(client: ReviewClient) {
        kind = 7
        secondary = Handler(Looper.getMainLooper())
        primary = client
    }

    /**
     * Kind 15 stores only the pool; primary stays null.
     */
    constructor(viewPool: ViewPool) {
        kind = 15
        secondary = viewPool
    }

    /**
     * One Context constructor serves three layouts, chosen by the kind argument.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            8 -> {
                // The counter starts at -1 beside a telemetry client created with fixed options.
                secondary = AtomicLong(-1L)
                primary = TelemetryClients.create(context, TelemetryOptions("mlkit:vision"))
            }
            // Leaving secondary null is what tells getBackendFactory that the metadata has not
            // been read yet.
            19 -> {
                secondary = null
                primary = context
            }
            else -> {
                // Every other kind gets a fresh Pipeline seeded with the APK path from
                // applicationInfo.sourceDir. createPipeline later reuses this Pipeline as the
                // installer.
                primary = context
                val pipeline = Pipeline(0)
                secondary = pipeline
                pipeline.addPath(context.applicationInfo.sourceDir)
            }
        }
    }

    /**
     * Kind 6 keeps the ordered filters for filterStackTrace. A FallbackTraceFilter is the last
     * resort when the filters leave the trace too long.
     */
    constructor(filters: Array<StackTraceFilter>) {
        kind = 6
        primary = filters
        secondary = FallbackTraceFilter(6)
    }

    /**
     * Kind 0 keeps the database that getTagsForWorkSpec queries.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = EntityAdapter(database, 6)
        SqlStatement(database, 19)
    }

    constructor(version: String) {
        kind = 4
        // The registry lookup can yield null when the quirk is not registered, so primary may be
        // null for kind 4.
        primary = DeviceQuirkRegistry.quirks.get(ExtraSupportedOutputSizeQuirk::class.java) as ExtraSupportedOutputSizeQuirk?
        secondary = TaggedLogger(version, false)
    }

    @Throws(CameraAccessFailure::class)
    constructor(context: Context, manager: Any?, cameraIds: LinkedHashSet<String>) {
        // Kind 1 builds one CameraEntry per requested id. Creation failures surface as
        // CameraAccessFailure from this constructor.
        kind = 1
        val settings = CameraSettings(1)
        primary = HashMap<String, Any>()
        secondary = settings
        // A CameraManagerWrapper passed in is reused. Any other value, including null, is replaced
        // by a wrapper created for the context on the main-thread handler.
        val cameraManager = if (manager is CameraManagerWrapper) {
            manager
        } else {
            CameraManagerWrapper.from(context, ThreadHandlers.main())
        }
        // Every entry shares the same CameraSettings instance held in secondary. The id set cannot
        // hold duplicates, but the HashMap does not keep its iteration order.
        for (cameraId in cameraIds) {
            @Suppress("UNCHECKED_CAST")
            val map = primary as HashMap<String, Any>
            map[cameraId] = CameraEntry(context, cameraId, cameraManager, secondary as CameraSettings)
        }
    }

    /**
     * Kind 27 pairs the helper with one reusable D0_2 whose field a starts at 0. findChildView and
     * canScrollToView overwrite its fields on every check.
     */
    constructor(adapterHelper: E0_2) {
        kind = 27
        primary = adapterHelper
        val boundFlags = D0_2()
        boundFlags.a = 0
        secondary = boundFlags
    }

    /**
     * Kind 12 backs getSerializer: the function builds serializers, and the concurrent map caches
     * them per class.
     */
    constructor(builderAction: Function2<*, *, *>) {
        kind = 12
        primary = builderAction
        secondary = ConcurrentHashMap<Any, Any>()
    }

    /**
     * Only kind 23 gets two empty LinkedHashMaps; for any other kind both slots stay null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            23 -> {
                primary = LinkedHashMap<Any, Any>()
                secondary = LinkedHashMap<Any, Any>()
            }
        }
    }

    /**
     * Registers this object as the handler of a method channel with the JSON codec. Kind 29 uses
     * the text-input channel name and every other kind the platform channel name, each with its
     * own DelegateCallback variant.
     */
    constructor(router: EngineMessenger, kind: Int) {
        this.kind = kind
        when (kind) {
            29 -> {
                val handler = DelegateCallback(this, 22)
                val channel = CallChannel(router, "flutter/textinput", JsonCodec.instance, null)
                primary = channel
                channel.setHandler(handler)
            }
            else -> {
                val handler = DelegateCallback(this, 19)
                val channel = CallChannel(router, "flutter/platform", JsonCodec.instance, null)
                primary = channel
                channel.setHandler(handler)
            }
        }
    }

    /**
     * Kind 13 keeps a caller-supplied matrix array as scratch space and a two-element array for
     * window coordinates, both reused by computeViewMatrix.
     */
    constructor(matrixValues: FloatArray) {
        kind = 13
        primary = matrixValues
        secondary = IntArray(2)
    }

    /**
     * Kind 20 turns a back stack into a ToolbarState. Every other kind treats the value as an
     * Observable and flat-maps it through the stored workflow step.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            20 -> {
                val backStack = value as List<*>
                val model = secondary as ToolbarModel
                // An empty back stack fires the exit callback, but the method still continues and
                // returns a state.
                if (backStack.isEmpty()) (primary as ExitCallback).invoke()
                val currentScreenStack = ToolbarModel.resolveScreens(model, backStack)
                // When the resolved stack is empty, lastOrNull gives null and the all-false state
                // is returned.
                val currentScreen = currentScreenStack.lastOrNull() as Screen?
                return if (currentScreen != null) {
                    // Exit is offered only when the configuration enables the flow exit and the
                    // current screen is not the single NoExitScreen instance.
                    val isMultipageExitPossible = model.config.isStudioUserFlowExitEnabled() &&
                        !(CollectionFactory.of(NoExitScreen.instance) as Iterable<*>).contains(currentScreen)
                    // The first flag is true only for stacks deeper than one screen: a size of 2
                    // gives true and a size of 1 gives false.
                    ToolbarState(
                        currentScreenStack.size > 1,
                        isMultipageExitPossible,
                        currentScreen is CaptureScreen,
                    )
                } else {
                    ToolbarState(false, false, false)
                }
            }
            else -> {
                // The step type decides the mapping: LocalStep goes through the dispatcher,
                // WorkflowTaskStep through the dispatcher's task handler, and any other step
                // yields EmptyStream.
                val observable = value as Observable<*>
                val dispatcher = secondary as WorkflowStepDispatcher
                return when (val step = primary as WorkflowStep) {
                    is LocalStep -> {
                        observable.flatMap(MappingFunction(dispatcher, step, 15))
                    }

                    is WorkflowTaskStep -> {
                        val taskHandler = dispatcher.taskHandler
                        observable.flatMap(MappingFunction(taskHandler, step, 16))
                    }

                    else -> EmptyStream.instance
                }
            }
        }
    }

    override fun adapt(call: ApiCall): Any {
        // Without an executor in secondary the call is returned unwrapped. Otherwise it is wrapped
        // so that its callbacks are handed to that executor.
        val callbackExecutor = secondary as Executor? ?: return call
        return ExecutorApiCall(callbackExecutor, call)
    }

    /**
     * Reads Settings from the value source on every call and creates a new WorkExecutor each time,
     * so each component gets its own executor.
     */
    override fun create(): Any {
        val context = (primary as ContextModule).context
        val settings = (secondary as ValueSource).get() as Settings
        val executor = WorkExecutor(5)
        return ContextComponent(context, settings, executor)
    }

    override fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of 1024 frames or fewer are returned untouched. A 1500-frame trace, for example,
        // goes through the filters in array order, and the loop stops as soon as a result is at
        // most 1024 frames.
        if (stackTrace.size <= 1024) return stackTrace
        @Suppress("UNCHECKED_CAST")
        val filters = primary as Array<StackTraceFilter>
        var result = stackTrace
        for (i in filters.indices) {
            val filter = filters[i]
            if (result.size <= 1024) break
            result = filter.filterStackTrace(stackTrace)
        }

        // If every filter still leaves more than 1024 frames, the FallbackTraceFilter gets the
        // last result.
        return if (result.size > 1024) (secondary as FallbackTraceFilter).filterStackTrace(result) else result
    }

    /** Reads the backend class names from the [TransportBackendDiscovery] metadata on first use. */
    fun getBackendFactory(name: String): CctBackendFactory? {
        // The map is built once and cached in secondary. Even an empty map from a failed lookup is
        // cached, so PackageManager is never queried again for this instance.
        if (secondary == null) {
            val context = primary as Context
            var bundle: BaseBundle?
            try {
                val packageManager: PackageManager? = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA,
                    )
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val backends: Map<*, *>
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backends = Collections.EMPTY_MAP
            } else {
                val map = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Only String values under keys starting with "backend:" count. A value is a
                    // comma-separated list of backend names, and each name maps to the key text
                    // after the 8-character prefix. For example, "backend:a.b.Factory" with the
                    // value "x, y" gives x→a.b.Factory and y→a.b.Factory.
                    if (value is String && key.startsWith("backend:")) {
                        val parts = value.split(",")
                        for (part in parts) {
                            // Trimming drops every character at or below a space. Empty pieces
                            // such as those from "x,,y" are skipped.
                            val trimmed = part.trim { it <= ' ' }
                            if (trimmed.isNotEmpty()) {
                                // If two keys list the same name, whichever key the bundle yields
                                // later wins.
                                map[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                backends = map
            }
            secondary = backends
        }
        // A name with no registered class returns null without any reflection.
        val className = (secondary as Map<*, *>)[name] as String? ?: return null
        try {
            // The class is loaded by name and created through its no-argument constructor. A class
            // that is not a CctBackendFactory throws ClassCastException from asSubclass, which
            // none of the catches below handle.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        // Each caught reflective failure is logged with its exception, and the caller gets null.
        return null
    }

    override fun get(): Any {
        when (kind) {
            24 -> {
                val clientInfoFactory = ClientInfoFactory(9)
                val clientInfoProvider = ClientInfoProvider(9)
                // For kind 24 the primary provider is resolved now and must yield
                // PlatformClientInfo. The secondary provider is passed on unresolved.
                val initialized = (primary as DeferredProvider).get()
                val commonInitializer = secondary as DeferredProvider
                val samsungInitializer = initialized as PlatformClientInfo
                val all = ClientScope.all
                return ClientInfoComposite(
                    clientInfoFactory,
                    clientInfoProvider,
                    all,
                    samsungInitializer,
                    commonInitializer,
                )
            }
            else -> {
                // Every other kind resolves both providers on each call and builds a new
                // WorkConfiguration from the worker and merger creators.
                val workerFactory = (primary as DependencyProvider).get() as WorkerCreator
                val inputMergerFactory = (secondary as DependencyProvider).get() as MergerCreator
                return WorkConfiguration(workerFactory, inputMergerFactory)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        when (kind) {
            @Suppress("UNCHECKED_CAST")
            3 -> DisposableRefs.set(primary as AtomicReference<Disposable>, d)
            else -> (primary as ResultObserver).onSubscribe(d)
        }
    }

    override fun onError(error: Throwable) {
        when (kind) {
            // Kind 3 reports results to the observer in secondary, while its primary holds only
            // the disposable reference.
            3 -> (secondary as ResultObserver).onError(error)
            else -> (primary as ResultObserver).onError(error)
        }
    }

    override fun onSuccess(t: Any?) {
        when (kind) {
            3 -> (secondary as ResultObserver).onSuccess(t)
            // The peek consumer runs before the value is forwarded. If it throws,
            // FatalErrors.throwIfFatal gets the throwable first, any other error goes to onError,
            // and onSuccess is skipped.
            10 -> {
                val observer = primary as ResultObserver
                try {
                    ((secondary as PeekOperator).consumer as ValueConsumer).accept(t)
                } catch (throwable: Throwable) {
                    FatalErrors.throwIfFatal(throwable)
                    observer.onError(throwable)
                    return
                }
                observer.onSuccess(t)
            }
            17 -> {
                // Kinds 17 and 18 pass the processed surface to the output handler of their node
                // holder, which is the single-node or the dual-node variant.
                val newRequestAndCallback = t as ProcessedSurface
                ((secondary as SurfaceNodeHolder).output as NodeOutputHandler).handle(newRequestAndCallback)
            }
            18 -> {
                val newRequestAndCallback = t as ProcessedSurface
                ((secondary as DualNodeHolder).output as DualNodeOutputHandler).handle(newRequestAndCallback)
            }
            else -> {
                val result = t as SurfaceRequestResult
                // The check fails for result code 3, the case its message describes. After that,
                // the texture in primary is released and the owner's j is cleared if set.
                Checks.checkState(
                    "Unexpected result from SurfaceRequest. Surface was provided twice.",
                    result.code != 3,
                )
                CameraLog.debug("TextureViewImpl", "SurfaceTexture about to manually be destroyed")
                val surfaceTexture = primary as SurfaceTexture
                surfaceTexture.release()
                val implementation = (secondary as TextureCallbacks).owner as x_2
                if (implementation.j != null) {
                    implementation.j = null
                }
            }
        }
    }

    /**
     * Kinds 17 and 18 only log failures. Every other kind rethrows the failure as an
     * IllegalStateException with the original as its cause.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            17 -> {
                val target = (primary as ProcessingEdge).target
                // Target 2 with a CancellationException is logged at debug level only. Any other
                // target or exception is logged as a warning that names the target.
                if (target == 2 && throwable is CancellationException) {
                    CameraLog.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    CameraLog.warn(
                        "SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " +
                                TargetNames.describe(target),
                        throwable,
                    )
                }
            }
            18 -> {
                val target = (primary as ProcessingEdge).target
                if (target == 2 && throwable is CancellationException) {
                    CameraLog.debug(
                        "DualSurfaceProcessorNode",
                        "Downstream VideoCapture failed to provide Surface.",
                    )
                } else {
                    CameraLog.warn(
                        "DualSurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " +
                                TargetNames.describe(target), throwable)
                }
            }
            else -> throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", throwable)
        }
    }

    /**
     * Returns the distinct tags for a work spec id, with a null column value kept as a null entry.
     * The list capacity is preset to the cursor's row count.
     */
    fun getTagsForWorkSpec(id: String?): ArrayList<String?> {
        val database = primary as WorkDatabase_Impl
        val sql = "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?"
        val statement = androidx.room.v_2.a(1, sql)
        // A null id and a non-null id take separate binding calls on the statement.
        if (id == null) {
            statement.h0(1)
        } else {
            statement.O(1, id)
        }
        // The query runs only after the database's suspending-transaction assertion has passed.
        database.assertNotSuspendingTransaction()
        val cursor = DbQueries.query(database, statement)
        try {
            val result = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return result
        } finally {
            cursor.close()
            statement.i()
        }
    }

    /**
     * Two-level cache: the class maps to a CacheEntry, and inside it the list of TypeKey-wrapped
     * type arguments maps to a Result. Factory exceptions are stored as Result.failure, so a
     * failing class and type list is not retried.
     */
    override fun getSerializer(kClass: KClass<*>, types: ArrayList<KType>): Result<KSerializer<*>?> {
        @Suppress("UNCHECKED_CAST")
        val cache = secondary as ConcurrentHashMap<Class<*>, CacheEntry>
        val classId = kClass.java
        // putIfAbsent makes racing threads share whichever entry was inserted first. The losing
        // new entry is discarded.
        val entry = cache.get(classId) ?: (CacheEntry().let { newValue ->
            cache.putIfAbsent(classId, newValue) ?: newValue
        })

        val typeKeys = types.map(::TypeKey)
        @Suppress("UNCHECKED_CAST")
        val serializers = entry.serializers as ConcurrentHashMap<Any, Any>
        var result = serializers.get(typeKeys)
        if (result == null) {
            val creationResult: Result<KSerializer<*>?> = try {
                @Suppress("UNCHECKED_CAST")
                Result.success(
                    (primary as Function2<KClass<*>, List<KType>, Any?>).invoke(kClass, types) as KSerializer<*>?,
                )
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // If two threads build the same serializer at once, both get the Result that reached
            // the map first.
            result = serializers.putIfAbsent(typeKeys, creationResult) ?: creationResult
        }
        @Suppress("UNCHECKED_CAST")
        return result as Result<KSerializer<*>?>
    }

    /**
     * Returns primary unchecked, so it must hold a Type for this call to succeed.
     */
    override fun responseType(): Type {
        return primary as Type
    }

    /**
     * Logs the client's package name, then either fails fast or posts the request to the
     * connection's handler. The returned task completes later through RequestReviewCallback.
     */
    fun requestReviewFlow(): PendingTask {
        val args = arrayOfNulls<Any>(1)
        val client = primary as ReviewClient
        args[0] = client.packageName
        val logger = ReviewClient.logger
        logger.info("requestInAppReview (%s)", *args)
        val connection = client.connection
        // Without a connection no work is posted. A task already failed with a Status coded -1 is
        // returned, and the error is logged only when the error log level is enabled.
        if (connection == null) {
            val noArgs = arrayOfNulls<Any>(0)
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e(
                    "PlayCore",
                    TaggedLogger.format(
                        logger.tag,
                        "Play Store app is either not installed or not the official version",
                        *noArgs,
                    ),
                )
            }
            val locale = Locale.getDefault()
            val errorCode = -1
            val errorNames = ReviewErrors.names
            val nestedErrorCode = -1
            // The name part stays empty unless the error-name table has an entry for -1.
            val errorName = if (!errorNames.containsKey(nestedErrorCode)) "" else {
                TextJoiner.concat(
                    errorNames.get(nestedErrorCode) as String,
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#",
                    ReviewErrors.anchors.get(nestedErrorCode) as String,
                    ")",
                )
            }
            val reviewErrorMessage = String.format(locale, "Review Error(%d): %s", errorCode, errorName)
            val status = Status(-1, reviewErrorMessage, null, null)
            return TaskResults.forError(ReviewFailure(status))
        }

        val taskCompletionSource = TaskSource()
        val callback = RequestReviewCallback(client, taskCompletionSource, taskCompletionSource)
        // The same TaskSource is passed in both result slots of the callback and the bind task.
        // The task comes back before the posted work runs.
        val bindTask = BindTask(connection, taskCompletionSource, taskCompletionSource, callback)
        connection.handler().post(bindTask)
        return taskCompletionSource.task
    }

    /**
     * Result 0 posts the typeface to the listener. Any other code posts a FailureNotifier carrying
     * that code. Both run on the stored executor, not on the caller's thread.
     */
    fun handleTypefaceResult(loadResult: FontLoadResult) {
        val executor = secondary as CallbackExecutor
        val callback = primary as TypefaceListener
        val resultCode = loadResult.result
        if (resultCode == 0) {
            executor.execute(TypefaceTask(callback, loadResult.typeface, 5))
            return
        }
        executor.execute(FailureNotifier(resultCode, 0, callback))
    }

    @Throws(GeneralSecurityException::class)
    fun createKeyParams(): KeyParameters {
        val keySize = primary as Int?
            ?: throw GeneralSecurityException("Key size is not set")
        val variant = secondary as KeyVariant?
            ?: throw GeneralSecurityException("Variant is not set")
        return KeyParameters(keySize, variant)
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKey(keySize: Int) {
        // Only 16 or 32 is accepted. A size such as 24 throws and leaves the previous key size in
        // primary.
        if (keySize != 16 && keySize != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                    keySize,
                ),
            )
        }
        primary = keySize
    }

    override fun transformPoints(view: View, dst: FloatArray) {
        // dst is reset first because computeViewMatrix only multiplies into it.
        FloatMatrix.setIdentity(dst)
        computeViewMatrix(view, dst)
    }

    /**
     * Recurses to the outermost View parent first, so ancestor transforms land in dst before the
     * child's. The root uses its window location, and each lower level undoes its scroll and then
     * adds its left and top. For example, a root at window (0,50) with a child at left 10, top 20,
     * no scroll and identity matrices gives a translation of (10,70).
     */
    fun computeViewMatrix(view: View, dst: FloatArray) {
        // The single scratch array is overwritten at each step of every recursion level, which
        // works because each use resets it to identity right before use.
        val tmp = primary as FloatArray
        val parent = view.parent
        if (parent is View) {
            computeViewMatrix(parent, dst)

            FloatMatrix.setIdentity(tmp)
            FloatMatrix.translate(tmp, -view.scrollX.toFloat(), -view.scrollY.toFloat())
            MatrixMath.multiply(dst, tmp)

            FloatMatrix.setIdentity(tmp)
            FloatMatrix.translate(tmp, view.left.toFloat(), view.top.toFloat())
            MatrixMath.multiply(dst, tmp)
        } else {
            val viewLocation = secondary as IntArray
            view.getLocationInWindow(viewLocation)
            FloatMatrix.setIdentity(tmp)
            FloatMatrix.translate(tmp, -view.scrollX.toFloat(), -view.scrollY.toFloat())
            MatrixMath.multiply(dst, tmp)

            FloatMatrix.setIdentity(tmp)
            FloatMatrix.translate(tmp, viewLocation[0].toFloat(), viewLocation[1].toFloat())
            MatrixMath.multiply(dst, tmp)
        }

        // Apply the view's own transformation, if it has one.
        val matrix = view.getMatrix()
        // An identity matrix is skipped, so plain views cost no extra multiply.
        if (!matrix.isIdentity()) {
            MatrixConversions.copyToArray(matrix, tmp)
            MatrixMath.multiply(dst, tmp)
        }
    }

    /**
     * Builds a new Pipeline on each call from six stages in a fixed order. The two context stages
     * share the context and the installer pipeline stored at construction.
     */
    fun createPipeline(): Pipeline {
        val stopAfter = BasicStage(1)
        val context = primary as Context
        val installer = secondary as Pipeline
        val installStages = arrayOf<Stage>(
            stopAfter,
            ContextStage(context, installer),
            PrimaryStage(1),
            SecondaryStage(1),
            BasicStage(1),
            ContextPipelineStage(context, installer, 2),
        )
        return Pipeline(installStages, 1)
    }

    companion object {

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseOverlayModes(dispatcher: TaskDispatcher?, array: JSONArray): ArrayList<OverlayMode> {
            val overlaysMode: ArrayList<OverlayMode> = ArrayList<OverlayMode>()
            for (i in 0 until array.length()) {
                when (OverlayMode.fromValue(array.getString(i)).ordinal) {
                    0 -> overlaysMode.add(OverlayMode.TOP_OVERLAYS)
                    1 -> overlaysMode.add(OverlayMode.BOTTOM_OVERLAYS)
                }
            }
            return overlaysMode
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseSystemBarStyle(dispatcher: TaskDispatcher?, json: JSONObject): SystemBarAppearance {
            val statusBarColor = if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness = if (!json.isNull("statusBarIconBrightness")) { IconBrightness.fromValue(
                json.getString("statusBarIconBrightness"))
            } else null
            val systemStatusBarContrastEnforced = if (!json.isNull("systemStatusBarContrastEnforced")) json.getBoolean("systemStatusBarContrastEnforced") else null
            val systemNavigationBarColor = if (!json.isNull("systemNavigationBarColor")) json.getInt("systemNavigationBarColor") else null
            val systemNavigationBarIconBrightness = if (!json.isNull("systemNavigationBarIconBrightness")) { IconBrightness.fromValue(
                json.getString("systemNavigationBarIconBrightness"))
            } else null
            val systemNavigationBarDividerColor = if (!json.isNull("systemNavigationBarDividerColor")) json.getInt("systemNavigationBarDividerColor") else null
            val systemNavigationBarContrastEnforced = if (!json.isNull("systemNavigationBarContrastEnforced")) json.getBoolean("systemNavigationBarContrastEnforced") else null
            return SystemBarAppearance(
                statusBarColor,
                statusBarIconBrightness,
                systemStatusBarContrastEnforced,
                systemNavigationBarColor,
                systemNavigationBarIconBrightness,
                systemNavigationBarDividerColor,
                systemNavigationBarContrastEnforced,
                3,
            )
        }

        @JvmStatic
        fun toTextEditingMap(text: String, selectionBase: Int, selectionExtent: Int, composingBase: Int, composingExtent: Int): HashMap<String, Any> {
            val map = HashMap<String, Any>()
            map["text"] = text
            map["selectionBase"] = selectionBase
            map["selectionExtent"] = selectionExtent
            map["composingBase"] = composingBase
            map["composingExtent"] = composingExtent
            return map
        }
    }

    /**
     * Walks positions from startPosition toward endPosition, excluding endPosition, one step at a
     * time in that direction: 0 to 3 visits 0, 1 and 2, and equal bounds visit nothing and return
     * null. A zero mask skips its test.
     */
    fun findChildView(startPosition: Int, endPosition: Int, statesToLookFor: Int, statesNotToLookFor: Int): View? {
        val boundFlags = secondary as D0_2
        val adapterHelper = primary as E0_2
        val boundsFlag: Int = adapterHelper.b()
        val limitsFlag: Int = adapterHelper.k()
        val next = if (endPosition > startPosition) 1 else -1
        var invalidMatch: View? = null
        var i = startPosition
        while (i != endPosition) {
            val view = adapterHelper.l(i)
            val viewLimit = adapterHelper.a(view)
            val viewBound = adapterHelper.n(view)
            // The shared D0_2 is refilled for each view before a() is evaluated, so its old values
            // never carry over.
            boundFlags.b = boundsFlag
            boundFlags.c = limitsFlag
            boundFlags.d = viewLimit
            boundFlags.e = viewBound
            if (statesToLookFor != 0) {
                boundFlags.a = statesToLookFor
                if (boundFlags.a()) {
                    // The first view passing the statesToLookFor test is returned at once.
                    return view
                }
            }
            if (statesNotToLookFor != 0) {
                boundFlags.a = statesNotToLookFor
                if (boundFlags.a()) {
                    // Views passing only the other test are remembered, and the last one seen is
                    // returned if the walk ends without a primary match.
                    invalidMatch = view
                }
            }
            i += next
        }
        return invalidMatch
    }

    /**
     * Runs the same four-field setup as findChildView for a single view, with a fixed mask of
     * 24579, and returns a() directly.
     */
    fun canScrollToView(view: View): Boolean {
        val containedCheck = secondary as D0_2
        val adapterHelper = primary as E0_2
        val boundsFlag: Int = adapterHelper.b()
        val limitsFlag: Int = adapterHelper.k()
        val viewLimit = adapterHelper.a(view)
        val viewBound = adapterHelper.n(view)
        containedCheck.b = boundsFlag
        containedCheck.c = limitsFlag
        containedCheck.d = viewLimit
        containedCheck.e = viewBound
        containedCheck.a = 24579
        return containedCheck.a()
    }
}
