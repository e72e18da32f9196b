/*
 * Rows are bound from the item's own title, stock and checked flag, and taps are handled by the
 * adapter itself, so the checked state lives in the ProductForChoose objects and each redraw reads
 * it back from there. Implementing LoadMoreModule gives the adapter the library's load-more
 * footer.
 */
package ka;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bravara.R;
import com.bravara.data.product.ProductForChoose;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Product rows that can be checked: title, stock and a check box. A tap on a product with one
 * variant toggles its check itself; every tap is handed to the listener with the row's position.
 */
public class ProductsForChooseAdapter extends BaseQuickAdapter<ProductForChoose, BaseViewHolder>
        implements LoadMoreModule, OnItemClickListener {

    private OnProductCheckChangedListener onProductCheckChangedListener;

    public ProductsForChooseAdapter(List<ProductForChoose> data) {
        super(R.layout.item_product_for_choose, data);
        setOnItemClickListener(this);
    }

    public void setOnProductCheckChangedListener(OnProductCheckChangedListener listener) {
        onProductCheckChangedListener = listener;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProductForChoose item) {
        holder.setText(R.id.txt_product_for_choose_title, item.getTitle());
        // An infinite product shows a fixed label instead of a number; otherwise the total stock
        // fills the format string.
        holder.setText(R.id.txt_product_for_choose_stock, item.isInfinite()
                ? getContext().getString(R.string.title_infinite_stock)
                : getContext().getString(R.string.format_product_stock, item.getTotalStock()));
        holder.<CheckBox>getView(R.id.cb_product_for_choose).setChecked(item.isChecked());
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        final ProductForChoose item = getItem(position);
        // Zero or one variant counts as simple, so the tap flips the check here; with more
        // variants the check is left as it is.
        if (item.getVariants() <= 1) {
            item.setChecked(!item.isChecked());
            notifyItemChanged(position);
        }
        // Runs after any toggle, so the listener sees the new state, and it also runs for products
        // whose check was not changed.
        if (onProductCheckChangedListener != null) {
            onProductCheckChangedListener.onProductCheckChanged(item, position);
        }
    }

    /**
     * Told when a product row is tapped.
     */
    public interface OnProductCheckChangedListener {

        void onProductCheckChanged(ProductForChoose item, int position);
    }
}
