/*
 * Comparator wrapper: order 0 passes ScoreItem pairs to the delegate unchanged, and any other
 * order swaps the arguments to reverse the delegate's ordering.
 */
package app.grades;

import android.util.Log;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int order;
    public final Comparator delegate;

    public SortComparator(Comparator delegate, int order) {
        this.order = order;
        this.delegate = delegate;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        Comparator cmp = this.delegate;
        switch (order) {
            case 0:
                ScoreItem leftItem = (ScoreItem) left;
                ScoreItem rightItem = (ScoreItem) right;
                int result = 0;

                    // The arguments are cast first; the instanceof test then fails only for null,
                    // which is logged and compared as equal.
                    if ((leftItem instanceof ScoreItem) && (rightItem instanceof ScoreItem)) {
                        Object o1 = leftItem;
                        Object o2 = rightItem;
                        result = cmp.compare(o1, o2);
                    } else {
                        Log.w("tqmc.GradeDetailTexts", "Unexpected sort row instance");
                    }

                return result;
            default:
                return cmp.compare(right, left);
        }
    }
}
