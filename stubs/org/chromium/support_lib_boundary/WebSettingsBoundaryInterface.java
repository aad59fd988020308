package org.chromium.support_lib_boundary;

/** Stands for the WebView support library's boundary to a WebView's settings; the WebView hands it in. */
public interface WebSettingsBoundaryInterface {
    void setPaymentRequestEnabled(boolean enabled);
}
