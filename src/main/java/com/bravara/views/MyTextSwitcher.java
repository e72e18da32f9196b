/*
 * A TextSwitcher that moves to its next view only when the new text differs from the text shown
 * now, or when nothing is shown yet. It avoids playing the switch animation for text that would
 * not change. setCurrentText changes the visible view directly, with no animation.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class MyTextSwitcher extends TextSwitcher {

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assumes the current view is a TextView. A null or other child would make this fail.
     */
    public void setCurrentText(int resId) {
        TextView view = (TextView) getCurrentView();
        view.setText(resId);
    }

    /**
     * If the resource cannot be resolved, the exception is swallowed and the display stays as it
     * was. Otherwise the text goes into the hidden next view and showNext swaps it in with the
     * switcher's animations.
     */
    public void setText(int resId) {
        String text;

        // get string from resId
        try {
            text = ResourceHelper.getString(resId);
        } catch (Exception e) {
            return;
        }

        // if the text equals the current view's text, no need to switch to next view
        View currentView = getCurrentView();
        if (currentView != null) {
            if (currentView instanceof TextView) {
                TextView view = (TextView) currentView;
                if (TextUtils.isEmpty(view.getText()) || !text.equals(view.getText())) {
                    TextView nextView = (TextView) getNextView();
                    nextView.setText(text);

                    showNext();
                }
            }
        }
    }

    /**
     * Uses the same rule as the resource version, with the switching left to TextSwitcher.setText.
     * Nothing happens when there is no current view or it is not a TextView.
     */
    @Override
    public void setText(CharSequence text) {
        View currentView = getCurrentView();
        if (currentView != null) {
            if (currentView instanceof TextView) {
                TextView view = (TextView) currentView;
                if (TextUtils.isEmpty(view.getText()) || !text.equals(view.getText())) {
                    super.setText(text);
                }
            }
        }
    }
}
