package ka;

import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The stock's counted (complete) stock takes, one row each: the product, its SKU and the count
 * against the expected quantity.
 */
public class StockTakeCompleteAdapter extends BaseQuickAdapter<StockTake, BaseViewHolder> {

    /**
     * stock must not be null. Its complete stock takes become the adapter's data.
     */
    public StockTakeCompleteAdapter(Stock stock) {
        super(R.layout.item_stock_take_complete, stock.getCompleteStockTakes());
    }

    @Override
    protected void convert(BaseViewHolder holder, StockTake item) {
        // The format takes the count first, then the expected quantity.
        holder.setText(R.id.tv_item_name, item.getFullTitle())
                .setText(R.id.tv_sku, item.getSkuCode())
                .setText(R.id.tv_count, getContext().getString(R.string.format_counted_of_expected,
                        item.getCount(), item.getExpectedQuantity()));
    }
}
