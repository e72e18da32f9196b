package picklist;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravara.R;
import com.bravara.data.batchPicking.PickingGroup;

/**
 * The first step of a batch: asks for a tote to pick into. A scanned tote goes to the screen
 * directly; one typed into the field here goes to the Listener with the order of the batch's
 * first line item.
 */
public class ToteSelectionFragment extends Fragment implements TextView.OnEditorActionListener {

    /**
     * Told the tote typed in for the order.
     */
    public interface Listener {

        /**
         * orderId is the order of the group's first line item.
         */
        void onToteScanned(long orderId, String toteBarcode);
    }

    private PickingGroup pickingGroup;
    private Listener listener;

    public static ToteSelectionFragment newInstance(PickingGroup pickingGroup) {
        ToteSelectionFragment fragment = new ToteSelectionFragment();
        fragment.pickingGroup = pickingGroup;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement Listener, or this cast throws.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bp_intro, container, false);
        ((EditText) view.findViewById(R.id.etxt_tote_barcode)).setOnEditorActionListener(this);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String toteBarcode = v.getText().toString().trim();
        // Blank input is ignored. Returning false leaves the action to the field's default
        // handling.
        if (toteBarcode.isEmpty()) {
            return false;
        }
        // Cleared before the listener is called, so the field is empty for the next tote.
        v.setText("");
        // The group must have at least one line item; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        listener.onToteScanned(pickingGroup.getLineItems().get(0).getOrderId(), toteBarcode);
        return true;
    }
}
