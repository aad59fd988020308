/*
 * Builds the contexts that transport backends are created with. Each create call samples both the
 * wall clock and the uptime clock at that moment.
 */
package transportcontext

import android.content.Context
import measurement.UptimeSource
import measurement.WallTimeSource

/** Makes the contexts that transport backends are created with. */
class CreationContextBuilder(
    @JvmField val context: Context,
    @JvmField val wallClock: WallTimeSource,
    @JvmField val monotonicClock: UptimeSource,
) {
    /**
     * Both clocks are read on every call, not once at construction, so each context records its
     * own creation time.
     */
    fun create(backendName: String) = CreationContext(context, wallClock.getTime(), monotonicClock.getTime(), backendName)
}

class CreationContext(
    @JvmField val context: Context,
    @JvmField val wallTime: Long,
    @JvmField val uptime: Long,
    @JvmField val backendName: String,
)
