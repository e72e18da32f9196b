package picklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravara.R;
import com.bravara.data.batchPicking.PickingGroup;
import com.bravara.data.batchPicking.PickingGroupLineItem;

import java.util.HashSet;
import java.util.Set;

import picking.PickingListener;

/**
 * The card view of a batch: one line item at a time. A scan of its barcode (UPC or SKU) picks
 * one more of it; a scan of another line item's barcode turns to that one first, and a barcode
 * of no line item left is reported as not found. "Finish early" ends the item short of its
 * quantity. Each pick goes to the PickingListener and counts once the screen confirms it with
 * onPicked; a complete item moves the card on, and after the last the summary is asked for.
 */
public class PickingListFragment extends Fragment implements View.OnClickListener {

    private PickingGroup pickingGroup;
    private PickingListener listener;
    /** Ids of the line items finished early. */
    private final Set<Long> finishedEarly = new HashSet<>();
    /**
     * The line item on the card; null when none is left, and the card is then hidden.
     */
    private PickingGroupLineItem current;
    /**
     * The pick sent to the listener and not yet confirmed. Only one is kept: a new scan before
     * onPicked replaces it.
     */
    private PickingGroupLineItem pending;
    /**
     * The count the pending line item gets once the pick is confirmed.
     */
    private int pendingQuantity;
    private View card;
    private TextView titleView;
    private TextView skuView;
    private TextView locationView;
    private TextView orderView;
    private TextView pickedView;

    public static PickingListFragment newInstance(PickingGroup pickingGroup) {
        PickingListFragment fragment = new PickingListFragment();
        fragment.pickingGroup = pickingGroup;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement PickingListener, or this cast throws.
        listener = (PickingListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bp_picking_card, container, false);
        card = view.findViewById(R.id.cv_line_item);
        titleView = view.findViewById(R.id.tv_item_name);
        skuView = view.findViewById(R.id.tv_sku);
        locationView = view.findViewById(R.id.txt_location);
        orderView = view.findViewById(R.id.tv_order);
        pickedView = view.findViewById(R.id.tv_count);
        view.findViewById(R.id.btn_finish_early).setOnClickListener(this);
        // The first line item not done; null if all are done.
        current = nextUndone();
        showCurrent();
        reportCount();
        return view;
    }

    /**
     * Takes the group the server answered; the card stays on the same line item.
     */
    public void updatePickingGroup(PickingGroup pickingGroup) {
        this.pickingGroup = pickingGroup;
        // The new group's line items are other objects, so the card's item is found again by id.
        // If that id is gone, the card moves to the first line item not done.
        PickingGroupLineItem same = current == null ? null : find(current.getId());
        current = same != null ? same : nextUndone();
        // Only redraws once the views exist.
        if (card != null) {
            showCurrent();
        }
    }

    public void onBarcodeScanned(String barcode) {
        // The item on the card is taken first when it matches, even if another line item has the
        // same barcode.
        PickingGroupLineItem match = current != null && matches(current, barcode) ? current : null;
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            // The match == null check keeps the first matching line item; later matches do not
            // replace it.
            if (match == null && !isDone(lineItem) && matches(lineItem, barcode)) {
                match = lineItem;
            }
        }
        if (match == null) {
            listener.onNotFoundRequested();
            return;
        }
        current = match;
        showCurrent();
        pending = match;
        // Picked 2 of 3: this sends 3 and complete = true. Picked 0 of 3: this sends 1 and
        // complete = false.
        pendingQuantity = match.getPickedQuantity() + 1;
        listener.onProductPicked(match.getId(), pendingQuantity, false, pendingQuantity >= match.getQuantity());
    }

    /**
     * "Finish early": the item ends with what is picked of it so far.
     */
    @Override
    public void onClick(View view) {
        // With no card shown there is nothing to finish.
        if (current == null) {
            return;
        }
        pending = current;
        // The count is sent unchanged, flagged as finished early and complete.
        pendingQuantity = current.getPickedQuantity();
        listener.onProductPicked(current.getId(), pendingQuantity, true, true);
    }

    /**
     * The screen confirmed the last pick; a complete item gives way to the next one.
     */
    public void onPicked(boolean complete) {
        // A confirmation with no pick waiting is ignored.
        if (pending == null) {
            return;
        }
        pending.setPickedQuantity(pendingQuantity);
        // A complete item short of its quantity must be recorded here, or isDone would still count
        // it as left. Example: 1 of 3 finished early. A scan that reaches the quantity needs no
        // entry.
        if (complete && pendingQuantity < pending.getQuantity()) {
            finishedEarly.add(pending.getId());
        }
        pending = null;
        reportCount();
        if (complete) {
            current = nextUndone();
            if (current == null) {
                // After the last item the card is not redrawn; the summary comes instead.
                listener.showSummary();
                return;
            }
        }
        showCurrent();
    }

    private void showCurrent() {
        // Needs the views from onCreateView.
        card.setVisibility(current == null ? View.GONE : View.VISIBLE);
        if (current == null) {
            return;
        }
        titleView.setText(current.getProductFullTitle());
        skuView.setText(current.getSku());
        locationView.setText(current.getProductLocation());
        orderView.setText(getString(R.string.bp_order_tote, current.getOrderNumber(),
                current.getPickingToteNumber() == null ? getString(R.string.bp_no_tote) : current.getPickingToteNumber()));
        pickedView.setText(getString(R.string.bp_picked_of, current.getPickedQuantity(), current.getQuantity()));
    }

    private void reportCount() {
        int notPicked = 0;
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            if (!isDone(lineItem)) {
                notPicked++;
            }
        }
        listener.onProductCountChanged(pickingGroup.getLineItems().size(), notPicked);
    }

    private PickingGroupLineItem nextUndone() {
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            if (!isDone(lineItem)) {
                return lineItem;
            }
        }
        return null;
    }

    private PickingGroupLineItem find(long id) {
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            if (lineItem.getId() == id) {
                return lineItem;
            }
        }
        return null;
    }

    private boolean isDone(PickingGroupLineItem lineItem) {
        // Done means the picked count has reached the quantity, or the item was finished early.
        return lineItem.getPickedQuantity() >= lineItem.getQuantity() || finishedEarly.contains(lineItem.getId());
    }

    private static boolean matches(PickingGroupLineItem lineItem, String barcode) {
        // The UPC must match exactly, and the SKU matches ignoring case. The barcode must not be
        // null.
        return barcode.equals(lineItem.getUpc()) || barcode.equalsIgnoreCase(lineItem.getSku());
    }
}
