package app.content

import app.camera.TaggedWrapper

/** Received content: a wrapper of the platform ContentInfo. */
class ContentPayload(@JvmField val compat: TaggedWrapper)
