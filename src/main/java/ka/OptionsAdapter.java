/*
 * Shows the new product's option list in a RecyclerView and edits that list in place. addOption
 * appends a custom option, and picking a type in a row's dropdown replaces the option at that row.
 * The caller's list therefore reflects every change. The listeners and the scroll view must be set
 * before rows are bound, because onBindViewHolder passes on whatever the fields hold at that
 * moment.
 */
package ka;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.product.new_product.Option;
import com.bravara.views.OptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The new product's options, one OptionView row each. A row's dropdown turns its option into a
 * Size, a Color or a custom option (a new, empty one of that type).
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionHolder> {

    /**
     * This is the caller's own list, not a copy: add and set here change it directly.
     */
    private final List<Option> options;
    private OptionView.OptionChangeListener optionChangeListener;
    private OptionView.OptionClickListener optionClickListener;
    private ScrollView anchorScrollView;

    public OptionsAdapter(List<Option> options) {
        this.options = options;
    }

    public void setOptionChangeListener(OptionView.OptionChangeListener listener) {
        optionChangeListener = listener;
    }

    public void setOptionClickListener(OptionView.OptionClickListener listener) {
        optionClickListener = listener;
    }

    public void setAnchorScrollView(ScrollView scrollView) {
        anchorScrollView = scrollView;
    }

    /**
     * Appends an empty custom option.
     */
    public void addOption() {
        Option option = new Option();
        option.setType(Option.CUSTOM);
        options.add(option);
        // The insert is announced at the last index because add appends; a wrong index would make
        // RecyclerView animate or bind the wrong row.
        notifyItemInserted(options.size() - 1);
    }

    /**
     * Shows the options again, after their values changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder((OptionView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_product_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        // Listeners set after a row is bound reach that row only when it is bound again, for
        // example after refresh.
        holder.optionView.bind(options.get(position), optionClickListener, optionChangeListener);
        holder.optionView.setDropdownOptions(optionTypes(), anchorScrollView);
        holder.optionView.setOnDropdownItemClickListener(new PopupAdapter.OnItemClickListener<Option>() {
            @Override
            public void onItemSelected(int index, Option type, PopupAdapter.ItemType itemType) {
                // The position is read when the item is tapped, not taken from onBindViewHolder,
                // because rows may have moved since binding. NO_POSITION means the row is being
                // removed or has not been laid out yet.
                int row = holder.getAdapterPosition();
                // Picking the type the row already has changes nothing, so a Size row that picks
                // Size keeps its values.
                if (row == RecyclerView.NO_POSITION || options.get(row).getType().equals(type.getType())) {
                    return;
                }
                // The row gets a new, empty Option, so switching Size to Color discards the values
                // entered. notifyItemChanged rebinds only that row.
                Option option = new Option();
                option.setType(type.getType());
                options.set(row, option);
                notifyItemChanged(row);
            }
        });
    }

    /**
     * The choices of a row's dropdown: Size, Color and Custom.
     */
    private static List<Option> optionTypes() {
        // Each bind builds new type instances; only their type string is used when comparing.
        List<Option> types = new ArrayList<>();
        for (String name : new String[]{Option.SIZE, Option.COLOR, Option.CUSTOM}) {
            Option type = new Option();
            type.setType(name);
            types.add(type);
        }
        return types;
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {

        final OptionView optionView;

        OptionHolder(OptionView optionView) {
            super(optionView);
            this.optionView = optionView;
        }
    }
}
