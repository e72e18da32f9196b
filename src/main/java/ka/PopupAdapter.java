/*
 * Binds the rows of a DropdownView popup for any item type, such as channels, tags, warehouses,
 * shipping choices, countries or options. Each bind clears the icon and the dot, then shows the
 * one the item calls for. nameOf then picks the label by the item's class. A tap reports the row's
 * current index, the item and the list's ItemType to the listener set with
 * setItemSelectedListener. Without a listener, taps do nothing. ITEM_HEIGHT is 48 scaled by the
 * system density: at density 2.0 a row is 96 pixels.
 */
package ka;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.ShippingMethod;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.channel.SimplifiedChannel;
import com.bravara.data.product.new_product.Option;
import com.bravara.views.Circle;

import java.util.List;

import hb.CountryNames;
import hb.ImageLoader;
import qa.ChannelType;
import qa.ShippingCarrier;
import qa.ShippingService;

/**
 * The rows of a DropdownView's popup list: one row per item with the item's name (a channel's
 * logo, a tag's colour dot); tapping a row tells the listener which item was chosen.
 */
public class PopupAdapter<T> extends RecyclerView.Adapter<PopupAdapter.RowHolder> {

    /** A row's height in pixels (R.dimen.popup_item_height). */
    public static final float ITEM_HEIGHT = 48 * Resources.getSystem().getDisplayMetrics().density;

    /**
     * What the list holds; the DropdownView titles and styles itself by it.
     */
    public enum ItemType {
        /**
         * The adapter itself only passes this value on to the listener. It does not use it to
         * choose how a row is drawn.
         */
        STRING, OPTION, COUNTRY, STORE, WAREHOUSE, WAREHOUSE_BLUE, SHIPPING_METHOD, PAYMENT_TYPE, TAGS, STATUS
    }

    public interface OnItemClickListener<T> {
        void onItemSelected(int index, T item, ItemType type);
    }

    /**
     * Items are shown in list order, and a click looks up the item by its position in this same
     * list.
     */
    private final List<T> items;
    private final ItemType itemType;
    private OnItemClickListener<T> itemClickListener;

    public PopupAdapter(List<T> items, ItemType itemType) {
        this.items = items;
        this.itemType = itemType;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemSelectedListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public OnItemClickListener<T> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final T item = items.get(position);
        // Rows are recycled, so both extras are hidden first. Otherwise a row reused from a
        // channel would keep its logo when it shows a warehouse.
        holder.icon.setVisibility(View.GONE);
        holder.dot.setVisibility(View.GONE);
        if (item instanceof SimplifiedChannel) {
            // If the type code matches no known channel type, the phone logo is used instead.
            ChannelType channelType = ChannelType.fromTypeCode(((SimplifiedChannel) item).getTypeCode());
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.load(holder.icon, channelType != null ? channelType.iconResId : R.drawable.ic_phone_logo,
                    R.drawable.ic_img_placeholder);
        } else if (item instanceof Tag && ((Tag) item).getColourInt() != -1) {
            holder.dot.setVisibility(View.VISIBLE);
            holder.dot.setColor(((Tag) item).getColourInt());
        }
        holder.name.setText(nameOf(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read when the row is tapped, so a row that moved after binding
                // still reports its current index.
                int index = holder.getAdapterPosition();
                if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemSelected(index, items.get(index), itemType);
                }
            }
        });
    }

    /**
     * The text a row shows for the item.
     */
    private static String nameOf(Object item) {
        // Checks go in a fixed order from channel to tag, so each class gets its own label.
        // Anything else is shown by String.valueOf, so a String shows itself and a null item shows
        // "null".
        if (item instanceof SimplifiedChannel) {
            return ((SimplifiedChannel) item).getName();
        } else if (item instanceof ShippingMethod) {
            return ((ShippingMethod) item).getName();
        } else if (item instanceof ShippingService) {
            return ((ShippingService) item).displayName;
        } else if (item instanceof Warehouse) {
            return ((Warehouse) item).getName();
        } else if (item instanceof ShippingCarrier) {
            return ((ShippingCarrier) item).displayName;
        } else if (item instanceof CountryNames) {
            return ((CountryNames) item).getName();
        } else if (item instanceof Option) {
            // An Option is shown by its type name, so the OptionsAdapter dropdown lists its types
            // by that name.
            return ((Option) item).getType();
        } else if (item instanceof Tag) {
            return ((Tag) item).getName();
        }
        return String.valueOf(item);
    }

    /**
     * Finds the row's three views once, so binding does not search the layout each time.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final Circle dot;
        final TextView name;

        RowHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.img_popup_row);
            dot = row.findViewById(R.id.circle_popup_row);
            name = row.findViewById(R.id.txt_popup_row);
        }
    }
}
