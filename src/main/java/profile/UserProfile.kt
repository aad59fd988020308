package profile

import android.net.Uri

/** The signed-in user's profile. */
data class UserProfile(
    val id: String,
    val firstName: String?,
    val middleName: String?,
    val lastName: String?,
    val name: String?,
    val linkUri: Uri?,
    val pictureUri: Uri?
)
