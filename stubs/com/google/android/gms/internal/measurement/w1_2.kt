package com.google.android.gms.internal.measurement

/** Stands for Play services' boolean-setting flags type. */
class w1_2
