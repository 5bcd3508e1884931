/*
 * Confirms a candidate found on a horizontal row by scanning the image column through its center.
 * The column must show a dark center run flanked by light runs, with a similar total length and
 * module-sized runs. A confirmed center is compared with the points stored in possibleCenters. If
 * one lies within one estimated module in x and y and has a compatible module size, the two are
 * averaged and returned; otherwise the new point is stored and null is returned. A pattern is
 * therefore only returned after a second matching hit, and stateCount is a scratch buffer reset on
 * each call.
 */
package app.qr;

import java.util.ArrayList;
import java.util.Iterator;

import matrix.BitMatrix;

public final class FinderScanner {
    public final BitMatrix image;
    public final int maxCount;
    public final float moduleSize;
    public final int originalTotal;
    public final ArrayList possibleCenters;
    public final int startX;
    public final int startY;
    public final int[] stateCount;

    public FinderScanner(final BitMatrix image, final int startX, final int startY, final int maxCount, final int originalTotal, final float moduleSize) {
        this.image = image;
        this.possibleCenters = new ArrayList(5);
        this.startX = startX;
        this.startY = startY;
        this.maxCount = maxCount;
        this.originalTotal = originalTotal;
        this.moduleSize = moduleSize;
        this.stateCount = new int[3];
    }

    /**
     * True only when each of the three runs differs from moduleSize by less than half of it: with
     * moduleSize 4, runs of 3 to 5 pass, while 2 or 6 fail.
     */
    public final boolean matchesModuleSize(final int[] counts) {
        final float moduleSize = this.moduleSize;
        final float tolerance = moduleSize / 2.0f;
        for (int i = 0; i < 3; ++i) {
            if (Math.abs(moduleSize - counts[i]) >= tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * counts holds the left, center and right run lengths of the row that ends at endColumn. With
     * endColumn 20 and counts {3, 4, 3}, centerX is 15 and each vertical run may reach at most 8
     * pixels.
     */
    public final FinderPattern crossCheckVertical(final int row, final int endColumn, final int[] counts) {
        final int leftCount = counts[0];
        final int centerCount = counts[1];
        final int rightCount = counts[2];
        final int total = leftCount + centerCount + rightCount;
        final float centerX = endColumn - rightCount - centerCount / 2.0f;
        final int column = (int) centerX;
        final int maxAllowed = centerCount * 2;
        final BitMatrix image = this.image;
        final int height = image.height;
        final int[] stateCount = this.stateCount;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        int i;
        // Counts set pixels upward from row. If this run reaches the top edge, i ends at -1 and
        // the candidate is rejected.
        for (i = row; i >= 0; --i) {
            if (!image.get(column, i)) {
                break;
            }
            final int current = stateCount[1];
            if (current > maxAllowed) {
                break;
            }
            stateCount[1] = current + 1;
        }
        float centerY = Float.NaN;
        if (i >= 0) {
            if (stateCount[1] <= maxAllowed) {
                while (i >= 0 && !image.get(column, i)) {
                    final int current = stateCount[0];
                    if (current > maxAllowed) {
                        break;
                    }
                    stateCount[0] = current + 1;
                    --i;
                }
                if (stateCount[0] <= maxAllowed) {
                    int below;
                    // The dark run continues below row and must end before the bottom edge, while
                    // the light runs above and below may reach the edges.
                    for (below = row + 1; below < height && image.get(column, below); ++below) {
                        final int current = stateCount[1];
                        if (current > maxAllowed) {
                            break;
                        }
                        stateCount[1] = current + 1;
                    }
                    if (below != height) {
                        if (stateCount[1] <= maxAllowed) {
                            while (below < height && !image.get(column, below)) {
                                final int current = stateCount[2];
                                if (current > maxAllowed) {
                                    break;
                                }
                                stateCount[2] = current + 1;
                                ++below;
                            }
                            // The vertical total must stay within 40% of the horizontal total:
                            // with a total of 10, sums from 7 to 13 pass.
                            if (stateCount[2] <= maxAllowed && Math.abs(stateCount[0] + stateCount[1] + stateCount[2] - total) * 5 < total * 2 && this.matchesModuleSize(stateCount)) {
                                centerY = below - stateCount[2] - stateCount[1] / 2.0f;
                            }
                        }
                    }
                }
            }
        }
        if (!Float.isNaN(centerY)) {
            final float moduleEstimate = (counts[0] + counts[1] + counts[2]) / 3.0f;
            final Iterator iterator = this.possibleCenters.iterator();
            while (iterator.hasNext()) {
                final FinderPattern finderPattern = (FinderPattern) iterator.next();
                if (Math.abs(centerY - finderPattern.y) <= moduleEstimate && Math.abs(centerX - finderPattern.x) <= moduleEstimate) {
                    final float estimatedModuleSize = finderPattern.estimatedModuleSize;
                    final float abs = Math.abs(moduleEstimate - estimatedModuleSize);
                    // Skips a stored point whose module size differs by more than 1 and also by
                    // more than its own size. Merged results are returned without being stored
                    // back.
                    if (abs > 1.0f && abs > estimatedModuleSize) {
                        continue;
                    }
                    return new FinderPattern((finderPattern.x + centerX) / 2.0f, (finderPattern.y + centerY) / 2.0f, (estimatedModuleSize + moduleEstimate) / 2.0f);
                }
            }
            this.possibleCenters.add(new FinderPattern(centerX, centerY, moduleEstimate));
        }
        return null;
    }
}
