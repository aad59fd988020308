package io.flutter.view

/** Stands for the engine's accessibility channel handler (shrunk name): [a] is its accessibility bridge. */
class a_2(@JvmField val a: Any?)
