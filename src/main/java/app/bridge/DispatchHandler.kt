/*
 * Backs many unrelated callback interfaces from one class: it encodes Data Matrix Base256 blocks,
 * picks a barcode writer by format, logs and delegates profile installation, looks up camcorder
 * profiles, shortens repetitive stack traces, builds a user profile from JSON, forwards captured
 * media over a channel and reads settings. Most methods keep no state between calls and do not
 * depend on one another. The only stored value is kind, which getFlagValue alone reads, so callers
 * choose a setting by choosing one of the companion instances.
 */
package app.bridge

import android.media.CamcorderProfile
import android.net.Uri
import android.util.Log
import barcode.BarcodeFormat
import barcode.BarcodeWriter
import callbacks.CallbackSupplier
import codec.ByteEncoder
import com.google.android.gms.internal.measurement.A1_2
import com.google.android.gms.internal.measurement.X1_2
import com.google.android.gms.internal.measurement.Z1_2
import com.google.android.gms.internal.measurement.l1_2
import com.google.android.gms.internal.measurement.n1_2
import com.google.android.gms.internal.measurement.v1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.gms.internal.measurement.x1_2
import com.google.android.gms.internal.measurement.y1_2
import com.google.android.gms.internal.measurement.z1_2
import com.onfido.android.sdk.capture.config.DocumentMetadata
import com.onfido.android.sdk.capture.config.MediaCallback
import com.onfido.android.sdk.capture.config.MediaResult
import conversion.RecordConverter
import conversion.SourceRecord
import core.ProfileBackend
import core.UpcAWriter
import datamatrix.EncodableWriter
import datamatrix.EncoderState
import encoding.ByteUtils
import errors.MediaException
import events.ProfileEventListener
import events.ProfileEventSink
import filters.FileFilter
import flags.FlagProvider
import flags.FlagRegistry
import installer.ProfileFileInstaller
import installer.ProfileSetInstaller
import java.io.File
import java.util.EnumMap
import kotlin.Pair
import listeners.InstallListener
import logging.InstallResultLogger
import maps.MapUtils
import matrix.BitMatrix
import matrixcode.DataMatrixWriter
import media.MediaBridge
import oned.CodabarWriter
import oned.EanUpcWriter
import oned.OneDWriter
import org.json.JSONObject
import pdf.PdfWriter
import profile.GraphException
import profile.ProfileManager
import profile.UserProfile
import records.PlatformRecord
import writers.MultiWriter

/**
 * Shared implementation behind several callback interfaces; [kind] only selects
 * which setting [getFlagValue] reads.
 */
class DispatchHandler(@JvmField val kind: Int) : ProfileBackend,
    RecordConverter,
    BarcodeWriter,
    CallbackSupplier,
    InstallResultLogger,
    EncodableWriter,
    MediaCallback,
    ProfileEventListener,
    ProfileEventSink,
    InstallListener,
    FlagProvider {

    /**
     * One instance per kind from 15 to 29; they differ only in kind, and kind 29 is read through
     * the else branch of getFlagValue.
     */
    companion object {
        @JvmField val BOOLEAN_SETTING = DispatchHandler(15)
        @JvmField val STRING_SETTING = DispatchHandler(16)
        @JvmField val MAX_REALTIME_EVENTS_PER_DAY = DispatchHandler(17)
        @JvmField val SGTM_UPLOAD_RETRY_INTERVAL = DispatchHandler(18)
        @JvmField val SGTM_MAX_QUEUED_BATCHES = DispatchHandler(19)
        @JvmField val CONFIG_CACHE_TIME = DispatchHandler(20)
        @JvmField val UPLOAD_MINIMUM_DELAY = DispatchHandler(21)
        @JvmField val UPLOAD_RETRY_TIME = DispatchHandler(22)
        @JvmField val IDLE_DISCONNECT_MILLIS = DispatchHandler(23)
        @JvmField val TEST_CACHED_LONG_FLAG = DispatchHandler(24)
        @JvmField val MAX_BUNDLES_PER_ITERATION = DispatchHandler(25)
        @JvmField val ATTRIBUTION_URI_SCHEME = DispatchHandler(26)
        @JvmField val ATTRIBUTION_EVENT_PARAMS = DispatchHandler(27)
        @JvmField val MAX_TRIGGER_URIS_QUERIED_AT_ONCE = DispatchHandler(28)
        @JvmField val HOURLY_INTERVAL_FLAG = DispatchHandler(29)
    }

    // Writes the pending characters as a length-prefixed block with each byte randomized by position.
    override fun encode(state: EncoderState) {
        // Slot 0 holds the length header. It is filled in below only when more input follows or
        // the symbol needs padding; otherwise it stays zero and is still written.
        val builder = StringBuilder()
        builder.append('\u0000')
        var codewords: StringBuilder = state.codewords
        while (true) {
            val hasMore = state.hasMoreCharacters()
            // Re-read after each check, so the length used below reflects the codewords at the
            // moment the loop exits.
            codewords = state.codewords
            if (!hasMore) {
                break
            }
            builder.append(state.currentChar())
            // The position is advanced before the look-ahead, so the look-ahead starts at the
            // first character not yet taken into this block.
            val position = ++state.position
            // The look-ahead names the mode that fits from here. Once it is not Base256 (5), encoding 0
            // is selected and the loop stops after including the current character.
            if (ByteUtils.lookAhead(state.message, position, 5) != 5) {
                state.newEncoding = 0
                break
            }
        }
        // dataCount leaves out the header slot, while currentSize adds one header byte back; for
        // example, 10 existing codewords and 3 data characters give currentSize 14.
        val dataCount = builder.length - 1
        val currentSize = codewords.length + dataCount + 1
        state.updateSymbolInfo(currentSize)
        // Padding is needed whenever the chosen symbol holds more data than currentSize.
        val mustPad = state.symbolInfo.dataCapacity - currentSize > 0
        if (state.hasMoreCharacters() || mustPad) {
            // Up to 249 characters fit in one header byte. For 300 characters the first byte is
            // 300/250+249 = 250, and 300%250 = 50 is inserted after it, so the block grows by one.
            if (dataCount <= 249) {
                builder.setCharAt(0, dataCount.toChar())
            } else {
                // 1555 is the largest length whose first header byte, 1555/250+249 = 255, still
                // fits in a byte.
                if (dataCount > 1555) {
                    throw IllegalStateException("Message length not in valid ranges: $dataCount")
                }
                builder.setCharAt(0, (dataCount / 250 + 249).toChar())
                builder.insert(1, (dataCount % 250).toChar())
            }
        }
        val length = builder.length
        for (index in 0 until length) {
            val ch = builder[index]
            // The pseudo-random offset depends on the 1-based position of the next codeword. With
            // 9 codewords written and a character code of 50: 10*149 = 1490, 1490%255 = 215, plus
            // 1 gives 216, plus 50 gives 266, which wraps to 10.
            var value = (codewords.length + 1) * 149 % 255 + 1 + ch.code
            // The wrap keeps every written value in the range 0 to 255.
            if (value > 255) {
                value -= 256
            }
            state.writeCodeword(value.toChar())
        }
    }

    override fun getProfile(cameraId: Int, quality: Int): CamcorderProfile? =
        CamcorderProfile.get(cameraId, quality)

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun encodeBarcode(
        contents: String?,
        format: BarcodeFormat?,
        hints: EnumMap<*, *>?
    ): BitMatrix {
        // A null or unlisted format reaches the else branch and throws before any writer is built.
        val writer: BarcodeWriter = when (format) {
            BarcodeFormat.EAN_8 -> EanUpcWriter(1)
            BarcodeFormat.UPC_E -> EanUpcWriter(2)
            BarcodeFormat.EAN_13 -> EanUpcWriter(0)
            BarcodeFormat.UPC_A -> UpcAWriter(15)
            BarcodeFormat.QR_CODE -> MultiWriter(12)
            BarcodeFormat.CODE_39 -> OneDWriter(2)
            BarcodeFormat.CODE_93 -> OneDWriter(3)
            BarcodeFormat.CODE_128 -> OneDWriter(1)
            BarcodeFormat.ITF -> OneDWriter(0)
            BarcodeFormat.PDF_417 -> PdfWriter(12)
            BarcodeFormat.CODABAR -> CodabarWriter()
            BarcodeFormat.DATA_MATRIX -> DataMatrixWriter(8)
            BarcodeFormat.AZTEC -> MultiWriter(5)
            else -> throw IllegalArgumentException("No encoder available for format $format")
        }
        // The chosen writer receives the same three arguments unchanged.
        return writer.encodeBarcode(contents, format, hints)
    }

    override fun logInstallResult(code: Int, data: Any?) {
        // Codes without a name, such as 9, map to an empty message that is logged at debug level.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged as errors. For those codes data must be null or a
        // Throwable, since the cast otherwise throws ClassCastException.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
            return
        }
        Log.e("ProfileInstaller", message, data as Throwable?)
    }

    override fun installCompressedProfile(
        loader: ClassLoader?,
        sourceFile: File?,
        targetDir: File?,
        flag: Boolean
    ): Boolean =
        ProfileFileInstaller.install(loader, sourceFile, targetDir, flag, MultiWriter(10), "zip", DataMatrixWriter(10))

    override fun installProfileFiles(loader: ClassLoader?, files: HashSet<*>?) {
        ProfileSetInstaller.install(loader, files, FileFilter(11))
    }

    override fun toPlatformRecord(rec: Any?): Any {
        // A record of any other type makes the cast throw. The four components are copied across
        // in the same order.
        val record = rec as SourceRecord
        return PlatformRecord(record.first, record.second, record.third, record.fourth)
    }

    /**
     * Returns true for every input, so no file is ever reported as one to keep.
     */
    override fun shouldSkipFile(target: Any?, sourceFile: File?, targetFile: File?): Boolean = true

    // Removes repeated runs of frames once a run has been copied ten times in a row.
    override fun compressStackTrace(traces: Array<StackTraceElement>): Array<StackTraceElement> {
        // Maps each frame to the last index at which it was examined as the start of a step;
        // frames inside a skipped run are not recorded.
        val lastSeen = HashMap<StackTraceElement, Int>()
        val buffer = arrayOfNulls<StackTraceElement>(traces.size)
        var count = 0
        // Counts how many times in a row the current run has been matched; each unmatched frame
        // resets it to 1.
        var repeats = 1
        var index = 0
        while (index < traces.size) {
            val element = traces[index]
            val previous = lastSeen[element]
            var next = index
            var matched = false
            if (previous != null) {
                // The candidate run is the slice from previous up to index. The bounds check makes
                // sure an equally long slice starting at index fits before the array ends.
                val distance = index - previous
                if (index + distance <= traces.size) {
                    var offset = 0
                    while (offset < distance && traces[previous + offset] == traces[index + offset]) {
                        offset++
                    }
                    if (offset >= distance) {
                        val runLength = index - previous
                        // Copies continue while repeats goes from 1 to 9. The original run plus
                        // nine copies keeps ten occurrences in total, and later matches are
                        // skipped without copying.
                        if (repeats < 10) {
                            System.arraycopy(traces, index, buffer, count, runLength)
                            count += runLength
                            repeats++
                        }
                        // Moves the cursor to the run's last frame, so the next step starts just
                        // past the run whether or not it was copied.
                        next = runLength - 1 + index
                        matched = true
                    }
                }
            }
            if (!matched) {
                buffer[count] = traces[index]
                count++
                repeats = 1
                next = index
            }
            // Tracing A B A B A B: at index 2, A was last seen at 0, and frames 0–1 equal frames
            // 2–3, so both are copied and the cursor jumps to 4. At index 4 the same check copies
            // frames 4–5.
            lastSeen[element] = index
            index = next + 1
        }
        val trimmed = arrayOfNulls<StackTraceElement>(count)
        System.arraycopy(buffer, 0, trimmed, 0, count)
        @Suppress("UNCHECKED_CAST")
        return if (count < traces.size) trimmed as Array<StackTraceElement> else traces
    }

    override fun hasCamcorderProfile(cameraId: Int, quality: Int): Boolean =
        CamcorderProfile.hasProfile(cameraId, quality)

    override fun onSuccess(userJson: JSONObject?) {
        // A null JSON object logs a warning and returns without changing the current profile.
        val id: String? = if (userJson != null) userJson.optString("id") else null
        if (userJson == null || id == null) {
            Log.w("N", "No user ID returned on Me request")
            return
        }
        val link = userJson.optString("link")
        // A missing picture gives a null Uri because of the explicit null fallback.
        val picture = userJson.optString("profile_picture", null)
        val profile = UserProfile(
            id,
            userJson.optString("first_name"),
            userJson.optString("middle_name"),
            userJson.optString("last_name"),
            userJson.optString("name"),
            if (link != null) Uri.parse(link) else null,
            if (picture != null) Uri.parse(picture) else null
        )
        // The new profile is passed with a true flag to the shared profile manager instance.
        ProfileManager.Companion.getInstance().setCurrentProfile(profile, true)
    }

    override fun onMediaCaptured(result: MediaResult) {
        val channel = MediaBridge.channel
        // A LinkedHashMap keeps the keys in the order they are inserted.
        val map = LinkedHashMap<String, Any?>()
        // Each supported result records its type tag and its encoded file bytes. Only document
        // results add side, type and issuing country, and any other result type throws before
        // anything is sent.
        when (result) {
            is MediaResult.DocumentResult -> {
                map["resultType"] = "documentResult"
                map["data"] = ByteEncoder.encode(result.fileData)
                val documentMetadata: DocumentMetadata = result.documentMetadata
                map["fileMetadata"] = MapUtils.mapOf(
                    Pair("side", documentMetadata.side),
                    Pair("type", documentMetadata.type),
                    Pair("issuingCountry", documentMetadata.issuingCountry)
                )
            }
            is MediaResult.LivenessResult -> {
                map["resultType"] = "livenessResult"
                map["data"] = ByteEncoder.encode(result.fileData)
            }
            is MediaResult.SelfieResult -> {
                map["resultType"] = "selfieResult"
                map["data"] = ByteEncoder.encode(result.fileData)
            }
            else -> throw MediaException(11)
        }
        // The map is sent on the shared bridge channel with no result callback.
        channel.invokeMethod("onMediaCaptured", map, null)
    }

    override fun onFailure(error: GraphException?) {
        Log.e("N", "Got unexpected exception: $error")
    }

    /**
     * Each kind reads a single setting. Kinds 17, 19, 25 and 28 narrow the Long to Int, kind 15
     * returns a Boolean, and kinds 16, 26 and 27 return Strings.
     */
    override fun getFlagValue(): Any? = when (kind) {
        15 -> {
            // The value of this expression is discarded; it is only evaluated, along with its
            // cast, before the read on the next line.
            v1_2.b.a.a as w1_2
            x1_2.a.get() as Boolean
        }
        16 -> {
            // The registry and l1_2.b.get() results are discarded. They are evaluated, in this
            // order, before each read that follows them.
            FlagRegistry.items
            y1_2.b.a.a as z1_2
            A1_2.a.get() as String?
        }
        17 -> {
            FlagRegistry.items
            l1_2.b.get()
            (n1_2.a.g(74, "measurement.upload.max_realtime_events_per_day", 10L).get() as Long).toInt()
        }
        18 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(51, "measurement.sgtm.upload.retry_interval", 600000L).get() as Long?
        }
        19 -> {
            FlagRegistry.items
            l1_2.b.get()
            (n1_2.a.g(47, "measurement.sgtm.upload.max_queued_batches", 5000L).get() as Long).toInt()
        }
        20 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(5, "measurement.config.cache_time", 86400000L).get() as Long?
        }
        21 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(28, "measurement.upload.minimum_delay", 500L).get() as Long?
        }
        22 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(77, "measurement.upload.retry_time", 1800000L).get() as Long?
        }
        23 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(36, "measurement.service_client.idle_disconnect_millis", 5000L).get() as Long?
        }
        24 -> {
            FlagRegistry.items
            // Unlike its neighbours, this kind goes through X1_2 and Z1_2 rather than l1_2 and
            // n1_2.
            X1_2.b.get()
            Z1_2.a.g(1, "measurement.test.cached_long_flag", -1L).get() as Long?
        }
        25 -> {
            FlagRegistry.items
            l1_2.b.get()
            (n1_2.a.g(3, "measurement.max_bundles_per_iteration", 100L).get() as Long).toInt()
        }
        26 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.i(60, "measurement.rb.attribution.uri_scheme", "https").get() as String?
        }
        27 -> {
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.i(13, "measurement.rb.attribution.event_params", "value|currency").get() as String?
        }
        28 -> {
            FlagRegistry.items
            l1_2.b.get()
            (n1_2.a.g(25, "measurement.rb.attribution.max_trigger_uris_queried_at_once", 0L).get() as Long).toInt()
        }
        else -> {
            // Handles kind 29 and any other kind not listed above.
            FlagRegistry.items
            l1_2.b.get()
            n1_2.a.g(11, "45769094", 3600000L).get() as Long?
        }
    }
}
