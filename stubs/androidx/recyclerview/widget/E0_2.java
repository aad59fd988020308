package androidx.recyclerview.widget;

import android.view.View;

/**
 * Stands for RecyclerView's view-bounds callback (shrunk name): the parent's start b() and end
 * k(), the child at a position l(i), and a child's start a(v) and end n(v).
 */
public interface E0_2 {
    View l(int position);

    int b();

    int k();

    int a(View view);

    int n(View view);
}
