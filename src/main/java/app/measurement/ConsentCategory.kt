package app.measurement

/** The kinds of storage a user consents to. */
enum class ConsentCategory {
    AD_STORAGE,
    ANALYTICS_STORAGE
}
