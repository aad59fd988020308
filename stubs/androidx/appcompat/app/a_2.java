package androidx.appcompat.app;

import android.view.Menu;
import android.view.Window;

/**
 * Stands for appcompat's activity delegate (shrunk name): its window l_3, and the flag I that keeps
 * the action menu from being closed twice at once.
 */
public class a_2 {
    public Window l_3;
    public boolean I;

    public a_2(Window window) {
        l_3 = window;
    }

    /** Closes the action menu: tells the window callback that the action-bar panel (108) closed. */
    public void I(Menu menu) {
        if (I) {
            return;
        }
        I = true;
        Window.Callback callback = l_3.getCallback();
        if (callback != null) {
            callback.onPanelClosed(108, menu);
        }
        I = false;
    }
}
