/*
 * A scan point that also carries an estimated module size, as built and merged by FinderScanner.
 */
package app.qr;

import barcode.ScanPoint;

public final class FinderPattern extends ScanPoint {
    public final float estimatedModuleSize;

    public FinderPattern(final float x, final float y, final float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }
}
