/*
 * Implements many unrelated callback interfaces in one class, and each instance serves one of
 * them. The constructor fixes `kind` and `delegate`, and each override casts `delegate` to the
 * type its behaviour needs, so calling a method meant for another kind fails with a
 * ClassCastException. Methods shared by several interfaces, such as `get`, `onFailure`,
 * `onSuccess` and `onMethodCall`, branch on `kind`. The largest path, `apply`, turns a workflow
 * response into the next task to emit by decoding each task's JSON config with the mapper's codec.
 * Other members adapt platform channel calls and hold progress state in a MutableStateFlow that
 * `updateState` only moves forward.
 */
package app.platform

import accessibility.ViewCommand

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Menu
import android.view.PointerIcon
import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.appcompat.widget.o
import androidx.recyclerview.widget.E0_2
import androidx.recyclerview.widget.e0_2
import androidx.recyclerview.widget.f0_2

import api.DocumentCaptureConfig
import api.DocumentSelection
import api.FacePhotoConfig
import api.FaceVideoConfig
import api.InputList
import api.NfcMode
import api.RetryConfig
import api.WorkflowResponse
import api.WorkflowStatus

import app.dispatch.TaggedAdapter
import app.engine.DartMessenger
import app.engine.EngineMessenger
import app.messaging.CallChannel
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.messaging.JsonCodec
import app.messaging.MessageChannel
import app.messaging.StandardCodec

import appcore.AppHandle

import audio.AudioSettingsResolver

import bridge.ChannelHandler

import channel.EventEmitter
import channel.MessageHandler
import channel.SinkHandler

import checks.Checks

import com.dexterous.flutterlocalnotifications.g_2
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.onfido.android.sdk.capture.DocumentType
import com.onfido.android.sdk.capture.model.NFCOptions
import com.onfido.android.sdk.capture.utils.CountryCode
import com.onfido.api.client.data.DocType
import com.onfido.workflow.OnfidoWorkflow

import crypto.EnginePolicy
import crypto.EngineSource

import cursor.CursorTypeMap
import cursor.PointerTarget

import embedding.HostView

import encoder.EncoderInputBuffer
import encoder.MediaEncoder

import encoding.AudioEncoderDefaults

import events.EventBridge

import failures.CollectionErrors

import futures.FutureUtils
import futures.ResultCallback

import inject.InstanceProvider

import java.io.IOException
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import javax.crypto.NoSuchPaddingException

import jose.JoseHeader

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement

import logging.DebugLog

import media.AccessibilityState
import media.AudioRequest
import media.VideoRecorder

import menu.PresenterCallback

import optional.OptionalValue

import options.Settings

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface

import platformcompat.Clocks
import platformcompat.ImplApi28
import platformcompat.ImplBase

import primitives.LongVector

import privacy.SensitivityHandler

import progress.ActiveState
import progress.DoneState
import progress.IdleState
import progress.PendingState
import progress.ProgressState

import reactive.Transform

import sensitivity.SensitivityChannel

import sessions.SessionComponents

import settings.AudioConfigBuilder

import sheet.EdgeInsetsCallback

import suppliers.ValueSupplier

import support.ValueHolder

import taskevents.EmittedTask
import taskevents.NoTask

import tasks.BiometricTokenRetrievalTask
import tasks.BiometricTokenStorageTask
import tasks.DocumentCaptureTask
import tasks.FacePhotoTask
import tasks.FaceVideoTask
import tasks.ProofOfAddressTask
import tasks.RetryReason
import tasks.RetryTask
import tasks.RetryText
import tasks.TaskMapper
import tasks.TaskParseError
import tasks.WorkflowContext
import tasks.WorkflowEndTask

import viewsupport.InsetsListener
import viewsupport.WindowInsetsState

import wiring.Component

/**
 * Serves several unrelated callbacks; [kind] selects the behaviour and
 * [delegate] is the object that behaviour works on.
 */
class PlatformDispatcher : SinkHandler, ResultCallback, Transform, InstanceProvider, o, E0_2,
    MessageHandler, CallHandler, g_2, ValueSupplier, ViewCommand, InsetsListener, EnginePolicy,
    PresenterCallback {

    /** Selects which of the behaviours this instance serves. */
    val kind: Int

    /** The object the selected behaviour works on. */
    var delegate: Any? = null

    /**
     * Sets kind 27 and keeps the component as the delegate; the settings argument is not kept
     * anywhere.
     */
    constructor(component: Component, settings: Settings) {
        kind = 27
        delegate = component
    }

    companion object {
        /** True for the digits 0-9, '#' and '*'. */
        @JvmStatic
        fun isDialChar(c: Int): Boolean {
            return 48 <= c && c <= 57 || c == 35 || c == 42
        }
    }

    /**
     * Takes the view's left edge, subtracts the left value of the layout params' b field, then
     * subtracts the left margin. The view must carry f0_2 layout params, or the cast throws.
     */
    override fun a(view: View): Int {
        val lp = view.layoutParams as f0_2
        return view.left - lp.b.left - lp.leftMargin
    }

    /**
     * Requires `delegate` to be a WorkflowContext and `value` to be an OptionalValue whose value
     * is a WorkflowResponse or null. The result is always an EmittedTask, NoTask, or whatever the
     * mapper's `toWebModuleTask` or `toFaceMotionTask` returns.
     */
    override fun apply(value: Any?): Any? {
        val optional = value as OptionalValue
        val context = delegate as WorkflowContext
        val mapper = context.taskMapper
        val applicantId = context.applicantId
        val workflowRunId = context.workflowConfig.workflowRunId
        val response = optional.value as WorkflowResponse?
        when (response?.status) {
            null, WorkflowStatus.INVALID -> {
                val error = OnfidoWorkflow.WorkflowException.WorkflowUnknownException("Workflow is invalid")
                return EmittedTask(WorkflowEndTask(error, 3))
            }
            WorkflowStatus.ABANDONED -> {
                val error = OnfidoWorkflow.WorkflowException.WorkflowAbandonedException("Workflow abandoned exception")
                return EmittedTask(WorkflowEndTask(error, 3))
            }
            WorkflowStatus.FINISHED -> {
                return EmittedTask(WorkflowEndTask(null, 7))
            }
            WorkflowStatus.ACTIVE -> {
            }
        }
        // This line is reached only for ACTIVE, so `response` is non-null here. An active response
        // without a task yields NoTask.
        val task = response?.task ?: return NoTask
        val taskId = task.id
        val taskDefId = task.taskDefId
        val config = task.config
        val input = task.input
        val remoteConfig = mapper.remoteConfig
        val json = mapper.json
        // Each listed task definition id has its own mapping. Any other id goes to the web-module
        // mapping, so new server-side task types still produce a task.
        return when (taskDefId) {
            "upload_document_photo", "upload_document" -> {
                // A config that fails to decode, or any exception thrown inside `mapCatching`,
                // becomes a `TaskParseError` below instead of escaping `apply`.
                val result = runCatching {
                    json.decodeFromJsonElement<DocumentCaptureConfig>(config)
                }.mapCatching { captureConfig ->
                    @Suppress("UNCHECKED_CAST")
                    val countries = (mapper.countryCodes.findAllSupportedCountries() as Iterable<CountryCode>)
                        .associateBy { it.alpha3 }
                    // Groups rules by alpha-3 code and swaps each code for its supported
                    // CountryCode. Codes with no supported country become a null key, which is
                    // then filtered out. Example: rules GBR passport, GBR licence and an
                    // unsupported code give a map holding only GBR with two document types.
                    @Suppress("UNCHECKED_CAST")
                    val documentTypes = captureConfig.rules
                        .groupBy { it.countryAlpha3 }
                        .mapKeys { countries[it.key] }
                        .mapValues { entry -> entry.value.map { TaskMapper.toDocumentType(it.documentType) } }
                        .filterKeys { it != null } as Map<CountryCode, List<DocumentType>>
                    // A malformed selection input is swallowed and treated as no preselection.
                    // This differs from a malformed config, which becomes a parse error.
                    val selection = if (input != null) {
                        runCatching { json.decodeFromJsonElement<DocumentSelection>(input) }.getOrNull()
                    } else {
                        null
                    }
                    val countryCode = selection?.countryAlpha3?.let { CountryCode.fromAlpha3(it) }
                    // Matches the selection's document type id against the DocType ids; an unknown
                    // id leaves `documentType` null.
                    val documentType = selection?.documentTypeId?.let { id ->
                        DocType.values().firstOrNull { it.id == id }?.let { TaskMapper.toDocumentType(it) }
                    }
                    // A config without an nfc value is treated as OPTIONAL.
                    val nfcOptions = when (captureConfig.nfc ?: NfcMode.OPTIONAL) {
                        NfcMode.OFF -> NFCOptions.Disabled
                        NfcMode.OPTIONAL -> NFCOptions.Enabled.Optional
                        NfcMode.ONLY -> NFCOptions.Enabled.Required
                    }
                    EmittedTask(DocumentCaptureTask(taskId, taskDefId, nfcOptions, documentTypes, countryCode, documentType))
                }
                // On failure the task definition id travels with the error, so the receiver knows
                // which task could not be parsed.
                val error = result.exceptionOrNull()
                if (error != null) EmittedTask(TaskParseError(taskDefId, error)) else result.getOrThrow()
            }
            "qualified_electronic_signature_capture" ->
                mapper.toWebModuleTask(config, input, taskId, taskDefId, workflowRunId)
            "biometric_token_storage" -> {
                // Picks the value of the first input item named "encrypted_biometric_token". The
                // token is null when there is no input or no such item.
                val encryptedToken = if (input != null) {
                    json.decodeFromJsonElement<InputList>(input).items
                        .firstOrNull { it.name == "encrypted_biometric_token" }?.value
                } else {
                    null
                }
                EmittedTask(BiometricTokenStorageTask(taskId, taskDefId, encryptedToken))
            }
            "retry" -> {
                // Any reason string not listed below, including a missing one, maps to
                // `RetryReason.DEFAULT`.
                val result = runCatching {
                    json.decodeFromJsonElement<RetryConfig>(config)
                }.map { retryConfig ->
                    val reason = when (retryConfig.reason) {
                        "expired_document" -> RetryReason.EXPIRED_DOCUMENT
                        "custom" -> RetryReason.CUSTOM
                        "generic_selfie_issue" -> RetryReason.GENERIC_SELFIE
                        "unaccepted_document" -> RetryReason.UNACCEPTED_DOCUMENT
                        "generic_proof_of_address_issue" -> RetryReason.GENERIC_PROOF_OF_ADDRESS_ISSUE
                        "generic_document_issue" -> RetryReason.GENERIC_DOCUMENT
                        else -> RetryReason.DEFAULT
                    }
                    // Only the en_US texts are read. If any of title, body or button text is
                    // empty, the whole text is dropped and the task carries null.
                    val localized = retryConfig.texts?.get("en_US")
                        ?.takeIf { it.title.isNotEmpty() && it.body.isNotEmpty() && it.buttonText.isNotEmpty() }
                    val text = localized?.let { RetryText(it.title, it.body, it.buttonText) }
                    EmittedTask(RetryTask(taskId, taskDefId, reason, text))
                }
                val error = result.exceptionOrNull()
                if (error != null) EmittedTask(TaskParseError(taskDefId, error)) else result.getOrThrow()
            }
            "upload_face_motion_auth" ->
                mapper.toFaceMotionTask(config, taskId, taskDefId, applicantId, input)
            "biometric_token_retrieval" ->
                EmittedTask(BiometricTokenRetrievalTask(taskId, taskDefId))
            "upload_face_photo" -> {
                // While the motion experiment is enabled, photo capture is replaced by the
                // face-motion task, and the task input is not passed on.
                if (remoteConfig.motionExperiment.isEnabled) {
                    return mapper.toFaceMotionTask(config, taskId, taskDefId, applicantId, null)
                }
                // A config that fails to decode is not reported as an error; the task falls back
                // to showing the intro.
                runCatching { json.decodeFromJsonElement<FacePhotoConfig>(config) }
                    .mapCatching { EmittedTask(FacePhotoTask(taskId, taskDefId, it.showIntro)) }
                    .getOrElse { EmittedTask(FacePhotoTask(taskId, taskDefId, true)) }
            }
            "upload_face_video" -> {
                if (remoteConfig.motionExperiment.isEnabled) {
                    return mapper.toFaceMotionTask(config, taskId, taskDefId, applicantId, null)
                }
                // As with photo capture, a decoding failure falls back to showing both the intro
                // and the confirmation.
                runCatching { json.decodeFromJsonElement<FaceVideoConfig>(config) }
                    .mapCatching { EmittedTask(FaceVideoTask(taskId, taskDefId, it.showIntro, it.showConfirmation)) }
                    .getOrElse { EmittedTask(FaceVideoTask(taskId, taskDefId, true, true)) }
            }
            "proof_of_address_capture" -> {
                // The remote flag routes proof of address to the web module; otherwise the native
                // task is emitted with no config.
                if (remoteConfig.enableWebModuleBasedPoa) {
                    return mapper.toWebModuleTask(config, input, taskId, taskDefId, workflowRunId)
                }
                EmittedTask(ProofOfAddressTask(taskId, taskDefId))
            }
            "one_time_password_capture" -> {
                // Wraps the one-time-password task as a hosted web module by adding a fixed
                // `capture_module` description to its config.
                val captureModule = JsonObject(
                    mapOf(
                        "module" to JsonPrimitive("oneTimePassword"),
                        "type" to JsonPrimitive("hosted"),
                        "version" to JsonPrimitive("1"),
                    )
                )
                // Map `plus` lets the right side win, so a `capture_module` key already present in
                // the config is replaced.
                val otpConfig = JsonObject(config.toMap() + mapOf("capture_module" to captureModule))
                // A null input becomes a map holding only `taskId`, and any existing `taskId`
                // entry is overwritten with the task's id.
                val otpInput = (input ?: emptyMap()) + ("taskId" to JsonPrimitive(taskId))
                mapper.toWebModuleTask(otpConfig, JsonObject(otpInput), taskId, taskDefId, workflowRunId)
            }
            "upload_face_motion" ->
                mapper.toFaceMotionTask(config, taskId, taskDefId, applicantId, input)
            else ->
                mapper.toWebModuleTask(config, input, taskId, taskDefId, workflowRunId)
        }
    }

    /**
     * Returns the result of the delegate's D() unchanged.
     */
    override fun b(): Int {
        return (delegate as e0_2).D()
    }

    /**
     * Stores the emitter on the bridge so later events reach it; `onCancel` clears it again.
     */
    override fun setCallback(callback: EventEmitter) {
        (delegate as EventBridge).sink = callback
    }

    override fun onCloseMenu(menu: Menu, allMenusAreClosing: Boolean) {
        (delegate as androidx.appcompat.app.a_2).I(menu)
    }

    /**
     * Answers the pending call with an error when another permission request is already in
     * progress; no result value is sent.
     */
    override fun e() {
        (delegate as CallResult).error(
            "permissionRequestInProgress",
            "Another permission request is already in progress",
            null
        )
    }

    /**
     * When `behavior.w(view)` is false, the view is left untouched and false is returned.
     */
    override fun dismissView(view: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        val behavior = delegate as SwipeDismissBehavior<View>
        if (behavior.w(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val swipeDirection = behavior.d
            // Chooses the slide direction from the swipe setting and the layout direction.
            // Example: a 300-pixel-wide view, swipe direction 0, left-to-right layout gives +300;
            // the same view in RTL gives -300.
            val offset = if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width else view.width
            view.offsetLeftAndRight(offset)
            // Besides being moved off by its full width, the view is made fully transparent.
            view.alpha = 0.0f
            return true
        }
        return false
    }

    /** Tries the preferred security providers in turn, then the default one. */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String): Any? {
        // Requires `delegate` to be an EngineSource; every instance is created through it.
        val engineSource = delegate as EngineSource
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL")
        val providers = ArrayList<Provider>()
        // Only providers installed on the device are collected, so the list may hold zero, one or
        // two entries, in the order given.
        for (i in 0 until 2) {
            val provider = Security.getProvider(providerNames[i])
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstError: Exception? = null
        // The first provider whose call succeeds wins. Exceptions are swallowed so that the next
        // provider can be tried.
        for (provider in providers) {
            try {
                return engineSource.getInstance(algorithm, provider)
            } catch (e: Exception) {
                if (firstError == null) {
                    firstError = e
                }
            }
        }
        // Reached when no preferred provider is installed or all of them failed. Null is passed as
        // the provider here, and exceptions from this call propagate to the caller.
        return engineSource.getInstance(algorithm, null)
    }

    override fun get(): Any? {
        // Kind 7 builds session components from the held app handle. Every other kind treats the
        // delegate as an AudioRequest and builds an audio configuration.
        when (kind) {
            7 -> {
                val firebaseApp = (delegate as ValueHolder).value as AppHandle
                return SessionComponents.create(firebaseApp)
            }
            else -> {
                val request = delegate as AudioRequest
                val audioSource = AudioSettingsResolver.resolveSource(request)
                val audioFormat = AudioSettingsResolver.resolveFormat(request)
                var channelCount = request.channelCount
                // A channel count of -1 in the request means unspecified, and one channel is used
                // instead.
                if (channelCount == -1) {
                    DebugLog.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1")
                    channelCount = 1
                } else {
                    DebugLog.debug("DefAudioResolver", "Using supplied AUDIO channel count: $channelCount")
                }
                val sampleRateRange = request.sampleRateRange
                val sampleRate: Int
                // An unspecified range falls back to 44100 Hz. Otherwise the rate is resolved
                // within the range, passing the range's upper bound as the target value.
                if (AudioRequest.UNSPECIFIED_RANGE == sampleRateRange) {
                    DebugLog.debug("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz")
                    sampleRate = 44100
                } else {
                    sampleRate = AudioSettingsResolver.resolveSampleRate(
                        sampleRateRange, channelCount, audioFormat, sampleRateRange.upper as Int
                    )
                    DebugLog.debug(
                        "DefAudioResolver",
                        "Using AUDIO sample rate resolved from AudioSpec: " + sampleRate + "Hz"
                    )
                }
                val encoderDefaults = AudioEncoderDefaults.values
                // All four fields are set from the values resolved above before `build()` is
                // called.
                val builder = AudioConfigBuilder(10, false)
                builder.audioSource = audioSource
                builder.audioFormat = audioFormat
                builder.channelCount = channelCount
                builder.sampleRate = sampleRate
                return builder.build()
            }
        }
    }

    /**
     * Forwards the menu-open event to the window callback when one exists, and returns true
     * whether or not a callback was present.
     */
    override fun onMenuOpenedCallback(menu: Menu): Boolean {
        val callback = (delegate as androidx.appcompat.app.a_2).l_3.callback
        callback?.onMenuOpened(108, menu)
        return true
    }

    /**
     * Handles accessibility channel messages, which are maps with a "type" string, an optional
     * "data" map and, for node actions, a "nodeId".
     */
    override fun onAccessibilityMessage(message: Any?, reply: ChannelHandler) {
        val state = delegate as AccessibilityState
        // Without an attached handler the message is acknowledged with null and otherwise ignored.
        if (state.handler as io.flutter.view.a_2? == null) {
            reply.reply(null)
            return
        }
        val typedMessage = message as HashMap<*, *>
        val type = typedMessage["type"] as String
        val data = typedMessage["data"] as HashMap<*, *>?
        when (type) {
            "tooltip" -> {
                // "tooltip" and "announce" require the "data" map, so a message missing it throws
                // here; a null message text is ignored.
                val text = data!!["message"] as String?
                if (text != null) {
                    val bridge = (state.handler as io.flutter.view.a_2).a as io.flutter.view.l_2
                    // The tooltip is sent as an accessibility event only below SDK 28; on newer
                    // versions nothing is sent.
                    if (Build.VERSION.SDK_INT < 28) {
                        val event: AccessibilityEvent = bridge.e(0, 32)
                        event.text.add(text)
                        bridge.i(event)
                    }
                }
            }
            "announce" -> {
                val text = data!!["message"] as String?
                if (text != null) {
                    val handler = state.handler as io.flutter.view.a_2
                    // From SDK 36 a deprecation warning is logged first, but the announcement is
                    // still made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w(
                            "AccessibilityBridge",
                            "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using " +
                                "semantic properties for a more robust and accessible user experience.\n" +
                                "Flutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See" +
                                " https://github.com/flutter/flutter/issues/165510 for more details.\n" +
                                "Android documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)"
                        )
                    }
                    (handler.a as io.flutter.view.l_2).a.announceForAccessibility(text)
                }
            }
            "tap" -> {
                // "tap", "focus" and "longPress" all call h with the node id and a different
                // action code. A missing node id is ignored.
                val nodeId = typedMessage["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = state.handler as io.flutter.view.a_2
                    (handler.a as io.flutter.view.l_2).h(nodeId, 1)
                }
            }
            "focus" -> {
                val nodeId = typedMessage["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = state.handler as io.flutter.view.a_2
                    (handler.a as io.flutter.view.l_2).h(nodeId, 8)
                }
            }
            "longPress" -> {
                val nodeId = typedMessage["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = state.handler as io.flutter.view.a_2
                    (handler.a as io.flutter.view.l_2).h(nodeId, 2)
                }
            }
        }
        // Every path that gets past the handler check ends here, so the message gets exactly one
        // null reply, including unknown types.
        reply.reply(null)
    }

    /**
     * Replaces the dialog's edge-insets callback with one built from the new insets, and registers
     * it on the sheet behaviour's callback list.
     */
    override fun applyInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        val dialog = delegate as BottomSheetDialog
        val previous = dialog.o
        // The old callback is removed first so that only the latest insets stay registered on
        // `dialog.h.Y`.
        if (previous != null) {
            dialog.h.Y.remove(previous)
        }
        val edgeCallback = EdgeInsetsCallback(dialog.k, insets)
        dialog.o = edgeCallback
        edgeCallback.setWindow(dialog.window)
        val bottomSheetBehavior = dialog.h
        val bottomSheetCallback = dialog.o
        val callbacks = bottomSheetBehavior.Y
        // The contains check keeps the same callback from being registered twice.
        if (!callbacks.contains(bottomSheetCallback)) {
            callbacks.add(bottomSheetCallback)
        }
        return insets
    }

    /**
     * Returns the delegate's n field minus its E() result.
     */
    override fun k(): Int {
        val layoutManager = delegate as e0_2
        return layoutManager.n - layoutManager.E()
    }

    /**
     * Returns whatever the delegate's u gives for the position, which may be null.
     */
    override fun l(position: Int): View? {
        return (delegate as e0_2).u(position)
    }

    /**
     * Reports the permission outcome to the waiting call as its success value.
     */
    override fun m(granted: Boolean) {
        (delegate as CallResult).success(granted)
    }

    /**
     * Mirrors `a`: adds the right value of the layout params' b field and the right margin to the
     * view's right edge.
     */
    override fun n(view: View): Int {
        val lp = view.layoutParams as f0_2
        return view.right + lp.b.right + lp.rightMargin
    }

    /**
     * Looks up the system pointer icon type for a cursor name and applies it to the delegate's
     * pointer target. The target must also be a HostView, because its context is needed.
     */
    fun setPointerIcon(pointerKind: String) {
        val target = (delegate as ChannelHandler).pointerTarget as PointerTarget
        val basic: Int = 1000
        // The name table is built on the first call and then kept in the shared static field, so
        // every later call, from any instance, reuses it.
        if (ChannelHandler.cursorTypes == null) {
            val cursorTypes = CursorTypeMap()
            cursorTypes.put("alias", 1010)
            cursorTypes.put("allScroll", 1013)
            cursorTypes.put("basic", basic)
            cursorTypes.put("cell", 1006)
            cursorTypes.put("click", 1002)
            cursorTypes.put("contextMenu", 1001)
            cursorTypes.put("copy", 1011)
            cursorTypes.put("forbidden", 1012)
            cursorTypes.put("grab", 1020)
            cursorTypes.put("grabbing", 1021)
            cursorTypes.put("help", 1003)
            cursorTypes.put("move", 1013)
            cursorTypes.put("none", 0)
            cursorTypes.put("noDrop", 1012)
            cursorTypes.put("precise", 1007)
            cursorTypes.put("text", 1008)
            cursorTypes.put("resizeColumn", 1014)
            cursorTypes.put("resizeDown", 1015)
            cursorTypes.put("resizeDownLeft", 1016)
            cursorTypes.put("resizeDownRight", 1017)
            cursorTypes.put("resizeLeft", 1014)
            cursorTypes.put("resizeLeftRight", 1014)
            cursorTypes.put("resizeRight", 1014)
            cursorTypes.put("resizeRow", 1015)
            cursorTypes.put("resizeUp", 1015)
            cursorTypes.put("resizeUpDown", 1015)
            cursorTypes.put("resizeUpLeft", 1017)
            cursorTypes.put("resizeUpRight", 1016)
            cursorTypes.put("resizeUpLeftDownRight", 1017)
            cursorTypes.put("resizeUpRightDownLeft", 1016)
            cursorTypes.put("verticalText", 1009)
            cursorTypes.put("wait", 1004)
            cursorTypes.put("zoomIn", 1018)
            cursorTypes.put("zoomOut", 1019)
            ChannelHandler.cursorTypes = cursorTypes
        }
        // A name not in the table falls back to the value stored for "basic".
        val iconType = ChannelHandler.cursorTypes.getOrDefault(pointerKind, basic) as Int
        target.setPointerIcon(PointerIcon.getSystemIcon((target as HostView).context, iconType))
    }

    /**
     * Clearing the sink stops event delivery after the listener cancels.
     */
    override fun onCancel() {
        (delegate as EventBridge).sink = null
    }

    override fun onFailure(error: Throwable) {
        // Kind 2 ends an in-progress recording with an error. Other kinds report a failed
        // input-buffer acquisition through the encoder.
        when (kind) {
            2 -> {
                val recorder = delegate as VideoRecorder
                // Throws if no recording is active, so this callback must only fire while a
                // recording is in progress.
                Checks.checkState("In-progress recording shouldn't be null", recorder.activeRecording != null)
                DebugLog.debug("Recorder", "Encodings end with error: $error")
                // The finalize code depends on whether an audio failure was recorded earlier, and
                // the encoding error is passed as the cause.
                recorder.finalizeRecording(if (recorder.audioFailure == null) 8 else 6, error)
            }
            else -> {
                (delegate as MediaEncoder).reportError("Unable to acquire InputBuffer.", 0, error)
            }
        }
    }

    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        // Kind 14 serves the text-processing channel; every other kind serves the
        // content-sensitivity channel.
        when (kind) {
            14 -> {
                val handler = delegate as ChannelHandler
                // When no text-action handler is set, the method returns without answering
                // `result`.
                if (handler.textActions as TextActionHandlerRef? != null) {
                    when (call.method) {
                        "ProcessText.processTextAction" -> {
                            try {
                                // Arguments must be a list of id, text and read-only flag in that
                                // order. Only IllegalStateException is turned into an error reply;
                                // a wrongly shaped list throws out of this method.
                                val args = call.arguments as ArrayList<*>
                                val id = args[0] as String
                                val text = args[1] as String
                                val readOnly = args[2] as Boolean
                                (handler.textActions as TextActionHandlerRef)
                                    .processTextAction(id, text, readOnly, result)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "ProcessText.queryTextActions" -> {
                            try {
                                val actions = (handler.textActions as TextActionHandlerRef).queryTextActions()
                                result.success(actions)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            }
                        }
                        else -> {
                            result.notImplemented()
                        }
                    }
                }
            }
            else -> {
                val channel = delegate as SensitivityChannel
                if (channel.handler as SensitivityHandler? != null) {
                    when (call.method) {
                        "SensitiveContent.getContentSensitivity" -> {
                            try {
                                val current = (channel.handler as SensitivityHandler).getContentSensitivity()
                                // Values 0 to 2 pass through unchanged and any other value is
                                // reported as 3. Example: 5 becomes 3.
                                val index = when (current) {
                                    0 -> 0
                                    1 -> 1
                                    2 -> 2
                                    else -> 3
                                }
                                result.success(index)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.setContentSensitivity" -> {
                            // The argument is cast outside the try block, so a non-Int argument
                            // throws instead of producing an error reply.
                            val requested = call.arguments as Int
                            try {
                                val handler = channel.handler as SensitivityHandler
                                // An index outside 0 to 2 is rejected with
                                // IllegalArgumentException, which the catch below turns into an
                                // error reply.
                                val value = when (requested) {
                                    0 -> 0
                                    1 -> 1
                                    2 -> 2
                                    else -> throw IllegalArgumentException(
                                        "contentSensitivityIndex $requested not known to the SensitiveContentChannel."
                                    )
                                }
                                handler.setContentSensitivity(value)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "SensitiveContent.isSupported" -> {
                            // Support depends only on the SDK level (35 or higher), not on the
                            // handler.
                            val supported: Boolean = Build.VERSION.SDK_INT >= 35
                            result.success(supported)
                        }
                        else -> {
                            result.notImplemented()
                        }
                    }
                }
            }
        }
    }

    override fun onSuccess(value: Any?) {
        // Kind 2 finalizes the recording with the stop error code and cause stored on the
        // recorder. Other kinds treat the value as an acquired input buffer and turn it into an
        // end-of-stream marker.
        when (kind) {
            2 -> {
                DebugLog.debug("Recorder", "Encodings end successfully.")
                val recorder = delegate as VideoRecorder
                recorder.finalizeRecording(recorder.stopErrorCode, recorder.stopErrorCause)
            }
            else -> {
                val inputBuffer = value as EncoderInputBuffer
                val encoder = delegate as MediaEncoder
                val timestampUs = Clocks.uptimeMicros()
                // The terminated flag is checked before each write, so a buffer that was already
                // submitted or canceled is never changed.
                if (inputBuffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // The uptime clock must not be negative; `checkArgument` throws otherwise.
                Checks.checkArgument(timestampUs >= 0L)
                inputBuffer.presentationTimeUs = timestampUs
                if (inputBuffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                // Marks the buffer as end of stream before submitting it, so the encoder receives
                // an empty final buffer stamped with the current uptime.
                inputBuffer.endOfStream = true
                inputBuffer.submit()
                // Once the buffer's termination future completes, a new TaggedAdapter of kind 22
                // runs on the encoder's executor. The wrapper keeps a cancellation of the returned
                // future from reaching the buffer's own future.
                FutureUtils.addCallback(
                    FutureUtils.nonCancellationPropagating(inputBuffer.terminationFuture),
                    TaggedAdapter(this, 22),
                    encoder.executor
                )
            }
        }
    }

    /**
     * Decodes the buffer through the platform ImageDecoder, with this instance's header listener
     * attached. An IOException is logged and yields null; other exceptions propagate.
     */
    fun decodeImage(buffer: ByteBuffer, metadata: ImageMetadata): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        try {
            return ImageDecoder.decodeBitmap(source, HeaderDecodedListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            return null
        }
    }

    /**
     * Requires the delegate to be the MutableStateFlow created by the kind-only constructor for
     * kinds other than 4, 8 and 11.
     */
    fun currentState(): ProgressState {
        @Suppress("UNCHECKED_CAST")
        return (delegate as MutableStateFlow<ProgressState>).value
    }

    /** Accepts the header only if every critical parameter is "b64" or one of the deferred names. */
    fun isCriticalHeaderAccepted(header: JoseHeader): Boolean {
        // A header without critical parameters is accepted. Example: with a delegate set {"x"},
        // ["b64","x"] is accepted and ["y"] is rejected. Kind 8 holds an empty set, so only "b64"
        // passes.
        val critical = header.criticalParams
        if (critical != null) {
            for (name in critical) {
                if (Collections.singleton("b64").contains(name) ||
                    Collections.unmodifiableSet(delegate as Set<*>).contains(name)
                ) {
                    continue
                }
                return false
            }
        }
        return true
    }

    /**
     * Passes the flag straight to the delegate's web settings.
     */
    fun setPaymentRequestEnabled(enabled: Boolean) {
        (delegate as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    /** Moves to [newState] unless the current state is done or an active state at the same or a later level. */
    fun updateState(newState: ProgressState) {
        @Suppress("UNCHECKED_CAST")
        val state = delegate as MutableStateFlow<ProgressState>
        // `update` retries the lambda when the value changes concurrently, so the lambda must stay
        // free of side effects. Example: Active at level 2 stays put for a new level 1 or 2 and is
        // replaced for level 3.
        state.update { current ->
            when (current) {
                is PendingState, IdleState -> newState
                is ActiveState -> if (newState.level <= current.level) current else newState
                is DoneState -> current
            }
        }
    }

    /**
     * General constructor; the caller must pair each kind with a delegate of the type that kind's
     * methods cast to.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Kind 16 wraps a JSON message channel named "flutter/system" on the given executor.
     */
    constructor(executor: DartMessenger) {
        kind = 16
        delegate = MessageChannel(executor, "flutter/system", JsonCodec.INSTANCE, null, 11, false)
    }

    /**
     * Creates each kind's own delegate. Kinds with no entry get a progress flow starting at
     * IdleState, which `currentState` and `updateState` rely on.
     */
    constructor(kind: Int) {
        this.kind = kind
        delegate = when (kind) {
            4 -> AtomicBoolean(false)
            8 -> Collections.EMPTY_SET
            11 -> if (Build.VERSION.SDK_INT >= 28) ImplApi28(9) else ImplBase(9)
            else -> MutableStateFlow<ProgressState>(IdleState)
        }
    }

    /**
     * Kind 13 leaves `delegate` null. It registers a handler wrapping this instance on the
     * "flutter/keyboard" channel, and the channel keeps that handler.
     */
    constructor(messenger: EngineMessenger) {
        kind = 13
        val handler = ChannelHandler(this)
        CallChannel(messenger, "flutter/keyboard", StandardCodec.INSTANCE, null).setCallHandler(handler)
    }

    /**
     * Kind 17 keeps only the URI; the context is not stored.
     */
    constructor(context: Context, uri: Uri) {
        kind = 17
        delegate = uri
    }

    /**
     * Kind 26 holds a LongVector filled with a copy of the values, so later changes to the
     * caller's array do not affect it; null gives a vector created with 16.
     */
    constructor(values: LongArray?) {
        kind = 26
        val list: LongVector
        if (values != null) {
            val elements = values.copyOf()
            list = LongVector(elements.size)
            // Elements are inserted at the vector's current size, so they are appended after any
            // existing content.
            val index = list.size
            if (index < 0) {
                CollectionErrors.raise("")
            }
            if (elements.isNotEmpty()) {
                // Example of the growth rule: content length 4 with 5 needed grows to max(5, 6) =
                // 6.
                val required = elements.size + index
                val content = list.content
                // Grow by half, or to the required size if that is larger.
                if (content.size < required) {
                    list.content = content.copyOf(Math.max(required, content.size * 3 / 2))
                }
                val grown = list.content
                val size = list.size
                // When the insertion point is before the end, the tail is shifted right by the
                // number of new elements to make room.
                if (index != size) {
                    grown.copyInto(grown, elements.size + index, index, size)
                }
                // Copies the new elements into the gap, then adds their count to the size.
                elements.copyInto(grown, index, 0, elements.size)
                list.size += elements.size
            }
        } else {
            list = LongVector(16)
        }
        delegate = list
    }
}

/**
 * Shortens the text-processing handler type used in the casts inside `onMethodCall`.
 */
private typealias TextActionHandlerRef = textprocessing.TextActionHandler
