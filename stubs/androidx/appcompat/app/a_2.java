package androidx.appcompat.app;

import android.content.Context;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stands for appcompat's activity delegate: the window's content frame and the views that the
 * status-bar guard works on.
 */
public class a_2 {
    /** The activity's context. */
    public Context k;
    /** The action-mode bar that the status bar may cover. */
    public View w;
    /** Scratch rects for fitting insets, made on first use. */
    public Rect g1;
    public Rect h1;
    /** The content frame. */
    public ViewGroup B;
    /** The status-bar guard view, once made. */
    public View D;
    /** Whether the action bar overlays the content. */
    public boolean I;

    public a_2(Context k, ViewGroup B, View w) {
        this.k = k;
        this.B = B;
        this.w = w;
    }

    /** The activity's window. */
    public Window l_3;
    private boolean closingActionMenu;

    /** Closes the action menu once: tells the window callback that the action-bar panel (108) closed. */
    public void I(Menu menu) {
        if (closingActionMenu) {
            return;
        }
        closingActionMenu = true;
        Window.Callback callback = l_3.getCallback();
        if (callback != null) {
            callback.onPanelClosed(108, menu);
        }
        closingActionMenu = false;
    }
}
