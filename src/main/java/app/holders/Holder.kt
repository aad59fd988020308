package app.holders

/** What an asynchronous task carries along; [kind] tells what for. */
class Holder(val kind: Int)
