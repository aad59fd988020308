package requestoptions

/** Options of a capture request being built. */
class RequestOptionsBuilder
