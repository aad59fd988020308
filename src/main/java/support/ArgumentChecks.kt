package support

/** Argument checks that take the message first. */
typealias ArgumentChecks = checks.Checks
