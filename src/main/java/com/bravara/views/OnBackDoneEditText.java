/*
 * Text field that reports the keyboard's Done action or an Enter key press, and a Back key release
 * seen before the input method, to one OnBackDoneListener. It also records each TextWatcher added,
 * so a host can detach them all when rebinding.
 */
package com.bravara.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import hb.Logger;

import java.util.ArrayList;
import java.util.List;

public class OnBackDoneEditText extends AppCompatEditText {
    private final String tag = "OnBackDoneEditText";
    private OnBackDoneListener backDoneListener;
    protected List<TextWatcher> textWatchers;

    public OnBackDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditorAction();
    }

    private void initEditorAction() {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done from the input method or a hardware Enter key press counts as done;
                // returning true marks it handled even when no listener is set.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (backDoneListener != null) backDoneListener.onDone();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Null watchers are ignored; every other watcher is recorded before being registered, so
     * clearTextWatchers can remove it later.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watcher == null) return;
        if (textWatchers == null) textWatchers = new ArrayList<>();
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * Removes each watcher recorded by addTextChangedListener.
     */
    public void clearTextWatchers() {
        if (textWatchers == null || textWatchers.size() == 0) return;

        for (TextWatcher textWatcher : textWatchers) {
            removeTextChangedListener(textWatcher);
        }
    }

    public void clearBackDoneListener() {
        this.backDoneListener = null;
    }

    /**
     * Sees the Back key before the input method does. With a listener, a Back release is reported
     * and false is returned so the input method still handles it, typically by closing the
     * keyboard; without one, the default handling applies.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (backDoneListener != null) {
                Logger.debug(tag, "On back");
                backDoneListener.onBack();
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackDoneListener(OnBackDoneListener backDoneListener) {
        this.backDoneListener = backDoneListener;
    }

    public interface OnBackDoneListener {
        void onDone();

        void onBack();
    }
}
