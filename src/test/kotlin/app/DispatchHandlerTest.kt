/*
 * Robolectric tests for DispatchHandler(0). JUnit makes a new test class instance for every test,
 * so each test gets its own handler. The tests cover stored flags, barcode encoding across
 * formats, a base-256 data-matrix encoding step, camcorder profiles, profile installer logging and
 * file installation, stack trace compression, Me-request profile handling, forwarding of captured
 * media to a Dart channel, and record conversion. The static StoredFlag values are cleared after
 * each test.
 */
package app

import android.media.CamcorderProfile
import android.util.Log
import app.bridge.DispatchHandler
import app.engine.DartMessenger
import app.messaging.ChannelCall
import app.messaging.MessageHandler
import app.messaging.StandardCodec
import com.google.android.gms.internal.measurement.StoredFlag
import com.google.zxing.BarcodeFormat
import com.onfido.android.sdk.capture.config.DocumentMetadata
import com.onfido.android.sdk.capture.config.MediaFile
import com.onfido.android.sdk.capture.config.MediaResult
import conversion.SourceRecord
import datamatrix.EncoderState
import errors.MediaException
import java.io.IOException
import java.net.URLClassLoader
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import media.MediaPlugin
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowLog
import profile.GraphException
import profile.ProfileManager
import records.PlatformRecord

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerTest {
    /**
     * Each test gets its own temporary folder, which is removed afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val handler = DispatchHandler(0)

    /**
     * StoredFlag.values is static, so without this an override set in one test would leak into the
     * next.
     */
    @After fun clearFlags() = StoredFlag.values.clear()

    @Test fun flagsGiveTheStoredValueOrTheDefault() {
        // With nothing stored, each flag gives its default: 10, https, -1, 3600000 ms for one
        // hour, and false.
        assertEquals(10, DispatchHandler.MAX_REALTIME_EVENTS_PER_DAY.getFlagValue())
        assertEquals("https", DispatchHandler.ATTRIBUTION_URI_SCHEME.getFlagValue())
        assertEquals(-1L, DispatchHandler.TEST_CACHED_LONG_FLAG.getFlagValue())
        assertEquals(3600000L, DispatchHandler.HOURLY_INTERVAL_FLAG.getFlagValue())
        assertEquals(false, DispatchHandler.BOOLEAN_SETTING.getFlagValue())
        // Overrides are stored under the flag's name and take the place of the default on the next
        // read.
        StoredFlag.values["measurement.upload.max_realtime_events_per_day"] = 25L
        StoredFlag.values["measurement.rb.attribution.uri_scheme"] = "http"
        assertEquals(25, DispatchHandler.MAX_REALTIME_EVENTS_PER_DAY.getFlagValue())
        assertEquals("http", DispatchHandler.ATTRIBUTION_URI_SCHEME.getFlagValue())
    }

    @Test fun encodeBarcodeWritesEachFormat() {
        // Each case gives expected width to height. The 2D symbols come out square or rectangular,
        // while every linear format is one row high.
        val cases = listOf(
            Triple(BarcodeFormat.QR_CODE, "hello", 29 to 29), Triple(BarcodeFormat.DATA_MATRIX, "hello", 12 to 12),
            Triple(BarcodeFormat.AZTEC, "hello", 15 to 15), Triple(BarcodeFormat.PDF_417, "hello", 163 to 84),
            Triple(BarcodeFormat.EAN_8, "96385074", 76 to 1), Triple(BarcodeFormat.EAN_13, "5901234123457", 104 to 1),
            Triple(BarcodeFormat.UPC_A, "123456789012", 104 to 1), Triple(BarcodeFormat.UPC_E, "01234565", 60 to 1),
            Triple(BarcodeFormat.CODE_128, "ABC", 78 to 1), Triple(BarcodeFormat.CODE_39, "ABC", 74 to 1),
            Triple(BarcodeFormat.CODE_93, "ABC", 74 to 1), Triple(BarcodeFormat.ITF, "1234", 55 to 1),
            Triple(BarcodeFormat.CODABAR, "A123B", 61 to 1)
        )
        for ((format, contents, size) in cases) {
            val matrix = handler.encodeBarcode(contents, format, null)
            // The format name is the failure message, so a mismatch names the format that failed.
            assertEquals(format.name, size, matrix.width to matrix.height)
        }
    }

    @Test fun encodeBarcodeRejectsNullAndUnlistedFormats() {
        // A null format and MAXICODE both raise IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { handler.encodeBarcode("hello", null, null) }
        assertThrows(IllegalArgumentException::class.java) { handler.encodeBarcode("hello", BarcodeFormat.MAXICODE, null) }
    }

    /**
     * Turns the codewords into ints so they compare as a plain list.
     */
    private fun codes(state: EncoderState) = state.codewords.map { it.code }

    @Test fun base256StepWritesRandomizedLengthAndBytes() {
        // Codeword 231 is already written, so the step appends after it. The input AB is two
        // bytes.
        val state = EncoderState("AB").apply { writeCodeword(231.toChar()) }
        handler.encode(state)
        // After 231 the step appends a randomized length and the two randomized bytes. Position 2
        // shows that both input characters were consumed.
        assertEquals(listOf(231, 46, 2, 153), codes(state))
        assertEquals(2, state.position)
    }

    @Test fun base256StepStopsWhereLookAheadPicksAnotherMode() {
        // The input is é followed by twelve digits.
        val state = EncoderState("\u00e9123456789012")
        handler.encode(state)
        assertEquals(1, state.position)
        assertEquals(0, state.newEncoding)
        // Only é is consumed; look-ahead then switches to encoding 0 for the digit run, leaving
        // two codewords.
        assertEquals(listOf(151, 21), codes(state))
    }

    @Test fun base256StepRejectsMoreThan1555Bytes() {
        // 1556 bytes, one more than the limit, fail with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { handler.encode(EncoderState("\u00ff".repeat(1556))) }
    }

    @Test fun camcorderProfilesComeFromThePlatform() {
        val profile = ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 10, 30, 2, 64, 640, 480, 3, 64, 1, 8000)
        // Registers a 640x480 QUALITY_HIGH profile for camera 0 only, so camera 1 has none.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, profile)
        assertTrue(handler.hasCamcorderProfile(0, CamcorderProfile.QUALITY_HIGH))
        assertEquals(640, handler.getProfile(0, CamcorderProfile.QUALITY_HIGH)!!.videoFrameWidth)
        assertEquals(false, handler.hasCamcorderProfile(1, CamcorderProfile.QUALITY_HIGH))
    }

    @Test fun installerDiagnosticsAreLogged() {
        val error = IOException("disk")
        handler.logInstallResult(1, null)
        handler.logInstallResult(7, error)
        handler.logCompressedProfile()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        // Results 1 and 7 and the compressed-profile diagnostic are each logged by name under
        // ProfileInstaller.
        assertEquals(listOf("RESULT_INSTALL_SUCCESS", "RESULT_IO_EXCEPTION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.map { it.msg })
        assertEquals(Log.ERROR, logs[1].type)
        // The failing result is logged at ERROR with the given exception attached.
        assertSame(error, logs[1].throwable)
    }

    @Test fun installedFilesAreReachableThroughTheLoader() {
        val dir = tmp.newFolder("classes")
        // The parent is null, so resources resolve only from the temporary classes folder.
        val loader = URLClassLoader(arrayOf(dir.toURI().toURL()), null)
        val zip = tmp.newFile("profile.zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("baseline.prof")); it.write("abc".toByteArray()) }
        // Extracts the zipped baseline.prof into the folder, where the loader can then find it.
        assertTrue(handler.installCompressedProfile(loader, zip, dir, false))
        assertEquals("abc", loader.getResource("baseline.prof").readText())
        // A loose file is copied into the same folder.
        handler.installProfileFiles(loader, hashSetOf(tmp.newFile("extra.prof").apply { writeText("xyz") }))
        assertEquals("xyz", loader.getResource("extra.prof").readText())
        // Once the zip's contents are installed, the same zip and folder report that installation
        // can be skipped.
        assertTrue(handler.shouldSkipFile(loader, zip, dir))
    }

    @Test fun compressStackTraceKeepsTenCopiesOfARepeatedRun() {
        fun frame(n: String) = StackTraceElement("C", n, "C.kt", 1)
        val run = listOf(frame("a"), frame("b"))
        // One main frame followed by the a,b pair 12 times compresses to the main frame and 10
        // repetitions.
        val trace = (listOf(frame("main")) + List(12) { run }.flatten()).toTypedArray()
        assertArrayEquals((listOf(frame("main")) + List(10) { run }.flatten()).toTypedArray(), handler.compressStackTrace(trace))
        val plain = arrayOf(frame("x"), frame("y"))
        // A trace with no repeated run comes back as the same array instance.
        assertSame(plain, handler.compressStackTrace(plain))
    }

    @Test fun meResponseSetsTheCurrentProfile() {
        handler.onSuccess(JSONObject("""{"id":"7","first_name":"Ada","last_name":"L","name":"Ada L","link":"https://x/7"}"""))
        val profile = ProfileManager.getInstance().currentProfile!!
        // The JSON has no middle_name, which yields an empty string. The missing picture yields a
        // null uri.
        assertEquals(listOf("7", "Ada", "", "L", "Ada L"), listOf(profile.id, profile.firstName, profile.middleName, profile.lastName, profile.name))
        assertEquals("https://x/7", profile.linkUri.toString())
        assertNull(profile.pictureUri)
    }

    @Test fun meRequestProblemsAreLogged() {
        handler.onSuccess(null)
        handler.onFailure(GraphException("offline"))
        // A null response and a graph error each log one line under tag N.
        assertEquals(
            listOf("No user ID returned on Me request", "Got unexpected exception: profile.GraphException: offline"),
            ShadowLog.getLogsForTag("N").map { it.msg }
        )
    }

    @Test fun capturedMediaIsSentToTheDartSide() {
        val messenger = DartMessenger()
        val calls = ArrayList<ChannelCall>()
        // Records every method call decoded from the media channel.
        messenger.setMessageHandler(MediaPlugin.CHANNEL, MessageHandler { msg, _ -> calls.add(StandardCodec.INSTANCE.decodeMethodCall(msg)) }, null)
        val callback = MediaPlugin.attach(messenger)
        val file = MediaFile(byteArrayOf(1, 2), "image/jpeg", "front.jpg")
        callback.onMediaCaptured(MediaResult.DocumentResult(file, DocumentMetadata("front", "passport", "GBR")))
        callback.onMediaCaptured(MediaResult.LivenessResult(file))
        callback.onMediaCaptured(MediaResult.SelfieResult(file))
        assertEquals(listOf("onMediaCaptured"), calls.map { it.method }.distinct())
        // Document, liveness and selfie results are each sent as onMediaCaptured with their own
        // resultType.
        assertEquals(listOf("documentResult", "livenessResult", "selfieResult"), calls.map { it.argument<String>("resultType") })
        assertEquals(mapOf("side" to "front", "type" to "passport", "issuingCountry" to "GBR"), calls[0].argument<Map<*, *>>("fileMetadata"))
        val data = calls[2].argument<Map<*, *>>("data")!!
        assertArrayEquals(byteArrayOf(1, 2), data["fileData"] as ByteArray)
        assertEquals("front.jpg", data["fileName"])
        // An unrecognized MediaResult subclass throws MediaException and sends nothing, so the
        // call count stays at 3.
        assertThrows(MediaException::class.java) { callback.onMediaCaptured(object : MediaResult() {}) }
        assertEquals(3, calls.size)
    }

    @Test fun sourceRecordBecomesAPlatformRecord() {
        // Every field carries over in order, the null included.
        assertEquals(PlatformRecord("a", 1, null, 2L), handler.toPlatformRecord(SourceRecord("a", 1, null, 2L)))
    }
}
