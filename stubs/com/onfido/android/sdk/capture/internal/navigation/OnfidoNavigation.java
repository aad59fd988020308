// Stand-in for the ID-capture SDK's navigation holder.
package com.onfido.android.sdk.capture.internal.navigation;

/** Holds the navigator of the capture flow, null while it has none. */
public class OnfidoNavigation {
    public final Navigator navigator;

    public OnfidoNavigation(Navigator navigator) {
        this.navigator = navigator;
    }
}
