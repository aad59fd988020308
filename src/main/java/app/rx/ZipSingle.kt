package app.rx

/** A zip of one source: its value goes to [zipper] as a one-element array. */
class ZipSingle(@JvmField val zipper: Any?)
