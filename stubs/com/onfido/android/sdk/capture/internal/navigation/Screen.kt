package com.onfido.android.sdk.capture.internal.navigation

/** Stands for the capture SDK's navigation screen. */
interface Screen
