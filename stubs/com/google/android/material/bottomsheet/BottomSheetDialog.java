package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Stands for Material's bottom-sheet dialog: its sheet k, the sheet's behaviour h and its edge-to-edge callback o. */
public class BottomSheetDialog extends Dialog {
    public final BottomSheetBehavior h = new BottomSheetBehavior();
    public View k;
    public BottomSheetBehavior.BottomSheetCallback o;

    public BottomSheetDialog(Context context, View sheet) {
        super(context);
        k = sheet;
    }
}
