package ka;

import com.bravara.R;
import com.bravara.data.order.OrderSelectList;
import com.bravara.data.product.ProductGroup;
import com.bravara.data.product.ProductPickList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aa.ResourceHelper;

/**
 * The products of the selected orders to pick, a row per product: the lines of all orders for
 * the same sellable make one group, sorted by location, then title. A scanned barcode counts one
 * pick on its product; the counts are of items, over all groups.
 */
public class ProductPickAdapter extends BaseQuickAdapter<ProductGroup, BaseViewHolder> {

    public interface Listener {

        /**
         * A pick was counted; isPicked says whether its product is now fully picked.
         */
        void onPickChanged(boolean isPicked);

        /**
         * Nothing is left to pick.
         */
        void onListEmptied();
    }

    private Listener listener;

    public ProductPickAdapter(ArrayList<OrderSelectList> orders) {
        super(R.layout.item_product_pick, groupProducts(orders));
    }

    /**
     * A null order list gives an empty list. Each line is wrapped in a one-line probe group and
     * matched through ProductGroup.equals, so a line matching no group starts a new one. The
     * search is linear, so grouping takes time quadratic in the number of lines.
     */
    private static List<ProductGroup> groupProducts(ArrayList<OrderSelectList> orders) {
        List<ProductGroup> groups = new ArrayList<>();
        if (orders == null) return groups;

        for (OrderSelectList order : orders) {
            for (List<ProductPickList> products : order.getProductsMap().values()) {
                for (ProductPickList product : products) {
                    ProductGroup group = new ProductGroup();
                    group.getPickList().add(product);
                    int index = groups.indexOf(group);
                    if (index == -1) {
                        groups.add(group);
                    } else {
                        groups.get(index).getPickList().add(product);
                    }
                }
            }
        }
        // Each group is put in order first, and then the list is sorted by ProductGroup's natural
        // order.
        for (ProductGroup group : groups) {
            group.resort();
        }
        Collections.sort(groups);
        return groups;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductGroup item) {
        // A group is never empty, since it is created holding a line. Its first line stands for
        // the whole group.
        ProductPickList product = item.getPickList().get(0);
        holder.setText(R.id.txt_product_pick_title, product.getFullTitle())
                .setText(R.id.txt_product_pick_location, product.getLocation())
                .setText(R.id.txt_product_pick_count, String.format(
                        ResourceHelper.getString(R.string.bp_picked_of),
                        item.getPickedCount(), item.getAllocatedCount()));
    }

    /**
     * Whether there are products to pick.
     */
    public boolean canPick() {
        return !getData().isEmpty();
    }

    /**
     * Whether anything is picked that could be viewed.
     */
    public boolean canView() {
        return !getPicked().isEmpty();
    }

    /**
     * Item counts are summed over all groups. For example, groups at 2 of 3 and 1 of 1 give 3 here
     * and 4 from totalCount.
     */
    public int pickedCount() {
        int count = 0;
        for (ProductGroup group : getData()) {
            count += group.getPickedCount();
        }
        return count;
    }

    public int totalCount() {
        int count = 0;
        for (ProductGroup group : getData()) {
            count += group.getAllocatedCount();
        }
        return count;
    }

    /**
     * The groups with at least one item picked.
     */
    public ArrayList<ProductGroup> getPicked() {
        ArrayList<ProductGroup> picked = new ArrayList<>();
        for (ProductGroup group : getData()) {
            if (group.getPickedCount() > 0) {
                picked.add(group);
            }
        }
        return picked;
    }

    /**
     * The groups not fully picked.
     */
    public List<ProductGroup> getUnpicked() {
        List<ProductGroup> unpicked = new ArrayList<>();
        for (ProductGroup group : getData()) {
            if (!group.isFullyPicked()) {
                unpicked.add(group);
            }
        }
        return unpicked;
    }

    /**
     * The row of the product with this barcode, or -1. A product not yet fully picked gets one
     * more pick counted.
     */
    public int pickByBarcode(String upc) {
        // Only the first group whose first line has this UPC is considered. upc must not be null,
        // as equals is called on it.
        for (int position = 0; position < getData().size(); position++) {
            ProductGroup group = getData().get(position);
            if (!upc.equals(group.getPickList().get(0).getUpcCode())) continue;

            // A fully picked match still returns its row, but counts nothing and calls no
            // listener.
            if (!group.isFullyPicked()) {
                group.incrementPickCount();
                notifyItemChanged(position);
                // The listener is only told on a counted pick. Since only a group that was not
                // fully picked gets a pick, onListEmptied fires on the pick that finishes the last
                // group.
                if (listener != null) {
                    listener.onPickChanged(group.isFullyPicked());
                    if (getUnpicked().isEmpty()) {
                        listener.onListEmptied();
                    }
                }
            }
            return position;
        }
        return -1;
    }

    /**
     * Puts the picks of these groups (matched by product) back to none.
     */
    public void removePicked(List<ProductGroup> groups) {
        // Groups are matched by equals, so groups from getPicked or equal copies both work. Groups
        // not in the list are skipped, and all rows are redrawn once at the end.
        for (ProductGroup group : groups) {
            int index = getData().indexOf(group);
            if (index != -1) {
                getData().get(index).setAllUnpicked();
            }
        }
        notifyDataSetChanged();
    }
}
