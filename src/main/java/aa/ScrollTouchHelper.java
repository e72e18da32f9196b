package aa;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells from a screen's root view whether the soft keyboard is open, so a scroll can close it.
 */
public class ScrollTouchHelper {

    private final View rootView;

    public ScrollTouchHelper(View rootView) {
        this.rootView = rootView;
    }

    /**
     * True while the keyboard covers the window: more than 15% of its height is out of the
     * visible frame.
     */
    public boolean shouldHideKeyboard() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int windowHeight = rootView.getRootView().getHeight();
        // This goes by the frame's height, not its bottom, so bars above it count too. Example: a
        // 2000 px window with 1600 visible is 400 hidden, over 300.
        return windowHeight - visible.height() > windowHeight * 0.15f;
    }
}
