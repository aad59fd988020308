// Stand-in for the ID-capture SDK's screen navigator.
package com.onfido.android.sdk.capture.internal.navigation

/** Moves between the capture flow's screens. */
class Navigator
