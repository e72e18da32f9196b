/*
 * A plain RecyclerView adapter over the caller's variant list; each holder keeps its two text
 * views, and the tap handler looks the variant up only when the row is tapped.
 */
package ka;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.product.new_product.Variant;

import java.util.List;

/**
 * The variants generated from the new product's options, a row each with name and SKU; tapping a
 * row asks for that variant to be edited.
 */
public class VariantsAdapter extends RecyclerView.Adapter<VariantsAdapter.VariantHolder> {

    public interface Listener {
        void onVariantEditRequested(Variant variant);
    }

    /**
     * The caller's list is kept by reference, so changes to it show only after the caller notifies
     * the adapter.
     */
    private final List<Variant> variants;
    /**
     * While this is null, taps do nothing.
     */
    private Listener listener;

    public VariantsAdapter(List<Variant> variants) {
        this.variants = variants;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    @Override
    public VariantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VariantHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_product_variant, parent, false));
    }

    @Override
    public void onBindViewHolder(final VariantHolder holder, int position) {
        Variant variant = variants.get(position);
        holder.name.setText(variant.getName());
        holder.sku.setText(variant.getSku());
        // A fresh click listener is set on every bind, replacing the one from the holder's earlier
        // row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at bind, because the row may
                // have moved since; NO_POSITION means the row is being removed or is not laid out
                // yet.
                int row = holder.getAdapterPosition();
                if (listener != null && row != RecyclerView.NO_POSITION) {
                    listener.onVariantEditRequested(variants.get(row));
                }
            }
        });
    }

    public static class VariantHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView sku;

        VariantHolder(View row) {
            super(row);
            name = row.findViewById(R.id.txt_variant_name);
            sku = row.findViewById(R.id.txt_variant_sku);
        }
    }
}
