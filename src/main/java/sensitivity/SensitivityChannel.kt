package sensitivity

/** The content-sensitivity channel; [handler] is the SensitivityHandler once one is attached. */
class SensitivityChannel(var handler: Any? = null)
