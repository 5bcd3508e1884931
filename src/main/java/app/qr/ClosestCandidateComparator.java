/*
 * Orders CandidatePattern objects in one of two ways, selected by mode. Mode 0 puts higher counts
 * first and, on equal counts, puts first the candidate whose estimated module size is closer to
 * averageModuleSize. Any other mode ignores count and puts first the candidate farther from the
 * average. Both compare methods read the mutable mode field, so changing it alters later
 * comparisons.
 */
package app.qr;

import java.io.Serializable;
import java.util.Comparator;

public final class ClosestCandidateComparator implements Comparator, Serializable {
    public final float averageModuleSize;
    public int mode;

    /**
     * Stores mode exactly as given, unlike the other constructor; any value other than 0 selects
     * the distance-only branch.
     */
    public ClosestCandidateComparator(final int mode, final float averageModuleSize) {
        this.mode = mode;
        this.averageModuleSize = averageModuleSize;
    }

    public ClosestCandidateComparator(final float averageModuleSize, final int mode) {
        // any mode other than 1 falls back to mode 0
        this(mode != 1 ? 0 : 1, averageModuleSize);
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        switch (mode) {
            case 0:
                return compareCandidates((CandidatePattern) o, (CandidatePattern) o2);
            default:
                return compareCandidates((CandidatePattern) o, (CandidatePattern) o2);
        }
    }

    public final int compareCandidates(CandidatePattern c1, CandidatePattern c2) {
        switch (mode) {
            case 0: {
                final int count = c2.count;
                final int count2 = c1.count;
                if (count == count2) {
                    float distance = Math.abs(c2.estimatedModuleSize - this.averageModuleSize);
                    float distance2 = Math.abs(c1.estimatedModuleSize - this.averageModuleSize);
                    if (distance < distance2) {
                        return 1;
                    }
                    int i;
                    if (distance == distance2) {
                        i = 0;
                    } else {
                        i = -1;
                    }
                    return i;
                }
                // This is c2.count minus c1.count: counts of 5 for c1 and 3 for c2 give -2, so the
                // higher-count c1 sorts first.
                return count - count2;
            }
            default: {
                float distance = Math.abs(c2.estimatedModuleSize - this.averageModuleSize);
                float distance2 = Math.abs(c1.estimatedModuleSize - this.averageModuleSize);
                // With an average of 3.0, c1 at 2.0 (distance 1) and c2 at 3.5 (distance 0.5),
                // this returns -1, and c1 sorts first.
                if (distance < distance2) {
                    return -1;
                }
                int i;
                if (distance == distance2) {
                    i = 0;
                } else {
                    i = 1;
                }
                return i;
            }
        }
    }
}
