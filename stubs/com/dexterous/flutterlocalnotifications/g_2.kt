package com.dexterous.flutterlocalnotifications

/** Stands for the local-notifications plugin's permission callback (shrunk name). */
interface g_2 {
    /** A permission request is already running. */
    fun e()

    /** The request ended with [granted]. */
    fun m(granted: Boolean)
}
