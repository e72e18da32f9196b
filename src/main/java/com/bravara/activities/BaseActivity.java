package com.bravara.activities;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.views.ErrorDialog;
import com.bravara.views.ToolBar;

import aa.ResourceHelper;
import retrofit2.Call;

/**
 * Base of every screen: lifecycle state, the screen's dialog manager and loading dialog, error
 * dialogs, and the connection listener that BravaraApp registers it as. Key events of a hardware
 * scanner (characters then Enter, outside a text field) reach the attached toolbar's barcode
 * listener.
 */
public class BaseActivity extends AppCompatActivity implements BravaraApp.ConnectionListener {

    /**
     * True from onPause until the next onResume.
     */
    protected boolean isInBackground;

    private ErrorDialog dialogManager;
    private Dialog loadingDialog;
    private ToolBar toolBar;
    /**
     * Characters typed by the scanner since the last Enter.
     */
    private final StringBuilder scanInput = new StringBuilder();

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
        // The cast throws ClassCastException if the app's Application class is not BravaraApp.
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
        // Unlike !isInBackground, this is false before the first onResume.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isActivityDestroyed() {
        // Also true once finish() is called, before onDestroy runs.
        return isDestroyed() || isFinishing();
    }

    public ErrorDialog getDialogManager() {
        if (dialogManager == null) {
            // Created on first use, then one instance per activity is reused.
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

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            // Not cancelable, so Back and outside taps do not close it; only hideLoadingDialog
            // does.
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void showErrorDialog(ErrorDialog.ErrorType type) {
        getDialogManager().showDialog(type.titleResId, type.messageResId, null, null, R.string.title_ok,
                null, null, null, true);
    }

    public void showErrorMessage(String message) {
        getDialogManager().showDialog(ResourceHelper.getString(R.string.dialog_error), message, null, null,
                ResourceHelper.getString(R.string.title_ok), null, null, null, true);
    }

    /**
     * A failed request: stops the refresh indicator and the loading dialog, and unless the call
     * was cancelled shows the no-connection error or the failure's message.
     */
    public void handleRequestError(Call<?> call, Throwable throwable, SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoadingDialog();
        // A cancelled call fails on purpose, so no error is shown for it.
        if (call != null && call.isCanceled()) {
            return;
        }
        // Goes by BravaraApp.hasSession, not by the device's network state.
        if (!isNetworkAvailable()) {
            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
        } else {
            // The message may be null, for example an IOException built without one.
            showErrorMessage(throwable.getMessage());
        }
    }

    public boolean isNetworkAvailable() {
        return BravaraApp.hasSession();
    }

    /**
     * Makes the toolbar the one whose barcode listener gets the hardware scanner's input.
     */
    public void onToolbarAttached(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public void closeSearch() {
        if (toolBar != null) {
            toolBar.setSearchModeEnabled(false);
        }
    }

    /**
     * Sets what the hardware scanner's input starts from.
     */
    public void clearInput(String text) {
        scanInput.setLength(0);
        scanInput.append(text);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ToolBar.BarcodeScannerListener listener = toolBar == null ? null : toolBar.getOnBarcodeScannerListener();
        // Typing in a text field and key-up events go on as usual; only key-down events outside a
        // field build a barcode.
        if (listener == null || getCurrentFocus() instanceof EditText || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Enter with nothing buffered acts as a normal Enter key.
            if (scanInput.length() == 0) {
                return super.dispatchKeyEvent(event);
            }
            String barcode = scanInput.toString();
            // Cleared before the listener runs, so a clearInput call from the listener is not
            // undone.
            scanInput.setLength(0);
            listener.onBarcodeScanned(barcode);
            return true;
        }
        int character = event.getUnicodeChar();
        // getUnicodeChar is 0 for keys with no character, such as Shift; control characters pass
        // through as well.
        if (character <= 0 || Character.isISOControl(character)) {
            return super.dispatchKeyEvent(event);
        }
        scanInput.append((char) character);
        // Consumed, so the scanned characters do not also reach the focused view.
        return true;
    }
}
