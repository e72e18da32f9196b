/*
 * Shows a batch's line items for a final check before packing and lets the picker correct each
 * picked count one step at a time, then hands the corrected items to the host on Done. newInstance
 * must supply the group before the view is built. onCreateView fills the working list from the
 * group, the adapter draws that same list, and the child-click handler edits its entries in place.
 * changedLineItems then compares the working list with the group position by position, so both
 * lists must stay in the same order.
 */
package picking;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * The summary before the batch goes to the packing station: every line item with its order, tote
 * and picked count, which - and + correct (between 0 and the quantity). "Done" gives the Listener
 * the line items whose count was changed here.
 */
public class PackingStationFragment extends Fragment {

    /**
     * Told the corrected line items when the picker is done.
     */
    public interface Listener {

        /**
         * Gets only the items whose picked count differs from the group's, so the list is empty
         * when nothing was changed.
         */
        void onLineItemsUpdated(ArrayList<PickingGroupLineItem> updatedLineItems);
    }

    private PickingGroup pickingGroup;
    private Listener listener;
    /** Copies of the group's line items, which the counts change. */
    private final ArrayList<PickingGroupLineItem> lineItems = new ArrayList<>();

    public static PackingStationFragment newInstance(PickingGroup pickingGroup) {
        PackingStationFragment fragment = new PackingStationFragment();
        fragment.pickingGroup = pickingGroup;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, because any other context fails this cast
        // with a ClassCastException.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bp_packing_station, container, false);
        for (PickingGroupLineItem lineItem : pickingGroup.getLineItems()) {
            lineItems.add(new PickingGroupLineItem(lineItem));
        }
        RecyclerView lineItemsView = view.findViewById(R.id.rv_line_items);
        lineItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        LineItemAdapter adapter = new LineItemAdapter();
        adapter.addChildClickViewIds(R.id.btn_decrement, R.id.btn_increment);
        adapter.setOnItemChildClickListener((a, v, position) -> {
            PickingGroupLineItem lineItem = lineItems.get(position);
            // The id of the clicked button sets the step: + adds one and - subtracts one.
            int picked = lineItem.getPickedQuantity() + (v.getId() == R.id.btn_increment ? 1 : -1);
            // A step that would leave the range 0 to quantity is dropped. With quantity 3 and 3
            // picked, + gives 4 and does nothing, while - sets 2 and redraws only that row.
            if (picked >= 0 && picked <= lineItem.getQuantity()) {
                lineItem.setPickedQuantity(picked);
                a.notifyItemChanged(position);
            }
        });
        lineItemsView.setAdapter(adapter);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> listener.onLineItemsUpdated(changedLineItems()));
        return view;
    }

    private ArrayList<PickingGroupLineItem> changedLineItems() {
        ArrayList<PickingGroupLineItem> changed = new ArrayList<>();
        for (int i = 0; i < lineItems.size(); i++) {
            // Items are matched by index, which relies on lineItems having been filled in the
            // group's order. An item moved from 2 to 1 and back to 2 ends equal and is not
            // reported.
            if (lineItems.get(i).getPickedQuantity() != pickingGroup.getLineItems().get(i).getPickedQuantity()) {
                changed.add(lineItems.get(i));
            }
        }
        return changed;
    }

    private class LineItemAdapter extends BaseQuickAdapter<PickingGroupLineItem, BaseViewHolder> {

        LineItemAdapter() {
            // The adapter draws the fragment's own lineItems list, so edits made by the click
            // handler show once their row is notified.
            super(R.layout.item_bp_packing_line_item, lineItems);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, PickingGroupLineItem item) {
            // A line item without a tote shows the bp_no_tote text in its place.
            holder.setText(R.id.tv_item_name, item.getProductFullTitle())
                    .setText(R.id.tv_order, getString(R.string.bp_order_tote, item.getOrderNumber(),
                            item.getPickingToteNumber() == null ? getString(R.string.bp_no_tote) : item.getPickingToteNumber()))
                    .setText(R.id.tv_count, getString(R.string.bp_picked_of, item.getPickedQuantity(), item.getQuantity()));
        }
    }
}
