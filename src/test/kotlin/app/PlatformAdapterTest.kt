/*
 * Checks PlatformAdapter against hand-worked results. Most tests build it around a different
 * delegate and call the methods that fit it: a barcode, a size supplier, a context holder, a
 * cipher factory, a text-input plugin, a report registry, a window-insets delegate, a billing
 * channel, or a plain number. Robolectric supplies the Android framework, and tests idle the main
 * looper where posted work must run before an assertion. The billing and report checks read their
 * outcome back from ShadowLog. The RestartCounter shadow makes input restarts countable, so its
 * shared counter is reset before it is read.
 */
package app

import android.app.Activity
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import app.billing.BillingChannel
import app.bridge2.ContextHolder
import app.bridge2.PlatformAdapter
import app.core.ReportRegistry
import app.crypto.CipherFactory
import app.dispatch.Dispatcher
import app.engine.DartMessenger
import app.insets.WindowInsetsWrapper
import app.internal.TaskDispatcher
import app.items.ItemImpl
import app.layout.IntRect
import app.layout.IntSizeHolder
import app.layout.Mode
import app.messaging.MessageHandler
import app.messaging.StandardCodec
import app.reports.ReportController
import app.settings.AppSettings
import app.textinput.Autofill
import app.textinput.EditingState
import app.textinput.TextInputConfig
import app.vision.Barcode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import io.flutter.plugin.editing.j_2
import io.flutter.plugin.editing.k_2
import java.io.File
import java.nio.file.Files
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PlatformAdapterTest {
    @Test
    fun barcodeView() {
        val points = arrayOf(Point(2, 5), Point(8, 1))
        val info = PlatformAdapter(Barcode(points, "EAN_13", 3, 32))
        // The expected rect takes the smallest and largest coordinate on each axis: x runs from 2
        // to 8 and y from 1 to 5, so the corners (2, 5) and (8, 1) give Rect(2, 1, 8, 5).
        assertEquals(Rect(2, 1, 8, 5), info.getBoundingRect())
        assertEquals(listOf("EAN_13", 3, 32), listOf(info.getName(), info.getFlags(), info.getFormat()))
        // The very array given to Barcode comes back, so a caller that edits it edits the
        // barcode's points.
        assertSame(points, info.getPoints())
    }

    @Test
    fun readyStateTurnsTrueWhenTheDispatcherIsReady() {
        // resolveFuture hands back a state whose value follows the shared Dispatcher: false before
        // setState(1), true after it, and an adapter created afterwards reads true straight away.
        val state = PlatformAdapter().resolveFuture()
        assertEquals(false, state.value)
        Dispatcher.getInstance().setState(1)
        assertEquals(true, state.value)
        assertEquals(true, PlatformAdapter().resolveFuture().value)
    }

    @Test
    fun popupPosition() {
        // Pairs are packed into a Long with the first value in the high 32 bits and the second in
        // the low 32 bits, so this supplier yields the pair 3 and 4.
        val monitor = PlatformAdapter({ IntSizeHolder((3L shl 32) or 4L) })
        val position = monitor.calculatePosition_llwVHH4(IntRect(10, 20), (100L shl 32) or 200L, Mode.Ltr, (30L shl 32) or 40L)
        // The expected position packs 13 and 24, which are the anchor's 10 and 20 plus the
        // supplied 3 and 4; the 100 by 200 and 30 by 40 pairs do not move it in this case.
        assertEquals((13L shl 32) or 24L, position)
    }

    @Test
    fun localizedStringByName() {
        val adapter = PlatformAdapter(ContextHolder(RuntimeEnvironment.getApplication()))
        // A null locale reads the default resource, "fr" reads the French one, and an unknown name
        // yields null instead of throwing.
        assertEquals("Hello", adapter.getLocalizedString("greeting", null))
        assertEquals("Bonjour", adapter.getLocalizedString("greeting", "fr"))
        assertNull(adapter.getLocalizedString("no_such_string", "fr"))
    }

    @Test
    fun cipherFromAPreferredProvider() {
        val cipher = PlatformAdapter(CipherFactory.CIPHER).createCipher("AES/GCM/NoPadding") as Cipher
        // createCipher returns an untyped value, hence the cast; the provider check allows any one
        // of three names rather than a single expected provider.
        assertTrue(cipher.provider.name in listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"))
    }

    @Test
    fun itemSource() {
        val item = ItemImpl()
        // The index does not select anything here: index 5 still returns the one wrapped item.
        assertSame(item, PlatformAdapter(item).get(5))
    }

    /**
     * xhdpi fixes the density at 2, which the bounds check below relies on; the RestartCounter
     * shadow takes over the input method manager's restartInput.
     */
    @Test
    @Config(qualifiers = "xhdpi", shadows = [RestartCounter::class])
    fun textInputClient() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).apply { isFocusableInTouchMode = true }
        activity.setContentView(view)
        val plugin = k_2(view, TaskDispatcher(DartMessenger(), 29))
        val adapter = PlatformAdapter(plugin)
        val firstEditable = plugin.h
        // The counter lives in a companion object and so outlives a single test; zeroing it here
        // makes the counts below this test's own restarts.
        RestartCounter.restarts = 0

        // Starting input for client 3 should record id 3 as a FRAMEWORK_CLIENT and carry the
        // config's text "hi". It should also register the plugin as the only listener of a new
        // editing object and drop it from the one captured before.
        adapter.startInput(3, TextInputConfig(Autofill(EditingState("hi", 0, 2))))
        assertEquals(listOf(3, j_2.FRAMEWORK_CLIENT), listOf(plugin.e.id, plugin.e.type))
        assertEquals("hi", plugin.h.state!!.text)
        assertEquals(listOf(plugin), plugin.h.listeners)
        assertFalse(plugin in firstEditable.listeners)

        adapter.updateEditingState(EditingState("hello", 1, 3))
        adapter.updateEditingState(EditingState("xhello", 2, 4))
        // Of these two updates, exactly one restarts input.
        assertEquals(1, RestartCounter.restarts)
        adapter.updateEditingState(EditingState("hxllo", 1, 3))
        // Replacing "xhello" with "hxllo" restarts input once more, bringing the count to 2.
        assertEquals(2, RestartCounter.restarts)
        assertEquals("hxllo", plugin.h.state!!.text)

        // A column-major 4x4 matrix: entries 0, 5, 10 and 15 keep the identity scale, and entries
        // 12 and 13 translate by 10.3 and 5.0.
        val transform = DoubleArray(16).apply { this[0] = 1.0; this[5] = 1.0; this[10] = 1.0; this[12] = 10.3; this[13] = 5.0; this[15] = 1.0 }
        adapter.updateBounds(40.3, 20.0, transform)
        // At density 2 the left edge is 10.3 × 2 = 20.6, expected as 20, and the top is 5 × 2 =
        // 10. The right is (10.3 + 40.3) × 2 = 101.2, expected as 102, and the bottom is (5 + 20)
        // × 2 = 50, so the expected rect rounds outward.
        assertEquals(Rect(20, 10, 102, 50), plugin.m)

        // Focusing platform view 7 should move focus to the host view, record id 7 as
        // VIRTUAL_DISPLAY_PLATFORM_VIEW and restart input a third time. Removing focus then
        // switches the recorded type to PHYSICAL_DISPLAY_PLATFORM_VIEW.
        adapter.setFocus(7, true)
        assertTrue(view.hasFocus())
        assertEquals(listOf(7, j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW, 3), listOf(plugin.e.id, plugin.e.type, RestartCounter.restarts))
        adapter.setFocus(7, false)
        assertEquals(j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW, plugin.e.type)
    }

    @Test
    fun cachedCrashReportsAreSent() {
        val directory = Files.createTempDirectory("reports").toFile()
        // Each file's text is its relative path; two sit under reports, one of them ending in
        // ".open", and one sits under native.
        listOf("reports/a", "reports/b.open", "native/n").forEach { File(directory, it).apply { parentFile.mkdirs() }.writeText(it) }
        val uploaded = ArrayList<String>()
        val controller = ReportController(directory) { uploaded.add(it.name) }
        controller.settings.value = AppSettings(true)
        val adapter = PlatformAdapter(ReportRegistry(controller))

        // With reporting enabled both in the controller's settings and in the passed settings, the
        // returned task is already complete and successful with a null result.
        val task = adapter.sendCachedReports(AppSettings(true))
        assertTrue(task.isComplete && task.isSuccessful && task.result == null)
        // Every cached file is uploaded once, with ".open" dropped from b's name, and the reports
        // directory comes before native.
        assertEquals(listOf("a", "b", "n"), uploaded)
    }

    @Test
    fun statusBarGuard() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = activity.findViewById<FrameLayout>(android.R.id.content)!!
        val anchor = View(activity)
        frame.addView(anchor, FrameLayout.LayoutParams(100, 40))
        // The app lays out under the status bar, so the content frame leaves the top inset to its children.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Runs the posted layout and system UI visibility work, so those changes take effect
        // before the delegate is built.
        shadowOf(Looper.getMainLooper()).idle()
        val delegate = androidx.appcompat.app.a_2(activity, frame, anchor)
        val adapter = PlatformAdapter(delegate)
        // Only the top system window inset is set, to 50 pixels.
        val insets = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 50, 0, 0)).build()

        // With the anchor visible, the delegate consumes the top inset, so the result's top is 0.
        // It also gives the anchor a 50-pixel top margin and adds to the frame a visible view 50
        // pixels high with a solid background.
        assertEquals(0, adapter.onApplyInsets(frame, WindowInsetsWrapper.of(frame, insets)).top)
        assertEquals(50, (anchor.layoutParams as FrameLayout.LayoutParams).topMargin)
        val guard = delegate.D
        assertSame(frame, guard.parent)
        assertEquals(listOf(50, View.VISIBLE), listOf(guard.layoutParams.height, guard.visibility))
        assertEquals(0xFF202124.toInt(), (guard.background as ColorDrawable).color)

        delegate.I = true
        assertEquals(50, adapter.onApplyInsets(frame, WindowInsetsWrapper.of(frame, insets)).top)

        anchor.visibility = View.GONE
        // With the anchor GONE the top inset also passes through, the anchor's margin goes back to
        // 0 and the added view is hidden as well.
        assertEquals(50, adapter.onApplyInsets(frame, WindowInsetsWrapper.of(frame, insets)).top)
        assertEquals(0, (anchor.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(View.GONE, guard.visibility)
    }

    @Test
    fun purchasesGoToTheDartChannel() {
        val messenger = DartMessenger()
        val received = ArrayList<Any?>()
        messenger.setMessageHandler(PURCHASES, MessageHandler { message, reply ->
            received.add(StandardCodec.INSTANCE.decodeMessage(message))
            reply.reply(StandardCodec.INSTANCE.encodeMessage(listOf<Any?>()))
        }, null)
        val json = """{"productId":"pro","purchaseState":2}"""

        PlatformAdapter(BillingChannel(messenger)).onPurchasesUpdated(BillingResult(0, "ok"), listOf(Purchase(json, "sig")))
        // The message is one argument list of two entries: the result as its code and message, [0,
        // "ok"], and the purchases, each as its JSON and signature.
        assertEquals(listOf(listOf(listOf(listOf(0, "ok"), listOf(listOf(json, "sig"))))), received)
        // The handler's empty-list reply counts as success, which is logged as "success".
        assertEquals("success", lastCallbackLog())
    }

    @Test
    fun dispatchAsyncRunsItsTaskWithThisAdapter() {
        val adapter = PlatformAdapter(7)
        // dispatchAsync only posts work: the delegate is still 7 until the main looper runs, and
        // null after.
        adapter.dispatchAsync()
        assertEquals(7, adapter.delegate)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(adapter.delegate)
    }

    @Test
    fun clearDelegate() {
        val adapter = PlatformAdapter(42)
        adapter.clearDelegate()
        assertNull(adapter.delegate)
        // A second clear on an already null delegate leaves it null without throwing.
        adapter.clearDelegate()
        assertNull(adapter.delegate)
    }

    @Test
    fun errorPaths() {
        // With no corner points there is no bounding rect, and the result is null.
        assertNull(PlatformAdapter(Barcode(null, "QR", 0, 256)).getBoundingRect())

        // An unknown transformation fails with a GeneralSecurityException that has a fixed message
        // and the lookup's NoSuchAlgorithmException as its cause.
        val noProvider = assertThrows(GeneralSecurityException::class.java) { PlatformAdapter(CipherFactory.CIPHER).createCipher("Nothing/At/All") }
        assertEquals("No good Provider found.", noProvider.message)
        assertTrue(noProvider.cause is NoSuchAlgorithmException)

        val directory = Files.createTempDirectory("reports").toFile()
        File(directory, "reports").mkdirs()
        File(directory, "reports/a").writeText("a")
        val uploaded = ArrayList<String>()
        // Here the controller's settings are never set and the passed settings are null. The task
        // still completes with a null result, but nothing is uploaded and exactly one warning is
        // logged.
        val task = PlatformAdapter(ReportRegistry(ReportController(directory) { uploaded.add(it.name) })).sendCachedReports(null)
        assertTrue(task.isComplete && task.result == null && uploaded.isEmpty())
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("FirebaseCrashlytics").single().type)

        val messenger = DartMessenger()
        val channel = BillingChannel(messenger)
        // With no handler on the purchases channel the send fails, and the logged error uses the
        // channel-error code and names the channel.
        PlatformAdapter(channel).onPurchasesUpdated(BillingResult(1, "canceled"), null)
        assertEquals("error channel-error: Unable to establish connection on channel: '$PURCHASES'.", lastCallbackLog())
        // A three-entry reply list is read as code, message and details, so the callback logs an
        // error built from the first two.
        messenger.setMessageHandler(PURCHASES, MessageHandler { _, reply ->
            reply.reply(StandardCodec.INSTANCE.encodeMessage(listOf("bad-args", "no purchases", null)))
        }, null)
        PlatformAdapter(channel).onPurchasesUpdated(BillingResult(1, "canceled"), null)
        assertEquals("error bad-args: no purchases", lastCallbackLog())

        // A String delegate makes clearDelegate throw ClassCastException, whereas the Int
        // delegates above are cleared.
        assertThrows(ClassCastException::class.java) { PlatformAdapter("token").clearDelegate() }
    }

    /**
     * Message of the newest entry under the callback's log tag; ShadowLog keeps every entry from
     * the test, and last() throws if there is none.
     */
    private fun lastCallbackLog() = ShadowLog.getLogsForTag("PaymentCallback").last().msg

    /** Counts the input restarts that Robolectric's input method manager would drop. */
    @Implements(InputMethodManager::class)
    class RestartCounter : ShadowInputMethodManager() {
        /**
         * Replaces the shadowed restartInput so each restart is counted instead of handled.
         */
        @Implementation
        override fun restartInput(view: View) {
            restarts++
        }

        companion object {
            var restarts = 0
        }
    }

    companion object {
        /**
         * The handler in the purchases tests only receives messages if this equals the channel
         * name BillingChannel sends on.
         */
        const val PURCHASES = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated"
    }
}
