/*
 * Starts and stops an Animatable in one of two ways, chosen by the int kind fixed at construction.
 * Kind 0 calls the Animatable interface directly. Any other kind first casts to AnimatedVector,
 * which throws ClassCastException if the object is not one.
 */
package app.drawables;

import android.graphics.drawable.Animatable;

import app.common.AppUtil;
import app.vector.AnimatedVector;

/**
 * Starts and stops an animatable, either directly or as an animated vector.
 */
public final class AnimatableController extends AppUtil {
    public final int kind;
    public final Animatable animatable;

    /**
     * The action argument becomes kind, so only 0 selects the plain Animatable path.
     */
    public AnimatableController(Animatable animatable, int action) {
        this.kind = action;
        this.animatable = animatable;
    }

    @Override
    public final void start() {
        switch (this.kind) {
        case 0:
            this.animatable.start();
            break;
        default:
            ((AnimatedVector) this.animatable).start();
            break;
        }
    }

    @Override
    public final void stop() {
    	switch (this.kind) {
        case 0:
            this.animatable.stop();
            break;
        default:
            ((AnimatedVector) this.animatable).stop();
            break;
        }
    }

}
