/*
 * Shows the picked product groups through BaseQuickAdapter, one row per group with its Unpick
 * button. Tapping Unpick moves the group from the adapter's data into unpickedProducts and then
 * tells the listener. The caller reads both lists when it finishes: the remaining data and the
 * unpicked groups.
 */
package ka;

import android.view.View;

import com.bravara.R;
import com.bravara.data.product.ProductGroup;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import aa.ResourceHelper;

/**
 * The picked products, a row per group with its picked count and an Unpick button; an unpicked
 * group leaves the list and is kept to be handed back.
 */
public class PickedProductAdapter extends BaseQuickAdapter<ProductGroup, BaseViewHolder> {

    public interface Listener {

        void onProductUnpicked();
    }

    private final ArrayList<ProductGroup> unpickedProducts = new ArrayList<>();
    private Listener listener;

    public PickedProductAdapter(ArrayList<ProductGroup> pickedProducts) {
        super(R.layout.item_picked_product, pickedProducts);
        // Without registering the button's id, BaseQuickAdapter would not send its taps to the
        // child click listener.
        addChildClickViewIds(R.id.btn_picked_product_unpick);
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The group is saved before removeAt, because removal shifts the positions after
                // it.
                unpickedProducts.add(getData().get(position));
                removeAt(position);
                // The listener is optional; it is called after the row has been removed, so it
                // sees the updated list.
                if (listener != null) {
                    listener.onProductUnpicked();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductGroup item) {
        // The title comes from the first entry of the group's pick list, so a group with an empty
        // pick list throws here. The count string formats picked count, then allocated count.
        holder.setText(R.id.txt_picked_product_title, item.getPickList().get(0).getFullTitle())
                .setText(R.id.txt_picked_product_count, String.format(
                        ResourceHelper.getString(R.string.bp_picked_of),
                        item.getPickedCount(), item.getAllocatedCount()));
    }

    /**
     * The groups still listed, i.e. not unpicked here.
     */
    public List<ProductGroup> getStillPicked() {
        return getData();
    }

    /**
     * The groups unpicked here.
     */
    public ArrayList<ProductGroup> getUnpickedProducts() {
        // This returns the live list, which keeps growing with later unpicks.
        return unpickedProducts;
    }
}
