package support

/** Views kept for reuse. */
class ViewPool
