package profile

/** Holds the current user profile for the whole app. */
class ProfileManager private constructor() {
    var currentProfile: UserProfile? = null
        private set

    /** The profile last set with writeToCache, kept for the next start. */
    var cachedProfile: UserProfile? = null
        private set

    fun setCurrentProfile(profile: UserProfile?, writeToCache: Boolean) {
        currentProfile = profile
        if (writeToCache) {
            cachedProfile = profile
        }
    }

    companion object {
        private val instance = ProfileManager()

        fun getInstance(): ProfileManager = instance
    }
}
