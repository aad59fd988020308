package androidx.recyclerview.widget;

/**
 * Stands for RecyclerView's view-bounds check flags (shrunk name). b and c are the parent's start
 * and end, d and e the child's; a holds the wanted comparison flags, one nibble per comparison.
 */
public class D0_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;

    /** GT = 1, EQ = 2, LT = 4. */
    private static int compare(int x, int y) {
        return x > y ? 1 : x == y ? 2 : 4;
    }

    /** True when every nibble of a that has a bit set holds the bit of its actual comparison. */
    public boolean a() {
        int[] actual = {compare(d, b), compare(d, c), compare(e, b), compare(e, c)};
        for (int i = 0; i < 4; i++) {
            int want = (a >> (4 * i)) & 0xF;
            if (want != 0 && (want & actual[i]) == 0) {
                return false;
            }
        }
        return true;
    }
}
