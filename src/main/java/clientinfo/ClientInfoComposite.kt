package clientinfo

import deferred.DeferredProvider
import support.ClientInfoFactory
import support.ClientInfoProvider

/** The client information of this platform, with its factory, provider and scope. */
class ClientInfoComposite(
    val factory: ClientInfoFactory,
    val provider: ClientInfoProvider,
    val scope: ClientScope,
    val platformInfo: PlatformClientInfo,
    val deferred: DeferredProvider,
)

/** Where client information applies; [all] is every scope. */
class ClientScope private constructor() {
    companion object {
        @JvmField
        val all = ClientScope()
    }
}

/** Client information that the platform supplies. */
open class PlatformClientInfo
