package com.google.android.datatransport.cct

/** Stands for the transport library's factory of the Clearcut backend. */
open class CctBackendFactory
