package com.google.android.gms.internal.measurement

/** Stands for Play services' string-setting flags type. */
class z1_2
