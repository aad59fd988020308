package jose

/** A JOSE header; [criticalParams] lists its "crit" names, null when it has none. */
class JoseHeader(val criticalParams: Set<String>? = null)
