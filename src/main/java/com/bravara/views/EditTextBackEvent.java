/*
 * An EditText that reports a back-key press to an optional listener, together with the field's
 * current text, before the keyboard handles the key.
 */
package com.bravara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextBackEvent extends AppCompatEditText {

    private OnImeBackListener imeBackListener;

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // A single back press sends both a down and an up event. Checking for ACTION_UP makes the
        // listener fire once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (imeBackListener != null) {
                        imeBackListener.onImeBack(this, this.getText().toString());
                    }
                }
            }
            // The event still takes the normal pre-IME handling, so the keyboard closes as usual.
            return super.onKeyPreIme(keyCode, event);
        }

    /**
     * Only one listener is kept, and null stops the callbacks.
     */
    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    public interface OnImeBackListener {
        void onImeBack(EditTextBackEvent view, String text);
    }
}
