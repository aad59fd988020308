/*
 * Robolectric tests that drive DelegatingCallback through its many constructor forms, most of
 * which pair a wrapped object with an int kind, and check the effect on the wrapped object. The
 * areas covered are camera preview options and quirks, parcel writing, consent codes, cached
 * settings files, measurement logging, a wallet binder call, futures and zippers, content info,
 * workflow events, file collection, HTTP results and connection plans. A few checks go through
 * other classes, TaskDispatcher and ConnectivityPlugin. The only state tests share is the
 * Robolectric application and static shadows such as ShadowBuild and ShadowLog.
 */
package app

import android.content.ClipData
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.impl.S0_2
import androidx.camera.core.impl.U0_2
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.o0_2
import androidx.camera.core.impl.t0_2
import app.camera.SessionController
import app.camera.SessionState
import app.connection.ConnectResult
import app.connection.ConnectionCall
import app.connection.ConnectionPlan
import app.connection.ConnectionPlanner
import app.dispatch.ConnectivityPlugin
import app.engine.DartMessenger
import app.files.FileTask
import app.functions.MapFunction
import app.gms.ApiError
import app.internal.FileCollector
import app.internal.TaskDispatcher
import app.measurement.ConsentCategory.AD_STORAGE
import app.measurement.ConsentCategory.ANALYTICS_STORAGE
import app.measurement.ConsentSource
import app.measurement.ConsentSource.API
import app.measurement.ConsentSource.MANIFEST
import app.measurement.ConsentSource.TCF
import app.measurement.ConsentSource.UNSET
import app.measurement.LoggingComponent
import app.measurement.MeasurementLogger
import app.measurement.MeasurementService
import app.provider.ValueProvider
import app.rx.ZipSingle
import app.sdk.bridge.DelegatingCallback
import app.storage.FileStore
import app.target.TargetOptions
import app.wallet.PaymentRequest
import app.walletclient.WalletClient
import app.walletclient.WalletService
import app.workflow.OneOffUiEvent
import app.workflow.WorkflowState
import com.google.android.gms.common.api.Status
import com.onfido.android.sdk.capture.OnfidoConfig
import com.onfido.api.client.data.DocType
import com.onfido.workflow.WorkflowConfig
import com.onfido.workflow.internal.ui.WorkflowFragment
import http.CallFuture
import http.EnqueueableCall
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.EnumMap
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import quirks.QuirkSet
import tasks.TaskSource

@RunWith(RobolectricTestRunner::class)
class DelegatingCallbackTest {
    /**
     * This is a getter, so each access reads the application of the current Robolectric
     * environment instead of caching one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun previewOptions() {
        // Kind 10 alone is enough to build the preview callback. A second such instance is built
        // below to show that target names differ per instance.
        val dc = DelegatingCallback(10)
        val options = dc.l() as o0_2
        assertEquals(Preview::class.java, options.e(TargetOptions.TARGET_CLASS))
        // The name must start with Preview's fully qualified class name and a dash. The suffix is
        // not fixed; the next assertion only requires that it differ between instances.
        assertTrue((options.e(TargetOptions.TARGET_NAME) as String).startsWith("androidx.camera.core.Preview-"))
        assertNotEquals(options.e(TargetOptions.TARGET_NAME), (DelegatingCallback(10).l() as o0_2).e(TargetOptions.TARGET_NAME))
        val config = dc.v() as t0_2
        // The config object must carry U0_2.PREVIEW under S0_2.N0 and the value 2 under h0_2.x0.
        assertEquals(U0_2.PREVIEW, config.e(S0_2.N0))
        assertEquals(2, config.e(h0_2.x0))
        // j() must return the very same options instance that l() gave, not a copy.
        assertSame(options, dc.j())
        // This set is supplied by the caller with h0_2.x0 at 0 and target name p. The assertions
        // after construction show these entries are kept, not replaced by the defaults of 2 and a
        // Preview- name.
        val set = o0_2.l().apply { u(h0_2.x0, 0); u(TargetOptions.TARGET_NAME, "p") }
        DelegatingCallback(set)
        assertEquals(0, set.e(h0_2.x0))
        assertEquals("p", set.e(TargetOptions.TARGET_NAME))
        val other = o0_2.l().apply { u(TargetOptions.TARGET_CLASS, String::class.java) }
        // A set whose target class is String instead of Preview is rejected at construction.
        assertThrows(IllegalArgumentException::class.java) { DelegatingCallback(other) }
    }

    @Test
    fun quirkHolders() {
        val quirk = androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk()
        // From a mixed list, the QuirkSet holder picks out the IncorrectJpegMetadataQuirk instance
        // and skips the plain Any.
        assertSame(quirk, DelegatingCallback(QuirkSet(listOf(Any(), quirk))).j())
        // With the default Robolectric build values, kind 5 gives no delegate. The brand and model
        // set next change the result, so the build shadow is read when the callback is
        // constructed.
        assertNull(DelegatingCallback(5).delegate)
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("sm-t580")
        // Brand samsung with model sm-t580 makes kind 5 produce an ExtraCroppingQuirk.
        assertTrue(DelegatingCallback(5).delegate is androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk)
        ShadowBuild.setBrand("Motorola")
        ShadowBuild.setModel("Moto E5 Play")
        // This device is checked through TaskDispatcher instead, whose primary quirk must be
        // ExtraSupportedOutputSizeQuirk.
        assertTrue(TaskDispatcher("v").primary is androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk)
    }

    @Test
    fun textSizeIntoParcel() {
        val parcel = Parcel.obtain()
        val dc = DelegatingCallback(parcel, 0)
        // Each long packs a value in its high 32 bits and a float's raw bits in its low 32 bits.
        // For example, 1 shl 32 combined with the bits of 14f comes out as byte 1 followed by
        // float 14f.
        dc.writeTextSize((1L shl 32) or 14f.toRawBits().toLong())
        dc.writeTextSize((2L shl 32) or 3f.toRawBits().toLong())
        // The high half here is 0, and the parcel then holds only byte 0 with no float. The read
        // list and the zero dataAvail confirm that.
        dc.writeTextSize(5f.toRawBits().toLong())
        // Writing left the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0)
        assertEquals(listOf<Any>(1.toByte(), 14f, 2.toByte(), 3f, 0.toByte()), listOf(parcel.readByte(), parcel.readFloat(), parcel.readByte(), parcel.readFloat(), parcel.readByte()))
        assertEquals(0, parcel.dataAvail())
    }

    @Test
    fun consentSources() {
        // Expected strings are 1 followed by the codes of two sources: first for ad storage, then
        // for analytics storage.
        fun code(a: ConsentSource, b: ConsentSource) = "1${a.code()}${b.code()}"
        val dc = DelegatingCallback(18)
        assertEquals(code(UNSET, UNSET), dc.toString())
        // Code -30 maps ad storage to TCF, as the next assertion shows. Code 7, two steps later,
        // sets analytics storage back to UNSET.
        dc.setStatusFromCode(AD_STORAGE, -30)
        dc.setStatus(ANALYTICS_STORAGE, API)
        assertEquals(code(TCF, API), dc.toString())
        dc.setStatusFromCode(ANALYTICS_STORAGE, 7)
        assertEquals(code(TCF, UNSET), dc.toString())
        val map = EnumMap(mapOf(AD_STORAGE to MANIFEST))
        // The callback keeps its own copy of the map, so setting TCF in the map afterwards still
        // leaves MANIFEST in the string.
        val copy = DelegatingCallback(map)
        map[AD_STORAGE] = TCF
        assertEquals(code(MANIFEST, UNSET), copy.toString())
    }

    @Test
    fun cachedSettings() {
        val dc = DelegatingCallback(FileStore(app))
        // Before the settings file exists, reading gives null.
        assertNull(dc.readCachedSettings())
        val file = File(app.filesDir, "com.crashlytics.settings.json")
        file.writeText("{\"a\":1}")
        assertEquals(1, dc.readCachedSettings()!!.getInt("a"))
        // Malformed JSON also gives null rather than an exception.
        file.writeText("{broken")
        assertNull(dc.readCachedSettings())
    }

    @Test
    fun measurementLogLine() {
        val logger = MeasurementLogger()
        val dc = DelegatingCallback(LoggingComponent(MeasurementService(logger)), 0)
        // The message is joined to its args with a colon, and the args are separated by comma and
        // space. An empty list leaves the bare message.
        dc.logWithArgs(2, "m", listOf("x"), true, false)
        dc.logWithArgs(5, "w", listOf("a", "b"), false, false)
        dc.logWithArgs(3, "i", emptyList(), false, true)
        // Of the three calls, only the first, which passes true in fourth place, reaches
        // logger.monitored.
        assertEquals(listOf("m: x"), logger.monitored)
        fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }
        // Levels 2 and 3 are logged under TAG as ERROR and INFO. Level 5 goes under SERVICE_TAG as
        // WARN.
        assertEquals(listOf(Log.ERROR to "m: x", Log.INFO to "i"), logs(MeasurementLogger.TAG))
        assertEquals(listOf(Log.WARN to "w: a, b"), logs(MeasurementLogger.SERVICE_TAG))
    }

    /**
     * Wraps a local Binder so the wallet client's transaction runs in-process. The lambda sees the
     * code, the data parcel and the flags, and the transaction always reports handled.
     */
    private fun wallet(onTransact: (Int, Parcel, Int) -> Unit) = WalletClient(object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            onTransact(code, data, flags)
            return true
        }
    })

    @Test
    fun walletPaymentRequest() {
        var sent: List<Any?>? = null
        // Each call builds a fresh TaskSource and returns its task, so the three pay calls don't
        // share a result. Status 8 makes the binder throw RemoteException before anything is read.
        fun pay(status: Int) = TaskSource().also { source ->
            DelegatingCallback(PaymentRequest("{}"), 0).accept(wallet { code, data, flags ->
                if (status == 8) throw RemoteException()
                // Reads must follow the write order: interface token, then int, string, int, a
                // bundle, and finally the callback binder.
                data.enforceInterface(WalletService.DESCRIPTOR)
                sent = listOf(code, flags, data.readInt(), data.readString(), data.readInt(),
                    data.readBundle()!!.getBoolean("com.google.android.gms.wallet.EXTRA_USING_AUTO_RESOLVABLE_RESULT"))
                // Replies through the callback binder with code 1 and a parcel holding the status,
                // the string m and the payload paid.
                data.readStrongBinder().transact(1, Parcel.obtain().apply { writeInt(status); writeString("m"); writeString("paid") }, null, 0)
            }, source)
        }.task
        assertEquals("paid", pay(0).result)
        // Transaction 19 is sent one-way. The data carries 1, the request JSON {}, 1, and a bundle
        // with the auto-resolvable extra set to true.
        assertEquals(listOf(19, Binder.FLAG_ONEWAY, 1, "{}", 1, true), sent)
        // Status 16 fails the task with an ApiError whose code is 16. The RemoteException case
        // fails with the status code of Status.f.
        assertEquals(listOf(16, Status.f.statusCode), listOf(pay(16), pay(8)).map { (it.exception as ApiError).status.statusCode })
    }

    @Test
    fun connectivityCheck() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Marks the active network as Wi-Fi so the check call has a transport to report.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val messenger = DartMessenger()
        ConnectivityPlugin.attach(messenger, app)
        val replies = listOf("check", "listen").map { messenger.call(ConnectivityPlugin.CHANNEL, it) }
        // check answers with a list holding wifi, and listen answers with the string not
        // implemented.
        assertEquals(listOf(listOf("wifi"), "not implemented"), replies)
    }

    @Test
    fun mapperZipAndProvider() {
        // The mapper doubles 21, and the result is read through get() on what apply returns.
        assertEquals(42, DelegatingCallback(functional.Mapper { (it as Int) * 2 }, 0).apply(21).get())
        val zip = DelegatingCallback(ZipSingle(MapFunction { "z" + (it as Array<*>)[0] }), 0)
        // The zipper receives an array whose first element is 7, which gives z7.
        assertEquals("z7", zip.applyValue(7))
        val nullZip = DelegatingCallback(ZipSingle(MapFunction { null }), 0)
        // A zipper that returns null must raise NullPointerException with exactly this message.
        val error = assertThrows(NullPointerException::class.java) { nullZip.applyValue(7) }
        assertEquals("The zipper returned a null value", error.message)
        val config = WorkflowConfig("run")
        // The provider yields an OnfidoConfig, and get() must return the WorkflowConfig instance
        // that the OnfidoConfig wraps.
        assertSame(config, DelegatingCallback(object : ValueProvider {
            override fun get() = OnfidoConfig(config)
        }, 0).get())
    }

    @Test
    fun failedSessionOpenAndImage() {
        val session = SessionController().apply { state = SessionState.OPENING }
        // A pending open future is installed while the session is OPENING, so onFailure has
        // something to act on.
        val open = CompletableFuture<Any?>().also { session.sessionOpener.pending = it }
        // A CancellationException cancels the pending future and leaves the state at OPENING.
        DelegatingCallback(session, 1).onFailure(CancellationException())
        assertTrue(open.isCancelled)
        assertEquals(SessionState.OPENING, session.state)
        // Any other failure releases the session and logs a single line under CaptureSession
        // naming the previous state.
        DelegatingCallback(session, 1).onFailure(IOException("x"))
        assertEquals(SessionState.RELEASED, session.state)
        assertEquals("Opening session with fail OPENING", ShadowLog.getLogsForTag("CaptureSession").single().msg)
        var closed = 0
        val image = DelegatingCallback(object : ImageProxy {
            override fun close() {
                closed++
            }
        }, 0)
        image.onSuccess("ok")
        image.onFailure(IOException())
        // Of one success and one failure, exactly one closes the image.
        assertEquals(1, closed)
    }

    @Test
    fun contentInfoBuilder() {
        val clip = ClipData.newPlainText("t", "hello")
        val dc = DelegatingCallback(clip, 1)
        dc.setFlags(1)
        dc.setLinkUri(Uri.parse("https://x"))
        dc.setExtras(Bundle().apply { putInt("k", 1) })
        val info = dc.build().compat.getContentInfo()
        // Flags, link uri and extras set on the builder come back unchanged on the built
        // ContentInfo, along with source 1 from the constructor.
        assertEquals(listOf<Any?>(clip, 1, 1, Uri.parse("https://x"), 1), listOf(info.clip, info.source, info.flags, info.linkUri, info.extras!!.getInt("k")))
        // Source 9 makes the construct-and-build sequence throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { DelegatingCallback(clip, 9).build() }
    }

    @Test
    fun workflowEventsAndState() {
        val fragment = WorkflowFragment()
        val event = OneOffUiEvent("done")
        // Kind 23 appends the one-off UI event to the fragment's event list.
        DelegatingCallback(fragment, 23).accept(event)
        assertEquals(listOf(event), fragment.events)
        val subject = BehaviorSubject.create<Any?>()
        val state = WorkflowState("start")
        // With a BehaviorSubject, accept pushes the state so that it becomes the subject's current
        // value.
        DelegatingCallback(subject, 0).accept(state)
        assertSame(state, subject.value)
    }

    @Test
    fun fileCollector() {
        val collector = FileCollector()
        val dc = DelegatingCallback(collector, 0)
        val task = FileTask(File("d"))
        dc.writeTo(task, File("a"), true)
        // A true flag records the file and keeps allSucceeded true.
        assertTrue(collector.allSucceeded.get())
        dc.writeTo(task, File("b"), false)
        assertEquals(setOf(File("a"), File("b")), collector.files)
        // The call with false still adds file b to the set, but leaves allSucceeded false.
        assertFalse(collector.allSucceeded.get())
    }

    @Test
    fun httpResultToFuture() {
        // This call never enqueues anything, so the futures are completed only by the callbacks
        // below.
        val call = object : EnqueueableCall {
            override fun enqueue(callback: http.HttpCallback) {}
        }
        val (ok, notFound, down) = List(3) { CallFuture(call) }
        // Kind 17 completes the future with the body for a 200 response. A 404 fails it with a
        // retrofit2 HttpException of code 404, and a transport failure fails it with that same
        // IOException. Both failures surface as the cause of an ExecutionException.
        DelegatingCallback(ok, 17).onResponse(call, httpResult(200, "ok"))
        DelegatingCallback(notFound, 17).onResponse(call, httpResult(404, "ok"))
        val failure = IOException("down")
        DelegatingCallback(down, 17).onFailure(call, failure)
        assertEquals("ok", ok.get())
        fun cause(f: CallFuture) = assertThrows(ExecutionException::class.java) { f.get() }.cause
        assertEquals(404, (cause(notFound) as retrofit2.HttpException).code)
        assertSame(failure, cause(down))
    }

    @Test
    fun connectionPlans() {
        val loopback = InetAddress.getLoopbackAddress()
        ServerSocket(0, 50, loopback).use { server ->
            val open = InetSocketAddress(loopback, server.localPort)
            // A second server socket is bound and closed at once, so connecting to its port is
            // expected to be refused.
            val closed = ServerSocket(0, 50, loopback).use { InetSocketAddress(loopback, it.localPort) }
            // This plan's connectTcp returns a result naming a new plan for the open address.
            val followUp = object : ConnectionPlan(closed) {
                override fun connectTcp() = ConnectResult(ConnectionPlan(open), null)
            }
            // The plans are closed, then the follow-up, then closed again. The returned socket
            // must be on the open server's port, and the planner must still report a next plan.
            val planner = ConnectionPlanner(ConnectionCall(), listOf(ConnectionPlan(closed), followUp, ConnectionPlan(closed)))
            assertEquals(server.localPort, DelegatingCallback(planner, 0).readNextSource().socket.port)
            assertTrue(planner.hasNext(null))
            fun fail(call: ConnectionCall, plan: ConnectionPlan) = assertThrows(IOException::class.java) {
                DelegatingCallback(ConnectionPlanner(call, listOf(plan, ConnectionPlan(closed))), 0).readNextSource()
            }
            // With two closed plans, the thrown IOException carries exactly one suppressed
            // exception.
            assertEquals(1, fail(ConnectionCall(), ConnectionPlan(closed)).suppressed.size)
            // A canceled call fails with the message Canceled, even when its first plan points at
            // the open port.
            assertEquals("Canceled", fail(ConnectionCall().apply { canceled = true }, ConnectionPlan(open)).message)
        }
    }

    @Test
    fun documentFields() {
        assertEquals(7, DelegatingCallback.defaultDocumentFields().size)
        val fields = DelegatingCallback.buildDocumentFields(DocType.PASSPORT, null)
        // Building fields for a passport with a null second argument gives 10 entries, 3 more than
        // the 7 defaults, including type passport and side front.
        assertEquals(10, fields.size)
        assertEquals(JsonPrimitive("passport"), fields["type"])
        assertEquals(JsonPrimitive("front"), fields["side"])
    }
}
