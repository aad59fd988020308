package com.android.billingclient.api

/** Stands for Play Billing's purchase: the purchase's JSON as Play sent it and its signature. */
class Purchase(val originalJson: String, val signature: String)
