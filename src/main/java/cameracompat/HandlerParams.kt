package cameracompat

import android.os.Handler

/** The handler that camera callbacks run on. */
class HandlerParams(@JvmField val handler: Handler?)
