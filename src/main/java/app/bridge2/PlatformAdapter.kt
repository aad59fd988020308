/*
 * Adapts one untyped delegate object to many callback interfaces: barcode geometry, popup
 * placement, localized strings, cipher creation, text-input syncing, cached report sending, window
 * insets and purchase updates. Each method casts delegate to the type it needs at call time and
 * then works on that object, so an adapter built around one delegate can serve only the methods
 * written for that delegate's type. The text-input methods share state on the k_2 object:
 * startInput sets it up, updateEditingState and setFocus change it, and updateBounds stores a rect
 * on it that the next startInput clears. onApplyInsets keeps its rects and extra view on the
 * appcompat delegate between calls.
 */
package app.bridge2

import app.billing.BillingChannel
import app.billing.BillingUtils
import app.billing.PurchaseListener
import app.billing.PurchaseMessage
import app.callbacks.R
import app.common.QuadTransform
import app.common.Strings
import app.continuations.SettingsCallback
import app.core.ReportRegistry
import app.crypto.CipherFactory
import app.crypto.ItemHost
import app.dispatch.Dispatcher
import app.dispatch.TaggedAdapter
import app.futures.FutureListener
import app.futures.ImmediateFuture
import app.graphics.InsetsFactory
import app.holders.Holder
import app.input.ClientInfo
import app.insets.Impl20
import app.insets.Impl29
import app.insets.Impl30
import app.insets.Impl31
import app.insets.Impl34
import app.insets.Impl35
import app.insets.Impl36
import app.insets.InsetsBuilder
import app.insets.ReportSenderHost
import app.insets.ViewInsetsHelper
import app.insets.WindowInsetsWrapper
import app.items.Item
import app.items.ItemImpl
import app.items.ItemSource
import app.layout.IntRect
import app.layout.IntSizeHolder
import app.layout.Mode
import app.messages.MessageCodec
import app.messaging.MessageChannel
import app.popup.Monitor
import app.positioning.PopupPositioning
import app.reports.ReportController
import app.runtime.RuntimeContext
import app.scanning.ListenerInfo
import app.settings.AppSettings
import app.state.StateHolders
import app.state.StateValue
import app.tasks.TaskUtils
import app.textinput.EditingState
import app.textinput.TextInputConfig
import app.vision.Barcode

import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.B1_2
import androidx.appcompat.widget.ViewUtils
import androidx.appcompat.widget.q1_2
import androidx.work.impl.WorkDatabase

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.tasks.Task
import com.stripe.android.view.o

import io.flutter.plugin.editing.f_2
import io.flutter.plugin.editing.j_2
import io.flutter.plugin.editing.k_2

import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ArrayList

/**
 * delegate is the only field and is read only through casts, so when it holds another type, or
 * null where a non-null type is expected, the cast throws before the method does any work.
 */
class PlatformAdapter(var delegate: Any?) :
    ItemHost,
    ReportSenderHost,
    q1_2,
    PurchasesUpdatedListener,
    ItemSource,
    SettingsCallback,
    ListenerInfo,
    Monitor {

    constructor(context: RuntimeContext) : this(null)

    /**
     * Stores the database itself as the delegate; the other two secondary constructors leave
     * delegate null.
     */
    constructor(workDatabase: WorkDatabase) : this(workDatabase as Any)

    constructor() : this(null)

    /**
     * Scans the points once, keeping the smallest and largest x and y, so points (1,5) and (4,2)
     * give Rect(1, 2, 4, 5). A null points array gives null, and an empty one leaves the starting
     * extremes, with left at Int.MAX_VALUE and right at Int.MIN_VALUE.
     */
    override fun getBoundingRect(): Rect? {
        val barcode = delegate as Barcode
        val points = barcode.points ?: return null
        var minX = Int.MAX_VALUE
        var maxX = Int.MIN_VALUE
        var minY = Int.MAX_VALUE
        var maxY = Int.MIN_VALUE
        for (point in points) {
            minX = minOf(minX, point.x)
            maxX = maxOf(maxX, point.x)
            minY = minOf(minY, point.y)
            maxY = maxOf(maxY, point.y)
        }
        return Rect(minX, minY, maxX, maxY)
    }

    override fun getName(): String {
        val barcode = delegate as Barcode
        return barcode.name
    }

    /**
     * When the dispatcher state is 1 an already resolved true is returned; otherwise a holder
     * starting at false is returned at once, and the same holder is passed to the FutureListener
     * registered on the dispatcher together with this adapter.
     */
    fun resolveFuture(): StateValue<*> {
        val dispatcher = Dispatcher.getInstance()
        if (dispatcher.state() == 1) {
            return ImmediateFuture(true)
        }
        val completed = StateHolders.createCompleted(false)
        dispatcher.addListener(FutureListener(completed, this))
        return completed
    }

    /**
     * Reads the content size from the delegate function on each call and adds it to the anchor
     * before aligning each axis with PopupPositioning.align. Only the horizontal call depends on
     * layout direction; the vertical call passes true.
     */
    override fun calculatePosition_llwVHH4(
        anchor: IntRect,
        windowSize: Long,
        layoutDirection: Mode,
        popupContentSize: Long,
    ): Long {
        val callback = delegate as () -> IntSizeHolder
        val contentSize = callback.invoke().packed
        val isLtr = layoutDirection == Mode.Ltr
        // The upper 32 bits hold the horizontal value, the lower 32 bits the vertical one.
        val x =
            PopupPositioning.align(
                anchor.x + (contentSize shr 32).toInt(),
                (popupContentSize shr 32).toInt(),
                (windowSize shr 32).toInt(),
                isLtr,
            )
        val y =
            PopupPositioning.align(
                anchor.y + (contentSize and 0xffffffffL).toInt(),
                (popupContentSize and 0xffffffffL).toInt(),
                (windowSize and 0xffffffffL).toInt(),
                true,
            )
        // Masking y keeps a negative vertical value out of the upper half: x = 5 and y = -1 give
        // 0x00000005FFFFFFFF, while an unmasked -1 widened to Long would set all 64 bits and erase
        // x.
        return (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
    }

    override fun getFlags(): Int {
        val barcode = delegate as Barcode
        return barcode.flags
    }

    override fun getPoints(): Array<Point>? {
        val barcode = delegate as Barcode
        return barcode.points
    }

    /**
     * With a null tag the holder's own context is used; otherwise a context for that locale is
     * built, and the string is looked up in it by resource name.
     */
    fun getLocalizedString(name: String, languageTag: String?): String? {
        val holder = delegate as ContextHolder
        val context =
            if (languageTag == null) holder.context
            else {
                val locale = ContextHolder.localeOf(languageTag)
                // A copy of the current configuration is changed, so the existing context keeps
                // its locale, and createConfigurationContext returns a separate context that uses
                // the new one.
                val configuration = Configuration(holder.context.resources.configuration)
                configuration.setLocale(locale)
                holder.context.createConfigurationContext(configuration)
            }
        // The lookup uses the app package name even for a localized context; getIdentifier returns
        // 0 for an unknown name, which becomes null below.
        val resourceId =
            context.resources.getIdentifier(name, "string", holder.context.packageName)
        return if (resourceId != 0) context.resources.getString(resourceId) else null
    }

    override fun createCipher(transformation: String): Any {
        // Providers are tried in this order.
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        // Providers absent on this device are skipped, so the list can hold fewer than three
        // entries or none.
        val candidates = ArrayList<Provider>()
        for (index in providerNames.indices) {
            val provider = Security.getProvider(providerNames[index])
            if (provider != null) candidates.add(provider)
        }
        var firstError: Exception? = null
        // The first provider whose create call returns wins. Any exception, including a failed
        // cast of delegate, moves on to the next provider, and only the first exception is kept as
        // the cause.
        for (provider in candidates) {
            try {
                val callback = delegate as CipherFactory
                return callback.create(transformation, provider)
            } catch (error: Exception) {
                if (firstError == null) firstError = error
            }
        }
        // Reached when the list is empty or all providers failed; with an empty list the cause is
        // null.
        throw GeneralSecurityException("No good Provider found.", firstError)
    }

    override fun get(index: Int): Item {
        return delegate as ItemImpl
    }

    override fun getFormat(): Int {
        val barcode = delegate as Barcode
        return barcode.format
    }

    fun startInput(clientId: Int, configuration: TextInputConfig) {
        val plugin = delegate as k_2
        // d() runs before any field changes, while the previous configuration and client are still
        // in place.
        plugin.d()
        plugin.f = configuration
        plugin.e = ClientInfo(clientId, 12, j_2.FRAMEWORK_CLIENT)
        // e(plugin) goes to the h instance that is about to be replaced, and a(plugin) at the end
        // goes to the new one, so moving either call across the reassignment changes which
        // instance receives it.
        plugin.h.e(plugin)
        val editingState = configuration.stateHolder
        // The new f_2 takes the editing state from the configuration's state holder, or null when
        // there is no holder.
        plugin.h = f_2(editingState?.state as EditingState?, plugin.a)
        plugin.e(configuration)
        // Setting i here makes the next updateEditingState skip its comparison and call
        // restartInput.
        plugin.i = true
        if (plugin.e.type == j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW) {
            plugin.p = false
        }
        // Clears the rect that updateBounds stored for the previous client.
        plugin.m = null
        plugin.h.a(plugin)
    }

    /**
     * Both branches return an already completed task with a null result, so the returned task does
     * not follow the sending started below.
     */
    override fun sendCachedReports(settings: Any?): Task<*> {
        val appSettings = settings as AppSettings?
        val registry = delegate as ReportRegistry
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            return TaskUtils.forResult(null)
        }
        val controller = registry.controller as ReportController
        // prepare runs before both sends, and the first send passes the current value of the
        // controller's settings holder, not the appSettings argument.
        ReportController.prepare(controller)
        controller.reportsSender.send(null, controller.settings.value)
        controller.reportsRegistry.sendReports(null)
        return TaskUtils.forResult(null)
    }

    override fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        var result = insets
        val originalTop = insets.top
        val delegateCallback = delegate as androidx.appcompat.app.a_2
        val context = delegateCallback.k
        var adjustedTop = originalTop
        var statusBarVisible = false
        val anchorView = delegateCallback.w
        // Nothing is changed unless w exists and uses margin params; in that case statusBarVisible
        // stays false and D, if present, is hidden below.
        if (anchorView != null && anchorView.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams = anchorView.layoutParams as ViewGroup.MarginLayoutParams
            if (delegateCallback.w!!.isShown) {
                // The two rects are allocated once and reused on later calls.
                if (delegateCallback.g1 == null) {
                    delegateCallback.g1 = Rect()
                    delegateCallback.h1 = Rect()
                }
                val targetRect = delegateCallback.g1
                val tempRect = delegateCallback.h1
                targetRect.set(insets.left, insets.top, insets.right, insets.bottom)
                val container = delegateCallback.B
                // Lets the container apply its own system window fitting to the rect.
                if (Build.VERSION.SDK_INT >= 29) {
                    B1_2.a(container, targetRect, tempRect)
                } else {
                    // The reflective lookup runs at most once per process: ViewUtils.a is set
                    // before the attempt, so a missing method is not searched for again and
                    // ViewUtils.b stays null.
                    if (!ViewUtils.a) {
                        ViewUtils.a = true
                        try {
                            val lookedUpMethod =
                                View::class.java.getDeclaredMethod(
                                    "computeFitSystemWindows",
                                    Rect::class.java,
                                    Rect::class.java,
                                )
                            ViewUtils.b = lookedUpMethod
                            if (!lookedUpMethod.isAccessible) {
                                lookedUpMethod.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val fitMethod = ViewUtils.b
                    // If the lookup failed, targetRect keeps the raw insets and those become the
                    // margins.
                    if (fitMethod != null) {
                        try {
                            fitMethod.invoke(container, targetRect, tempRect)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                val computedTop = targetRect.top
                val computedLeft = targetRect.left
                val computedRight = targetRect.right
                val rootInsets =
                    ViewInsetsHelper.getRootWindowInsets(delegateCallback.B)
                // Missing root insets count as 0 for the side margins of D.
                val leftInset = rootInsets?.left ?: 0
                val rightInset = rootInsets?.right ?: 0
                var changed = false
                // Margins are written only when one differs, and the params are assigned back to w
                // once at the end, so an unchanged layout is not requested again.
                if (layoutParams.topMargin != computedTop ||
                    layoutParams.leftMargin != computedLeft ||
                    layoutParams.rightMargin != computedRight
                ) {
                    layoutParams.topMargin = computedTop
                    layoutParams.leftMargin = computedLeft
                    layoutParams.rightMargin = computedRight
                    changed = true
                }
                // D is created only when the computed top is above 0. It starts GONE, spans the
                // full width minus the root side insets, and is as tall as the new top margin, so
                // a 63 px top gives a 63 px tall view. Index -1 appends it after the existing
                // children.
                if (computedTop > 0 && delegateCallback.D == null) {
                    delegateCallback.D = View(context)
                    delegateCallback.D!!.visibility = View.GONE
                    val statusBarLayoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            layoutParams.topMargin,
                            Gravity.TOP or Gravity.LEFT,
                        )
                    statusBarLayoutParams.leftMargin = leftInset
                    statusBarLayoutParams.rightMargin = rightInset
                    delegateCallback.B.addView(
                        delegateCallback.D,
                        -1,
                        statusBarLayoutParams,
                    )
                } else if (delegateCallback.D != null) {
                    val statusBarLayoutParams =
                        delegateCallback.D!!.layoutParams
                            as ViewGroup.MarginLayoutParams
                    if (statusBarLayoutParams.height != layoutParams.topMargin ||
                        statusBarLayoutParams.leftMargin != leftInset ||
                        statusBarLayoutParams.rightMargin != rightInset
                    ) {
                        statusBarLayoutParams.height = layoutParams.topMargin
                        statusBarLayoutParams.leftMargin = leftInset
                        statusBarLayoutParams.rightMargin = rightInset
                        delegateCallback.D!!.layoutParams = statusBarLayoutParams
                    }
                }
                statusBarVisible = delegateCallback.D != null
                // The background is set only while D is not yet visible: the light color when the
                // light status bar flag is set, the dark one otherwise.
                if (statusBarVisible && delegateCallback.D!!.visibility != View.VISIBLE) {
                    val statusBar = delegateCallback.D!!
                    val backgroundColor =
                        if ((statusBar.windowSystemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0)
                            context.getColor(R.color.status_bar_guard_light)
                        else context.getColor(R.color.status_bar_guard_dark)
                    statusBar.setBackgroundColor(backgroundColor)
                }
                if (delegateCallback.I || !statusBarVisible) {
                    adjustedTop = originalTop
                } else {
                    adjustedTop = 0
                }
                if (changed) {
                    delegateCallback.w!!.layoutParams = layoutParams
                }
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0
                delegateCallback.w!!.layoutParams = layoutParams
            }
        }
        // Runs after every branch, so D is hidden whenever w is absent, hidden, or lacks margin
        // params.
        if (delegateCallback.D != null) {
            delegateCallback.D!!.visibility =
                if (statusBarVisible) View.VISIBLE else View.GONE
        }
        // Insets are rebuilt only when the top changed. The builder is picked by API level, newest
        // first, starts from the original insets and receives the new left, top, right and bottom
        // values.
        if (originalTop != adjustedTop) {
            val left = insets.left
            val right = insets.right
            val bottom = insets.bottom
            val impl: InsetsBuilder =
                when {
                    Build.VERSION.SDK_INT >= 36 -> Impl36(insets)
                    Build.VERSION.SDK_INT >= 35 -> Impl35(insets)
                    Build.VERSION.SDK_INT >= 34 -> Impl34(insets)
                    Build.VERSION.SDK_INT >= 31 -> Impl31(insets)
                    Build.VERSION.SDK_INT >= 30 -> Impl30(insets)
                    Build.VERSION.SDK_INT >= 29 -> Impl29(insets)
                    else -> Impl20(insets)
                }
            impl.setInsets(InsetsFactory.create(left, adjustedTop, right, bottom))
            result = impl.build()
        }
        // A null platform conversion skips dispatch and returns result unchanged; an answer that
        // differs from what was passed is wrapped back for the caller.
        val platformInsets = result.toWindowInsets()
        if (platformInsets != null) {
            val consumedInsets = view.onApplyWindowInsets(platformInsets)
            if (consumedInsets != platformInsets) {
                result = WindowInsetsWrapper.of(view, consumedInsets)
            }
        }
        return result
    }

    fun updateBounds(width: Double, height: Double, transform: DoubleArray) {
        val plugin = delegate as k_2
        val outputPoints = DoubleArray(4)
        // The matrix counts as affine when entries 3 and 7 are 0 and entry 15 is 1; a pure
        // translation by (10, 20), with entries 12 = 10, 13 = 20 and 15 = 1, qualifies.
        val isAffine: Boolean =
            transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        // outputPoints holds min x, max x, min y and max y, all starting at the image of the
        // origin (entries 12 and 13 divided by 15). The other three corners go to QuadTransform,
        // which was given this same array.
        outputPoints[0] = transform[12] / transform[15]
        outputPoints[1] = outputPoints[0]
        outputPoints[2] = transform[13] / transform[15]
        outputPoints[3] = outputPoints[2]
        val quadTransform =
            QuadTransform(isAffine, transform, outputPoints, 10)
        quadTransform.addPoint(width, 0.0)
        quadTransform.addPoint(width, height)
        quadTransform.addPoint(0.0, height)
        // The rect is scaled by display density, truncating left and top and rounding right and
        // bottom up: with density 2.0 and x from 10.4 to 50.3 it spans 20 to 101.
        val scale = plugin.a.context.resources.displayMetrics.density.toDouble()
        plugin.m =
            Rect(
                (outputPoints[0] * scale).toInt(),
                (outputPoints[2] * scale).toInt(),
                Math.ceil(outputPoints[1] * scale).toInt(),
                Math.ceil(outputPoints[3] * scale).toInt(),
            )
    }

    fun updateEditingState(state: EditingState) {
        val plugin = delegate as k_2
        val view = plugin.a
        // When i is already true from startInput the comparison is skipped. Otherwise i becomes
        // true only if the previous state had a non-empty selection and the new selection differs
        // in length or characters: old "hello" selecting 1..3 ("el") and new "elk" selecting 0..2
        // ("el") keep i false, as do a null previous state or an empty previous selection.
        if (!plugin.i) {
            val editingState = plugin.o
            // A restart is needed unless the tracked range keeps the same text.
            plugin.i =
                editingState != null &&
                    editingState.selectionStart >= 0 &&
                    editingState.selectionEnd > editingState.selectionStart &&
                    !((editingState.selectionEnd - editingState.selectionStart ==
                        state.selectionEnd - state.selectionStart) &&
                        (0 until editingState.selectionEnd - editingState.selectionStart).all { index ->
                            editingState.text[index + editingState.selectionStart] ==
                                state.text[index + state.selectionStart]
                        })
        }
        // The stored state becomes the previous state for the next call's comparison, and it
        // reaches h before any restart.
        plugin.o = state
        plugin.h.f(state)
        // i is cleared after restarting, so each restart request is handled once.
        if (plugin.i) {
            plugin.b.restartInput(view)
            plugin.i = false
        }
    }

    /**
     * Gaining focus requests view focus, records the client as VIRTUAL_DISPLAY_PLATFORM_VIEW,
     * restarts input and clears i. Losing focus records PHYSICAL_DISPLAY_PLATFORM_VIEW and clears
     * j without restarting.
     */
    fun setFocus(clientId: Int, focused: Boolean) {
        val plugin = delegate as k_2
        val view = plugin.a
        if (focused) {
            view.requestFocus()
            plugin.e =
                ClientInfo(
                    clientId,
                    12,
                    j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW,
                )
            plugin.b.restartInput(view)
            plugin.i = false
        } else {
            plugin.e =
                ClientInfo(
                    clientId,
                    12,
                    j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW,
                )
            plugin.j = null
        }
    }

    fun dispatchAsync() {
        val holder = Holder(20)
        android.support.v4.media.session.a_2.a(
            com.stripe.android.payments.core.authentication.a_2(this, holder, 27)
        )
    }

    fun clearDelegate() {
        // The cast to Int? lets null through, so a null delegate stays as it is and only a
        // non-null Int is cleared.
        val delegateValue = delegate as Int?
        if (delegateValue != null) {
            delegate = null
        }
    }

    /**
     * Converts the billing result and the possibly null purchase list into one message, then sends
     * it, encoded with MessageCodec, over a channel built on the delegate's context and shared
     * codec.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val purchaseMessage =
            PurchaseMessage(
                BillingUtils.fromBillingResult(result),
                BillingUtils.fromPurchases(purchases),
            )
        val channel = delegate as BillingChannel
        val callback = o(20)
        val callbackAdapter = TaggedAdapter(callback, 16)
        // Concatenating an empty suffix leaves the base channel name unchanged.
        val messageName =
            Strings.concat(
                "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated",
                "",
            )
        val channelBridge =
            MessageChannel(
                channel.context,
                messageName,
                BillingChannel.codecHolder.value,
                null,
                11,
                false,
            )
        // The reply goes to PurchaseListener, which receives the same channel name and the adapter
        // that wraps the callback.
        channelBridge.send(
            MessageCodec.encode(purchaseMessage),
            PurchaseListener(callbackAdapter, messageName, 0),
        )
    }
}
