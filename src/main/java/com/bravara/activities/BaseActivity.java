package com.bravara.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bravara.app.BravaraApp;
import com.bravara.views.ErrorDialog;

/**
 * Base of every screen: lifecycle state, the screen's dialog manager, and the connection
 * listener that BravaraApp registers it as.
 */
public class BaseActivity extends AppCompatActivity implements BravaraApp.ConnectionListener {

    /**
     * True from onPause until the next onResume.
     */
    protected boolean isInBackground;

    private ErrorDialog dialogManager;

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInBackground = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((BravaraApp) getApplication()).onActivityAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        ((BravaraApp) getApplication()).onActivityDetached(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    public boolean isResumedState() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isActivityDestroyed() {
        return isDestroyed() || isFinishing();
    }

    public ErrorDialog getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new ErrorDialog(this);
        }
        return dialogManager;
    }

    /**
     * Closes the dialog the dialog manager shows, if any.
     */
    public void dismissDialog() {
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
    }
}
