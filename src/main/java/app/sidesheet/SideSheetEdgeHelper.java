/*
 * Computes edge-dependent geometry for a side sheet from the behavior's dimensions. It gives
 * hidden and expanded horizontal offsets, the open fraction, and the release tests the drag
 * callback uses. Each method branches on edge, with 0 for the left-edge case.
 */
package app.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.helper.AppUtil;

public final class SideSheetEdgeHelper extends AppUtil {
    // 0 for a sheet on the left edge, otherwise the right edge
    public final int edge;
    public final SideSheetBehavior behavior;

    public SideSheetEdgeHelper(SideSheetBehavior behavior, int edge) {
        this.edge = edge;
        this.behavior = behavior;
    }

    /**
     * Edge 0 places the hidden sheet left of zero, e.g. l=300 and o=16 give -316; other edges use
     * behavior.m, e.g. 1080.
     */
    public final int getHiddenOffset() {
        switch (this.edge) {
            case 0:
                return -this.behavior.l - this.behavior.o;
            default:
                return this.behavior.m;

        }
    }

    /**
     * The result is clamped at 0. For the right edge it sits l+o before the hidden offset, e.g.
     * 1080-300-16 = 764.
     */
    public final int getExpandedOffset() {
        switch (this.edge) {
            case 0:
                return Math.max(0, this.behavior.n + this.behavior.o);
            default:
                return Math.max(0, (this.getHiddenOffset() - this.behavior.l) - this.behavior.o);

        }
    }

    /**
     * Maps a position linearly between the hidden offset (0) and the expanded offset (1). For edge
     * 0 with hidden -316 and expanded 16, -150 gives 166/332 = 0.5; for the right edge with 1080
     * and 764, 922 gives 158/316 = 0.5.
     */
    public final float calculateFraction(int position) {
        switch (this.edge) {
            case 0:
                float hiddenOffset = this.getHiddenOffset();
                return (position - hiddenOffset) / (this.getExpandedOffset() - hiddenOffset);
            default:
                float hiddenOffset2 = this.getHiddenOffset();
                return (hiddenOffset2 - position) / (hiddenOffset2 - this.getExpandedOffset());

        }
    }

    /**
     * Projects the sheet's edge by velocity times behavior.k and tests whether the magnitude of
     * that value exceeds 0.5.
     */
    public final boolean isSwipeBeyondThreshold(View view, float velocity) {
        switch (this.edge) {
            case 0:
                return Math.abs((view.getLeft() + (velocity * behavior.k)) - 0.0F) > 0.5F;
            default:
                return Math.abs((view.getRight() + (velocity * behavior.k)) - 0.0F) > 0.5F;

        }
    }

    /**
     * Uses integer halving of the offsets. With hidden 1080 and expanded 764 the right-edge branch
     * is true for left > 922; for edge 0 with -316 and 16 it is true for right < 166.
     */
    public final boolean isPastHalfway(View view) {
        switch (this.edge) {
            case 0:
                return view.getRight() < (this.getExpandedOffset() - this.getHiddenOffset()) / 2;
            default:
                int left = view.getLeft();
                int hiddenOffset = this.getHiddenOffset();
                return left > (hiddenOffset + this.getExpandedOffset()) / 2;

        }
    }

    public final boolean isFlingOutward(float xVelocity) {
        switch (this.edge) {
            case 0:
                return xVelocity > 0.0F;
            default:
                return xVelocity < 0.0F;

        }
    }

    /**
     * Both edges use the same test: horizontal speed above 500 and above the vertical speed.
     */
    public final boolean isFlingFast(float xVelocity, float yVelocity) {
        switch (this.edge) {
            case 0:
                return Math.abs(xVelocity) > Math.abs(yVelocity)
                        && Math.abs(xVelocity) > 500;
            default:
                return Math.abs(xVelocity) > Math.abs(yVelocity)
                        && Math.abs(xVelocity) > 500;

        }
    }
}
