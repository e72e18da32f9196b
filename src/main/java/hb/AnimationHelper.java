package hb;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Durations and interpolators shared by the app's animations.
 */
public class AnimationHelper {

    public static final int DURATION = 250;

    /** The default interpolator: eases in and out. */
    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    public static final Interpolator SHOW_INTERPOLATOR = new DecelerateInterpolator();
    public static final Interpolator HIDE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Falls from 1 to 0 over the first half and rises back to 1 over the second, so a view
     * scaled by it vanishes halfway, where its content is swapped.
     */
    public static final Interpolator SWAP_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return Math.abs(1f - 2f * input);
        }
    };
}
