package crypto

/** How a key's output is prefixed. */
enum class KeyVariant { TINK, CRUNCHY, NO_PREFIX }
