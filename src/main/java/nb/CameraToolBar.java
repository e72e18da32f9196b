package nb;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.views.ToolBar;

import hb.AnimationHelper;

/**
 * The scanning strip under a ToolBar: a field where a barcode is typed (or sent by a keyboard
 * scanner) and handed to the BarcodeInputListener when it is entered.
 */
public class CameraToolBar implements TextView.OnEditorActionListener {

    private final ToolBar toolBar;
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
        if (add && strip == null) {
            ViewGroup parent = (ViewGroup) toolBar.getParent();
            strip = LayoutInflater.from(toolBar.getContext()).inflate(R.layout.layout_camera_toolbar, parent, false);
            input = (EditText) strip.findViewById(R.id.etxt_camera_toolbar_input);
            input.setOnEditorActionListener(this);
            parent.addView(strip, parent.indexOfChild(toolBar) + 1);
        }
        if (strip == null) {
            return;
        }
        strip.setVisibility(add ? View.VISIBLE : View.GONE);
        if (add && animate) {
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
     * Empties the manual-entry field.
     */
    public void reset() {
        if (input != null) {
            input.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean entered = actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
        String barcode = v.getText().toString().trim();
        if (!entered || barcode.isEmpty()) {
            return false;
        }
        v.setText("");
        if (barcodeInputListener != null) {
            barcodeInputListener.onBarcodeScanned(barcode);
        }
        return true;
    }

    /**
     * Told when the strip shows and hides.
     */
    public interface CameraListener {

        void onScannerShown();

        void onScannerHidden();
    }
}
