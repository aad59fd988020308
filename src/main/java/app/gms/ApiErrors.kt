package app.gms

import com.google.android.gms.common.api.Status

/** A failed API call, carrying its status. */
class ApiError(@JvmField val status: Status) : Exception("${status.statusCode}: ${status.statusMessage}")

object ApiErrors {
    @JvmStatic
    fun fromStatus(status: Status): Exception = ApiError(status)
}
