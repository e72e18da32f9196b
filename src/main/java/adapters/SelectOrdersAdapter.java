package adapters;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bravara.R;
import com.bravara.data.order.OrderSelectList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Order rows that can be checked for picking: number, customer and a check box. Only orders of
 * the chosen warehouse can be checked (a picking group is made in one warehouse); the others are
 * shown faded. A tap on a row toggles its check and tells the listener how many are checked.
 */
public class SelectOrdersAdapter extends BaseQuickAdapter<OrderSelectList, BaseViewHolder>
        implements LoadMoreModule, OnItemClickListener {

    /**
     * Checks are kept by order id, not position, so they survive setOrders and paging. Ids of
     * orders in another warehouse may stay here; getSelectedOrders filters them out.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    private long warehouseId;
    private Listener listener;

    public SelectOrdersAdapter(List<OrderSelectList> orders, long warehouseId) {
        // A copy, so the adapter's own appends and replacements leave the caller's list alone.
        super(R.layout.item_select_order, new ArrayList<>(orders));
        this.warehouseId = warehouseId;
        setOnItemClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Checks kept from a warehouse come back if it is chosen again. The full redraw re-fades the
     * rows.
     */
    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
        notifyDataSetChanged();
    }

    /**
     * Shows these orders instead of the current ones; checked orders stay checked.
     */
    public void setOrders(List<OrderSelectList> orders, long warehouseId) {
        this.warehouseId = warehouseId;
        // selectedIds is not cleared, so an order checked before stays checked if it is in the new
        // list.
        setList(orders);
    }

    /**
     * The checked orders among the rows, in list order.
     */
    public List<OrderSelectList> getSelectedOrders() {
        List<OrderSelectList> selected = new ArrayList<>();
        for (OrderSelectList order : getData()) {
            // isSelectable is tested again, since changing the warehouse leaves the old checks in
            // selectedIds.
            if (selectedIds.contains(order.getId()) && isSelectable(order)) {
                selected.add(order);
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        // Walks every row, so each call costs one pass over the list.
        return getSelectedOrders().size();
    }

    /**
     * Checks every order of the warehouse in the list.
     */
    public void selectAll() {
        for (OrderSelectList order : getData()) {
            if (isSelectable(order)) {
                selectedIds.add(order.getId());
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            // Reports true even when no row in the list could be checked.
            listener.onSelectAllChanged(true);
        }
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectAllChanged(false);
        }
    }

    private boolean isSelectable(OrderSelectList order) {
        // An order with no warehouse list is never selectable.
        if (order.getWarehousesIds() != null) {
            for (long id : order.getWarehousesIds()) {
                if (id == warehouseId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, OrderSelectList order) {
        boolean selectable = isSelectable(order);
        holder.setText(R.id.txt_select_order_number, getContext().getString(R.string.format_order_number, order.getNumber()));
        holder.setText(R.id.txt_select_order_customer, order.getCustomerFullName());
        CheckBox checkBox = holder.getView(R.id.cb_select_order);
        // A check kept from another warehouse is not shown.
        checkBox.setChecked(selectable && selectedIds.contains(order.getId()));
        checkBox.setEnabled(selectable);
        holder.itemView.setAlpha(selectable ? 1f : 0.4f);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        OrderSelectList order = getItem(position);
        if (!isSelectable(order)) {
            return;
        }
        // remove returns false when the id was not checked, so one call decides between uncheck
        // and check.
        if (!selectedIds.remove(order.getId())) {
            selectedIds.add(order.getId());
        }
        notifyItemChanged(position);
        if (listener != null) {
            // Counts only checked rows of this warehouse, not selectedIds.size().
            listener.onSelectionChanged(getSelectedCount());
        }
    }

    /**
     * Told when orders are checked or unchecked.
     */
    public interface Listener {

        /** All orders were checked (true) or all unchecked (false) at once. */
        void onSelectAllChanged(boolean allSelected);

        void onSelectionChanged(int numSelected);
    }
}
