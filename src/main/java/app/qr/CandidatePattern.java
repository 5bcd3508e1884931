/*
 * A scan point that also carries an estimated module size and a count; mode 0 of
 * ClosestCandidateComparator ranks by that count first.
 */
package app.qr;

import barcode.ScanPoint;

public final class CandidatePattern extends ScanPoint {
    public final int count;
    public final float estimatedModuleSize;

    public CandidatePattern(final float x, final float y, final float estimatedModuleSize, final int count) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
        this.count = count;
    }
}
