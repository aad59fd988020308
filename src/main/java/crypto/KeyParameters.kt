package crypto

/** The parameters of an AES key: its size in bytes and its output prefix variant. */
data class KeyParameters(val keySize: Int, val variant: KeyVariant)
