package ka;

import android.graphics.Color;
import android.widget.EditText;

import com.bravara.R;
import com.bravara.data.purchase_order.PurchaseOrderDetails;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import aa.ResourceHelper;

/**
 * The lines of a purchase order being booked in. A line not booked yet shows its count with
 * - and + and a Book button (whose clicks reach the adapter's item-child click listener); a
 * booked line shows as complete. The highlighted position (the product the screen opened with)
 * has a tinted background. Built from a list alone, the rows are read only: no counter, no Book.
 */
public class PurchaseOrderAdapter extends BaseMultiItemQuickAdapter<PurchaseOrderDetails, BaseViewHolder> {

    /**
     * The screen showing the rows; a count change asks it to put the keyboard away (null input).
     */
    public interface ItemListener {

        void hideKeyboard(EditText input);
    }

    private final int highlightPosition;
    private final boolean readOnly;
    private ItemListener itemListener;

    /**
     * The editable form. The read-only form passes -1 as its highlight.
     */
    public PurchaseOrderAdapter(List<PurchaseOrderDetails> items, int highlightPosition) {
        this(items, highlightPosition, false);
    }

    public PurchaseOrderAdapter(ArrayList<PurchaseOrderDetails> items) {
        this(items, -1, true);
    }

    private PurchaseOrderAdapter(List<PurchaseOrderDetails> items, int highlightPosition, boolean readOnly) {
        super(items);
        this.highlightPosition = highlightPosition;
        this.readOnly = readOnly;
        // getItemType picks the layout: not booked gets the counter and Book button, booked gets
        // the complete row.
        addItemType(PurchaseOrderDetails.TYPE_NOT_BOOKED, R.layout.item_purchase_order);
        addItemType(PurchaseOrderDetails.TYPE_BOOKED, R.layout.item_purchase_order_booked);
        // Clicks on these views go to the item-child click listener, not to the item click
        // listener.
        addChildClickViewIds(R.id.btn_counter_minus, R.id.btn_counter_plus, R.id.book_item_btn);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseOrderDetails item) {
        helper.setText(R.id.txt_po_item_name, item.getName())
                .setText(R.id.txt_po_item_sku, item.getSKU())
                .setText(R.id.txt_po_item_location, item.getLocation())
                .setText(R.id.txt_po_item_received, String.format(
                        ResourceHelper.getString(R.string.format_po_item_received),
                        item.getReceived(), item.getOrderedQty()));
        // The background is set in both cases because row views are reused. Without the
        // transparent branch, a recycled row would keep the highlight.
        helper.itemView.setBackgroundColor(helper.getAdapterPosition() == highlightPosition
                ? ResourceHelper.getColor(R.color.po_item_highlight) : Color.TRANSPARENT);
        // Only the not-booked layout holds the counter and its actions.
        if (item.getItemType() == PurchaseOrderDetails.TYPE_NOT_BOOKED) {
            // While the row shows its booking state the counter is locked.
            helper.setText(R.id.txt_counter_value, String.valueOf(item.getBookedItemsAmount()))
                    .setGone(R.id.layout_po_item_actions, readOnly)
                    .setEnabled(R.id.btn_counter_minus, !item.getCounterIsLocked())
                    .setEnabled(R.id.btn_counter_plus, !item.getCounterIsLocked());
        }
    }

    /**
     * No upper bound is applied here.
     */
    public void incrementQuantity(int position) {
        changeQuantity(position, 1);
    }

    /**
     * The count does not go below zero.
     */
    public void decrementQuantity(int position) {
        // At 0 the call does nothing, so the count stays 0.
        if (getItem(position).getBookedItemsAmount() > 0) {
            changeQuantity(position, -1);
        }
    }

    private void changeQuantity(int position, int delta) {
        PurchaseOrderDetails item = getItem(position);
        item.setBookedItemsAmount(item.getBookedItemsAmount() + delta);
        notifyItemChanged(position);
        if (itemListener != null) {
            // The screen is asked to hide the keyboard with no particular field.
            itemListener.hideKeyboard(null);
        }
    }

    /**
     * Marks the row as showing its booking state (its counter locked) or clears it; the caller
     * redraws the row.
     */
    public void setBookingState(int position, boolean booking) {
        // No redraw happens here; the caller must notify the row.
        getItem(position).setCounterIsLocked(booking);
    }

    /**
     * A booking of amount went through: the line's received amount grows by it.
     */
    public void addBookedAmount(int position, int amount) {
        PurchaseOrderDetails item = getItem(position);
        // For example, received 3 and a booking of 2 give 5. Nothing here caps it at the ordered
        // quantity.
        item.setReceived(item.getReceived() + amount);
        notifyItemChanged(position);
    }

    /**
     * The line is fully booked: it is drawn as a booked row from now on.
     */
    public void markComplete(int position) {
        getItem(position).setIsBooked(true);
        notifyItemChanged(position);
    }
}
