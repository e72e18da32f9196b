package hb;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;

import com.bravara.views.BravaraInputLayout;

/**
 * Durations and interpolators shared by the app's animations, and small animation and
 * enabled-state helpers for views.
 */
public class AnimationHelper {

    /**
     * In milliseconds.
     */
    public static final int DURATION = 250;

    /** The default interpolator: eases in and out. */
    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Shows slow down as they arrive; hides speed up as they leave.
     */
    public static final Interpolator SHOW_INTERPOLATOR = new DecelerateInterpolator();
    public static final Interpolator HIDE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Falls from 1 to 0 over the first half and rises back to 1 over the second, so a view
     * scaled by it vanishes halfway, where its content is swapped.
     */
    public static final Interpolator SWAP_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // 0 → 1, 0.25 → 0.5, 0.5 → 0, 0.75 → 0.5, 1 → 1.
            return Math.abs(1f - 2f * input);
        }
    };

    /**
     * Turns the view to the given angle over the default duration.
     */
    public static void rotate(View view, float degrees, Animator.AnimatorListener listener, boolean relative) {
        rotate(view, degrees, DURATION, listener, relative);
    }

    /**
     * Turns the view to the given angle (by it, when relative); a duration of 0 or less sets it at
     * once.
     */
    public static void rotate(View view, float degrees, long duration, Animator.AnimatorListener listener,
                              boolean relative) {
        // A relative turn starts from the current rotation, which may be partway through a running
        // animation.
        float target = relative ? view.getRotation() + degrees : degrees;
        if (duration <= 0) {
            // Cancelled first so a running animation doesn't overwrite the rotation on its next
            // frame. In this case the listener is not called.
            view.animate().cancel();
            view.setRotation(target);
            return;
        }
        // The listener stays set on the view's animator for its later animations until replaced.
        view.animate().rotation(target).setDuration(duration).setInterpolator(INTERPOLATOR).setListener(listener);
    }

    /**
     * Enables or disables each view; null entries are left as they are.
     */
    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setViewsEnabled(enabled, view);
    }

    /**
     * Makes each view clickable or not; null entries are left as they are.
     */
    public static void setViewsClickable(boolean clickable, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setClickable(clickable);
            }
        }
    }

    /**
     * Makes the input editable or read-only.
     */
    public static void setInputEnabled(BravaraInputLayout input, boolean enabled) {
        input.setEnabled(enabled);
    }

    /**
     * Lets the field take focus and show its cursor, or not.
     */
    public static void setEditable(boolean editable, EditText editText) {
        // setFocusable(true) alone does not restore focus on touch, so both flags are set.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }
}
