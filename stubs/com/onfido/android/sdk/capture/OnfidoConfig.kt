package com.onfido.android.sdk.capture

/** Stands for the ID-capture SDK's configuration: here only the workflow it runs. */
class OnfidoConfig(@JvmField val workflowConfig: Any?)
