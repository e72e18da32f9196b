package aa;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether the soft keyboard covers part of the window that holds a screen's root view.
 */
public class KeyboardVisibilityTracker {

    private final View rootView;

    public KeyboardVisibilityTracker(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The keyboard is taken as shown when the window's visible frame ends more than a quarter of
     * the window's height above its bottom.
     */
    public boolean isKeyboardVisible() {
        final Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        final int height = rootView.getRootView().getHeight();
        // Example: a 2000 px window whose visible frame ends at 1400 has 600 px hidden, over 500,
        // so the keyboard counts as shown.
        return height - visible.bottom > height / 4;
    }
}
