package com.google.android.material.bottomsheet;

import android.view.View;
import java.util.ArrayList;

/** Stands for Material's bottom-sheet behaviour: the callbacks Y told when the sheet moves. */
public class BottomSheetBehavior {
    public final ArrayList<BottomSheetCallback> Y = new ArrayList<>();

    /** Tells every callback that the sheet slid to [offset]. */
    public void dispatchOnSlide(View sheet, float offset) {
        for (BottomSheetCallback callback : Y) {
            callback.onSlide(sheet, offset);
        }
    }

    /** Told when the sheet moves. */
    public abstract static class BottomSheetCallback {
        public abstract void onSlide(View sheet, float offset);
    }
}
