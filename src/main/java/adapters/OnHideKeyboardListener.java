package adapters;

import android.widget.TextView;

/**
 * Hides the soft keyboard that a list row's text field opened.
 */
public interface OnHideKeyboardListener {

    /**
     * textView is the row's field whose keyboard is to be closed.
     */
    void hideKeyboard(TextView textView);
}
