package sessions

import appcore.AppHandle
import java.util.UUID

/** The session components of one app: the app and the id of the session they started. */
data class SessionComponents(val app: AppHandle, val sessionId: String) {
    companion object {
        /** Builds the components of [app] with a new session id. */
        @JvmStatic
        fun create(app: AppHandle): SessionComponents = SessionComponents(app, UUID.randomUUID().toString())
    }
}
