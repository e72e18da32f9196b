package mb;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.product.ProductForChoose;

import ka.ProductVariantsAdapter;

/**
 * A dialog titled with a product's name that lists its variants; a tap on one goes to the
 * listener given to show.
 */
public class VariantPickerDialog extends Dialog {

    private final RecyclerView variantsView;

    public VariantPickerDialog(Context context) {
        super(context);
        // Views are looked up only after the content view is set.
        setContentView(R.layout.dialog_variant_picker);
        variantsView = findViewById(R.id.rv_variant_picker);
        variantsView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void show(ProductForChoose item, ProductVariantsAdapter.OnVariantClickListener listener) {
        setTitle(item.getTitle());
        // A new adapter is built on each call, so a reused dialog lists the variants of the latest
        // item.
        variantsView.setAdapter(new ProductVariantsAdapter(item.getVariantItems(), listener));
        // This calls Dialog's no-argument show, not this method.
        show();
    }
}
