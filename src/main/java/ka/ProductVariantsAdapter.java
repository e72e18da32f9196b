package ka;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.bravara.R;
import com.bravara.data.product.ProductVariant;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A product's variant rows: title, SKU and a check box showing whether the variant is selected.
 * A tap hands the variant to the listener.
 */
public class ProductVariantsAdapter extends BaseQuickAdapter<ProductVariant, BaseViewHolder>
        implements OnItemClickListener {

    /**
     * Every tap calls this without a null check, so it must be given.
     */
    private final OnVariantClickListener onVariantClickListener;

    public ProductVariantsAdapter(List<ProductVariant> variants, OnVariantClickListener listener) {
        super(R.layout.item_product_variant, variants);
        onVariantClickListener = listener;
        // The adapter is its own item click listener. Setting another one would cut taps off from
        // onVariantClickListener.
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProductVariant variant) {
        holder.setText(R.id.txt_product_variant_title, variant.getTitle());
        holder.setText(R.id.txt_product_variant_sku, variant.getSkuCode());
        // The check box only mirrors isSelected(). Changing the selection and redrawing are left
        // to the listener.
        holder.<CheckBox>getView(R.id.cb_product_variant).setChecked(variant.isSelected());
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        onVariantClickListener.onVariantClick(getItem(position));
    }

    /**
     * Told when a variant row is tapped.
     */
    public interface OnVariantClickListener {

        void onVariantClick(ProductVariant variant);
    }
}
