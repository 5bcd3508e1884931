/*
 * Holds the shared constant state for a state-based drawable, including its state sets and two
 * caches. A copy built from orig reuses orig's state-set array and both cache objects, so those
 * are shared rather than duplicated. Without orig, the state sets and caches start empty. Both
 * newDrawable overloads build a StateDrawableImpl on top of this state.
 */
package app.drawables;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.collection.AnimationCache;
import app.collection.StateCache;

public final class StateDrawable extends StateDrawableBase {

	public AnimationCache animationCache;
	public StateCache stateCache;
	public static final int FLAG_NONE = 0;
	
    public StateDrawable(final StateDrawable orig, final StateDrawableImpl res, final Resources r) {
        super(orig, res, r);

        if (orig != null) {
            this.stateSets = orig.stateSets;
        } else {
            // One state-set slot per child drawable; drawables must already be filled in by the
            // superclass constructor.
            this.stateSets = new int[drawables.length][];
        }

        if (orig != null) {
            stateCache = orig.stateCache;
            animationCache = orig.animationCache;
        } else {
            stateCache = new StateCache();
            animationCache = new AnimationCache();
        }

    }
    
	@Override
    public final Drawable newDrawable() {
        return new StateDrawableImpl(this, null);
    }

	@Override
    public final Drawable newDrawable(final Resources r) {
        return new StateDrawableImpl(this, r);
    }
}
