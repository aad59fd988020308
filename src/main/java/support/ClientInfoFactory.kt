package support

/** Builds client information. */
class ClientInfoFactory(val kind: Int)
