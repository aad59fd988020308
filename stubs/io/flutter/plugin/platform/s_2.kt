package io.flutter.plugin.platform

import io.flutter.embedding.engine.FlutterJNI

/** Stands for the embedding's view host of the platform views (shrunk name): the engine it is attached to. */
class s_2 {
    @JvmField
    var e: FlutterJNI? = null
}
