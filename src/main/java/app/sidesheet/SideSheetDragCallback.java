/*
 * Drag callback for a side sheet. It decides which view may be captured and bounds horizontal
 * movement using the SideSheetEdgeHelper held in behavior.a. It keeps the vertical position fixed
 * and shifts a sibling view's margin as the sheet slides. On release it picks a target state and
 * hands it to behavior.u. Every edge-dependent decision goes through that helper, whose edge field
 * selects the left-edge branch (0) or the other branch.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.helper.AppUtil;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

public final class SideSheetDragCallback extends AppUtil {
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(SideSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        // A drag state of 1 is forwarded to behavior.s only when behavior.g is set; other states
        // are ignored here.
        if (state == 1 && this.behavior.g) {
            this.behavior.s(1);
        }
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        // The range is the sum of behavior.l and behavior.o, whatever the edge.
        return this.behavior.l + this.behavior.o;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        SideSheetEdgeHelper edgeHelper;
        int minLeft;
        int maxLeft;
        edgeHelper = this.behavior.a;
        // Lower bound: for edge 0 it is the negated behavior.l, otherwise the helper's expanded
        // offset, e.g. 764 when m=1080, l=300 and o=16.
        switch (edgeHelper.edge) {
            case 0:
                minLeft = -edgeHelper.behavior.l;
                break;
            default:
                minLeft = edgeHelper.getExpandedOffset();
                break;
        }
        edgeHelper = this.behavior.a;
        // Upper bound: behavior.o for edge 0, otherwise behavior.m; both bounds go with left to
        // a_2.m.
        switch (edgeHelper.edge) {
            case 0:
                maxLeft = edgeHelper.behavior.o;
                break;
            default:
                maxLeft = edgeHelper.behavior.m;
                break;
        }
        return com.google.android.material.timepicker.a_2
                .m(left, minLeft, maxLeft);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top) {
        // Returning the current top keeps the sheet from moving vertically during a drag.
        return view.getTop();
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        Reference reference = this.behavior.q;
        View siblingView = reference != null ? (View) reference.get() : null;
        if (siblingView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) siblingView.getLayoutParams();
            if (layoutParams != null) {
                SideSheetBehavior sideSheetBehavior = this.behavior;
                SideSheetEdgeHelper edgeHelper = sideSheetBehavior.a;
                int viewLeft = view.getLeft();
                int right = view.getRight();
                switch (edgeHelper.edge) {
                    case 0:
                        // For edge 0 the sibling's left margin is set to the sheet's right
                        // coordinate, but only while the sheet's left is at or below behavior.m.
                        if (viewLeft <= edgeHelper.behavior.m) {
                            layoutParams.leftMargin = right;
                        }
                        break;
                    default:
                        // Otherwise the right margin is the distance from the sheet's left to
                        // behavior.m, e.g. m=1080 and left=800 give 280.
                        if (viewLeft <= edgeHelper.behavior.m) {
                            layoutParams.rightMargin = edgeHelper.behavior.m - viewLeft;
                        }
                        break;
                }
                // Reassigning the layout params is what makes the changed margin take effect.
                siblingView.setLayoutParams(layoutParams);
            }
        }

        Set set = this.behavior.u;
        if (!set.isEmpty()) {
            this.behavior.a.calculateFraction(left);
            Iterator iterator = set.iterator();
            if (iterator.hasNext()) {
                android.support.v4.media.a_2.n(iterator.next());
                throw null;
            }
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        // The target defaults to 3, and the branches below only ever choose 3 or 5. A fling that
        // the helper reports as outward (positive x for edge 0, negative otherwise) keeps 3.
        int state = 3;
        boolean boolResult = this.behavior.a.isFlingOutward(xVelocity);

        SideSheetBehavior sideSheetBehavior;

        sideSheetBehavior = this.behavior;
        if (boolResult) {
            state = 3;
        } else if (sideSheetBehavior.a.isSwipeBeyondThreshold(view, xVelocity)) {
            sideSheetBehavior = this.behavior;
            // When the velocity-projected position passes the threshold, a fast horizontal fling
            // or a sheet past halfway gives 5; otherwise the state stays 3.
            if (!(sideSheetBehavior.a.isFlingFast(xVelocity, yVelocity)
                    || sideSheetBehavior.a.isPastHalfway(view))) {
                state = 3;
            } else {
                state = 5;
            }
        } else if (xVelocity == 0.0F
                || !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
            // With no horizontal velocity, or one no larger than the vertical one, the sheet's
            // left picks the nearer offset. It gets 3 only when strictly nearer the expanded
            // offset, so ties give 5.
            int left = view.getLeft();
            if (!(Math.abs(left - this.behavior.a.getExpandedOffset()) < Math.abs(left - this.behavior.a.getHiddenOffset()))) {
                state = 5;
            }
        } else {
            // Remaining case: a dominant horizontal fling that is not outward and did not pass the
            // threshold.
            state = 5;
        }

        this.behavior.u(view, state, true);
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int state = this.behavior.h;
        // No view is captured while behavior.h is 1; otherwise only the view held in behavior.p
        // can be captured.
        if (state == 1) {
            return false;
        } else {
            Reference reference = this.behavior.p;
            return reference != null && reference.get() == view;
        }
    }
}
