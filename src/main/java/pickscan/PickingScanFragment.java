package pickscan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.batchPicking.PickingGroup;
import com.bravara.data.batchPicking.PickingGroupLineItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashSet;
import java.util.Set;

import picking.PickingListener;

/**
 * The list view of a batch: every line item with its picked count. A scan of a barcode (UPC or
 * SKU) picks one more of the first line item left that has it, or is reported as not found; a
 * tap on a row finishes that item early. Each pick goes to the PickingListener and counts once
 * the screen confirms it with onPicked; when no line item is left the summary is asked for.
 */
public class PickingScanFragment extends Fragment {

    private PickingGroup pickingGroup;
    private PickingListener listener;
    /** Ids of the line items finished early. */
    private final Set<Long> finishedEarly = new HashSet<>();
    /**
     * The pick sent to the listener and not yet confirmed; a new scan or tap before onPicked
     * replaces it.
     */
    private PickingGroupLineItem pending;
    private int pendingQuantity;
    private LineItemAdapter adapter;

    /**
     * The listener is passed in here rather than taken from the host.
     */
    public static PickingScanFragment newInstance(PickingGroup pickingGroup, PickingListener listener) {
        PickingScanFragment fragment = new PickingScanFragment();
        fragment.pickingGroup = pickingGroup;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bp_scan_product_list_fragment, container, false);
        RecyclerView lineItemsView = view.findViewById(R.id.rv_line_items);
        lineItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LineItemAdapter();
        // A tap finishes the row's item early; rows already done are ignored in finishEarly.
        adapter.setOnItemClickListener((a, v, position) -> finishEarly(adapter.getItem(position)));
        lineItemsView.setAdapter(adapter);
        reportCount();
        return view;
    }

    public void onBarcodeScanned(String barcode) {
        // Takes the first line item in group order that is not done and matches. Unlike the card
        // view, no item is preferred.
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            if (!isDone(lineItem) && (barcode.equals(lineItem.getUpc()) || barcode.equalsIgnoreCase(lineItem.getSku()))) {
                pending = lineItem;
                // Picked 2 of 3: this sends 3 and complete = true.
                pendingQuantity = lineItem.getPickedQuantity() + 1;
                listener.onProductPicked(lineItem.getId(), pendingQuantity, false,
                        pendingQuantity >= lineItem.getQuantity());
                return;
            }
        }
        listener.onNotFoundRequested();
    }

    /**
     * The screen confirmed the last pick; with none left, the summary follows.
     */
    public void onPicked(boolean complete) {
        // A confirmation with no pick waiting is ignored.
        if (pending == null) {
            return;
        }
        pending.setPickedQuantity(pendingQuantity);
        // A complete item short of its quantity is recorded here, so isDone counts it as done.
        if (complete && pendingQuantity < pending.getQuantity()) {
            finishedEarly.add(pending.getId());
        }
        // The adapter holds the group's own list, so the pending object is found there, and its
        // row is redrawn and dimmed if now done.
        adapter.notifyItemChanged(adapter.getItemPosition(pending));
        pending = null;
        // The summary is asked for only once no line item is left.
        if (reportCount() == 0) {
            listener.showSummary();
        }
    }

    private void finishEarly(PickingGroupLineItem lineItem) {
        // An item already done cannot be finished early again.
        if (isDone(lineItem)) {
            return;
        }
        pending = lineItem;
        pendingQuantity = lineItem.getPickedQuantity();
        listener.onProductPicked(lineItem.getId(), pendingQuantity, true, true);
    }

    /**
     * Tells the listener the counts, and returns how many line items are left.
     */
    private int reportCount() {
        int notPicked = 0;
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            if (!isDone(lineItem)) {
                notPicked++;
            }
        }
        listener.onProductCountChanged(pickingGroup.getLineItems().size(), notPicked);
        return notPicked;
    }

    private boolean isDone(PickingGroupLineItem lineItem) {
        return lineItem.getPickedQuantity() >= lineItem.getQuantity() || finishedEarly.contains(lineItem.getId());
    }

    /**
     * A row per line item; the done ones are dimmed.
     */
    private class LineItemAdapter extends BaseQuickAdapter<PickingGroupLineItem, BaseViewHolder> {

        LineItemAdapter() {
            // The group's own list is shared, not copied, so count changes show after a notify.
            super(R.layout.item_bp_list_line_item, pickingGroup.getLineItems());
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, PickingGroupLineItem item) {
            holder.setText(R.id.tv_item_name, item.getProductFullTitle())
                    .setText(R.id.tv_sku, item.getSku())
                    .setText(R.id.txt_location, item.getProductLocation())
                    .setText(R.id.tv_count, getString(R.string.bp_picked_of, item.getPickedQuantity(), item.getQuantity()));
            // Done rows are drawn at half opacity.
            holder.itemView.setAlpha(isDone(item) ? 0.5f : 1f);
        }
    }
}
