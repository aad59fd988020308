package app.crypto.providers

import java.security.Provider

/** The JCA provider that a crypto operation of [kind] uses; null means the default providers. */
class ProviderHolder(val kind: Int) {
    var provider: Provider? = null
}
