package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.StockTake;
import com.bravara.data.StockTakeStockEntryWithStockTake;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The stock take summary's rows: one per stock take entry, with the product, its SKU, the entry's
 * location and the count against the expected quantity. The rows are read-only, so the list and
 * the keyboard listener it is given are not needed.
 */
public class StockTakeCompleteAdapter extends BaseQuickAdapter<StockTakeStockEntryWithStockTake, BaseViewHolder> {

    public StockTakeCompleteAdapter(List<StockTakeStockEntryWithStockTake> items, RecyclerView recyclerView,
                                    OnHideKeyboardListener onHideKeyboardListener) {
        super(R.layout.item_stock_take_complete_vs, items);
    }

    @Override
    protected void convert(BaseViewHolder holder, StockTakeStockEntryWithStockTake item) {
        // Counted and expected quantities come from the stock take; only the location comes from
        // the entry.
        StockTake stockTake = item.getStockTake();
        String location = item.getStockTakeStockEntry().getLocation();
        holder.setText(R.id.tv_item_name, stockTake.getFullTitle())
                .setText(R.id.tv_sku, stockTake.getSkuCode())
                .setText(R.id.txt_location, location == null || location.isEmpty()
                        ? getContext().getString(R.string.unknown_location) : location)
                .setText(R.id.tv_count, getContext().getString(R.string.format_counted_of_expected,
                        stockTake.getCount(), stockTake.getExpectedQuantity()));
    }
}
