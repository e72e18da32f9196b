package widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bravara.R;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The order list's footer row: a spinner while the next page loads, "load more" between pages,
 * "no more orders" after the last one, and "tap to retry" when a page failed.
 */
public class CustomLoadMoreView extends BaseLoadMoreView {

    @NonNull
    @Override
    public View getRootView(@NonNull ViewGroup parent) {
        // Passing false returns the inflated row itself, sized by the parent's layout params; with
        // true it would return the parent, which the adapter cannot use as a footer row.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_orders_load_more, parent, false);
    }

    @NonNull
    @Override
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        // Each getter must return a view inside the row from getRootView, looked up by id in
        // layout_orders_load_more.
        return holder.getView(R.id.pb_orders_load_more);
    }

    @NonNull
    @Override
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.txt_orders_load_more_complete);
    }

    @NonNull
    @Override
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.txt_orders_load_more_end);
    }

    @NonNull
    @Override
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.txt_orders_load_more_fail);
    }
}
