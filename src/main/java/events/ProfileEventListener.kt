package events

import org.json.JSONObject
import profile.GraphException

/** The outcome of a profile ("me") request. */
interface ProfileEventListener {
    fun onSuccess(userJson: JSONObject?)

    fun onFailure(error: GraphException?)
}
