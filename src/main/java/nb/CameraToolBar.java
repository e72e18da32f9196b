package nb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravara.R;
import com.bravara.views.ToolBar;

import hb.AnimationHelper;

/**
 * The scanning strip under a ToolBar: a field where a barcode is typed (or sent by a keyboard
 * scanner) and handed to the BarcodeInputListener when it is entered, and the camera, which is
 * opened once the host activity has the camera permission. The camera is a device: here opening
 * it only tells the CameraListener that scanning started.
 */
public class CameraToolBar implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * The host activity must pass its permission result to onRequestPermissionsResult so this code
     * is matched.
     */
    public static final int REQUEST_CAMERA = 1100;

    private final ToolBar toolBar;
    /**
     * Uses the main looper, so the delayed open runs on the UI thread. release drops it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity host;
    private boolean open;
    private boolean openBeforePause;
    private View strip;
    private EditText input;
    private BarcodeInputListener barcodeInputListener;
    private CameraListener cameraListener;

    public CameraToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Shows the strip under the toolbar (add) or hides it.
     */
    public void setCameraMode(boolean add, boolean animate) {
        // The strip is inflated only once and inserted right after the toolbar in its parent,
        // which must be a ViewGroup. Later calls only toggle its visibility.
        if (add && strip == null) {
            ViewGroup parent = (ViewGroup) toolBar.getParent();
            strip = LayoutInflater.from(toolBar.getContext()).inflate(R.layout.layout_camera_toolbar, parent, false);
            input = strip.findViewById(R.id.etxt_camera_toolbar_input);
            input.setOnEditorActionListener(this);
            parent.addView(strip, parent.indexOfChild(toolBar) + 1);
        }
        // Hiding before the strip was ever shown does nothing and tells no listener.
        if (strip == null) {
            return;
        }
        strip.setVisibility(add ? View.VISIBLE : View.GONE);
        if (add && animate) {
            // Fades in from fully transparent.
            strip.setAlpha(0f);
            strip.animate().alpha(1f).setDuration(AnimationHelper.DURATION)
                    .setInterpolator(AnimationHelper.SHOW_INTERPOLATOR);
        }
        if (cameraListener != null) {
            if (add) {
                cameraListener.onScannerShown();
            } else {
                cameraListener.onScannerHidden();
            }
        }
    }

    public void setBarcodeInputListener(BarcodeInputListener barcodeInputListener) {
        this.barcodeInputListener = barcodeInputListener;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Sets the activity that asks for the camera permission, and the camera listener if one is
     * given.
     */
    public void attach(Activity host, CameraListener cameraListener) {
        this.host = host;
        // A null listener keeps the one set before.
        if (cameraListener != null) {
            this.cameraListener = cameraListener;
        }
    }

    /**
     * Attaches the host and opens the camera after the delay.
     */
    public void showDelayed(Activity host, int delayMillis) {
        attach(host, null);
        // If the host has been released by then, opening does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setOpen(true);
            }
        }, delayMillis);
    }

    public void start(boolean showMaxCamera) {
        setOpen(true);
    }

    @Override
    public void onClick(View view) {
        setOpen(true);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens the camera, first asking for the permission when the host lacks it, or closes it.
     */
    public void setOpen(boolean open) {
        // The camera stays closed until permission is granted. onRequestPermissionsResult then
        // opens it.
        if (open && host != null && ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // Repeating the current state sends no callbacks, and opening needs a host.
        if (open == this.open || (open && host == null)) {
            return;
        }
        this.open = open;
        if (cameraListener != null) {
            if (open) {
                cameraListener.onScanStarted();
            } else {
                cameraListener.onScanStopped();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission is asked for, so only the first result is checked. A denial
        // leaves the camera closed.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setOpen(true);
        }
    }

    public void pause() {
        // The state is saved before closing so that resume can reopen. A second pause without a
        // resume saves it as closed.
        openBeforePause = open;
        setOpen(false);
    }

    public void resume() {
        if (openBeforePause) {
            setOpen(true);
        }
    }

    /**
     * Closes the camera and lets go of the host.
     */
    public void release() {
        // The pending delayed open is dropped before the host is let go.
        handler.removeCallbacksAndMessages(null);
        setOpen(false);
        host = null;
    }

    /**
     * Empties the manual-entry field.
     */
    public void reset() {
        if (input != null) {
            input.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An entry is IME Done or the Enter key going down, which keyboard scanners send. The
        // key-up of that Enter is not counted, so one press gives one barcode.
        boolean entered = actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
        // Whitespace-only text is not a barcode. Returning false leaves the event to the field's
        // default handling.
        String barcode = v.getText().toString().trim();
        if (!entered || barcode.isEmpty()) {
            return false;
        }
        // The field is cleared before the listener runs, so the next scan starts empty.
        v.setText("");
        if (barcodeInputListener != null) {
            barcodeInputListener.onBarcodeScanned(barcode);
        }
        return true;
    }

    /**
     * Told when the strip shows and hides, and when the camera starts and stops scanning.
     */
    public interface CameraListener {

        void onScannerShown();

        void onScannerHidden();

        void onScanStarted();

        void onScanStopped();
    }
}
