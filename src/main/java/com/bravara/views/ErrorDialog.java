package com.bravara.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravara.R;

import aa.ResourceHelper;

/**
 * A screen's dialog manager: one modal at a time with a title, a message and up to three
 * buttons (left, middle, right). A button whose text is null is not shown; a click runs its
 * listener, if any, and closes the dialog.
 */
public class ErrorDialog {

    /**
     * Errors with a title and a message of their own.
     */
    public enum ErrorType {
        INTERNET_CONNECTION(R.string.title_error_no_connection, R.string.title_error_no_connection_description);

        public final int titleResId;
        public final int messageResId;

        ErrorType(int titleResId, int messageResId) {
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }
    }

    private final Context context;
    private AlertDialog dialog;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, String leftText, String middleText, String rightText,
                           View.OnClickListener leftClick, View.OnClickListener middleClick,
                           View.OnClickListener rightClick, boolean cancelable) {
        // Any dialog already open is closed first, so at most one is shown.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (leftText != null) {
            // Left maps to negative, middle to neutral and right to positive. AlertDialog places
            // buttons by role, so their order on screen follows the platform.
            builder.setNegativeButton(leftText, onClick(leftClick));
        }
        if (middleText != null) {
            builder.setNeutralButton(middleText, onClick(middleClick));
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, onClick(rightClick));
        }
        // Kept so that dismiss, or the next showDialog, can close it.
        dialog = builder.show();
    }

    /**
     * The same with string resources; a null id leaves that text out.
     */
    public void showDialog(Integer title, Integer message, Integer leftText, Integer middleText, Integer rightText,
                           View.OnClickListener leftClick, View.OnClickListener middleClick,
                           View.OnClickListener rightClick, boolean cancelable) {
        // Integer, not int, so null can mean "no text" for any field.
        showDialog(text(title), text(message), text(leftText), text(middleText), text(rightText),
                leftClick, middleClick, rightClick, cancelable);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so a repeated dismiss does nothing.
        dialog = null;
    }

    private static String text(Integer resId) {
        return resId == null ? null : ResourceHelper.getString(resId);
    }

    private DialogInterface.OnClickListener onClick(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    // which is BUTTON_NEGATIVE, NEUTRAL or POSITIVE, which getButton takes as is;
                    // the listener gets the pressed Button. AlertDialog closes after the click
                    // either way.
                    listener.onClick(((AlertDialog) dialogInterface).getButton(which));
                }
            }
        };
    }
}
