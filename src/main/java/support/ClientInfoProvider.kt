package support

/** Provides client information. */
class ClientInfoProvider(val kind: Int)
