/*
 * Command that moves a side sheet to a given state when performed. It rejects states 1 and 2 and
 * applies any other state either at once or, through a BehaviorRunnable, after pending layout.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.task.BehaviorRunnable;
import app.view.ViewCommand;

import java.lang.ref.Reference;

public final class StateAccessibilityAction implements ViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public StateAccessibilityAction(SideSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view) {
        int i = SideSheetBehavior.w;
        SideSheetBehavior sideSheetBehavior = this.behavior;
        final int targetState = this.state;
        // States 1 and 2 are refused with an IllegalArgumentException whose message names them
        // DRAGGING and SETTLING.
        if (targetState == 1 || targetState == 2) {
            throw new IllegalArgumentException(
                    android.support.v4.media.a_2.l(new StringBuilder("STATE_"), (targetState == 1 ? "DRAGGING" : "SETTLING"), " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.p;
        // Without a live sheet view in behavior.p, the state is set through behavior.s directly.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.s(targetState);
        } else {
            final View sheetView = (View) sideSheetBehavior.p.get();
            final BehaviorRunnable settleRunnable = new BehaviorRunnable(targetState, 1, sideSheetBehavior);
            ViewParent parent = sheetView.getParent();
            // apply the state after a pending layout when the sheet is attached
            if (parent == null || !parent.isLayoutRequested() || !sheetView.isAttachedToWindow()) {
                // Runs synchronously when the view has no parent, no layout is requested, or the
                // view is detached.
                settleRunnable.run();
            } else {
                sheetView.post(settleRunnable);
            }
        }
        // Reports success on every path that does not throw.
        return true;
    }
}
