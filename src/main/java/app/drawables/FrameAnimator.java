/*
 * Turns an AnimationDrawable into an ObjectAnimator that steps its "currentIndex" from one end of
 * the frame list to the other. The constructor reads every frame duration in play order into a
 * FrameInterpolator. The total of these durations becomes the animator's length, and the
 * interpolator receives the per-frame timing. start, stop and reverse forward to that animator,
 * and canReverse only reports the flag passed in.
 */
package app.drawables;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;

import app.common.AppUtil;

public final class FrameAnimator extends AppUtil {

    public final boolean reversed;
    public final ObjectAnimator animator;

    public FrameAnimator(final AnimationDrawable drawable, final boolean firstFrame, final boolean reversed ) {
    	int lim = drawable.getNumberOfFrames();
    	// With firstFrame true the index runs backward, from lim - 1 to 0; for 4 frames that is 3
    	// down to 0. Otherwise it runs 0 up to 3.
    	int first = firstFrame ? ((int)lim - 1):0;
        int last = firstFrame ? 0 : ((int)lim -1);
        
        final FrameInterpolator prop = new FrameInterpolator();
        
        prop.frameCount = drawable.getNumberOfFrames();
        
        // Lazy init:
        if ((prop.durations == null) || (prop.durations.length < prop.frameCount)) {
        	prop.durations = new int[prop.frameCount];
        }
        
        
        int[] newDurations = prop.durations;
        int newTotalDuration = 0;
        int duration;
        for (int i = 0; i < prop.frameCount; i++) {
            // Durations are stored in play order, so when running backward slot i holds frame
            // count - 1 - i; with frames of 100, 200 and 300 ms the array becomes 300, 200, 100.
            duration = drawable.getDuration(firstFrame ? (prop.frameCount - i - 1) : i);
            newTotalDuration += duration;
            newDurations[i] = duration;
        }
        
        prop.totalDuration = newTotalDuration;
        
        final ObjectAnimator anim;
        (anim = ObjectAnimator.ofInt(drawable, "currentIndex", first, last)).setAutoCancel(true);
        // The animator lasts exactly the sum of the frame durations, e.g. 600 ms for the three
        // frames above.
        anim.setDuration(prop.totalDuration);
        anim.setInterpolator(prop);

        this.reversed = reversed;
        this.animator = anim;
    }

	@Override
    public final void start() {
        this.animator.start();
    }

	@Override
    public final void stop() {
        this.animator.cancel();
    }

    @Override
    public final boolean canReverse() {
        return this.reversed;
    }

    @Override
    public final void reverse() {
        this.animator.reverse();
    }
}
