/*
 * A generic dropdown. A button shows a title and the current selection, and tapping it opens a
 * PopupWindow that lists a PopupAdapter's items in a RecyclerView. bindAdapter wires everything
 * up: it makes this view the adapter's selection listener, selects the first item, styles the
 * title for the adapter's item type and sizes the popup. Every selection, whether tapped or set in
 * code, goes through onItemSelected. That method closes the popup, updates the shown text for the
 * known item classes and then forwards the event to an optional listener. When an anchor
 * ScrollView is set, opening the popup may add bottom padding and scroll so the list fits on
 * screen, and dismissing restores the saved padding.
 */
package com.bravara.views;

import aa.CrashLogger;
import aa.ResourceHelper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.ShippingMethod;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.channel.SimplifiedChannel;
import com.bravara.data.product.new_product.Option;

import hb.AnimationHelper;
import hb.CountryNames;
import hb.ImageLoader;

import java.util.List;

import ka.PopupAdapter;

import na.DimensionUnits;

import qa.ChannelType;
import qa.ShippingCarrier;
import qa.ShippingService;

public class DropdownView<T> extends LinearLayout implements
        View.OnClickListener,
        PopupAdapter.OnItemClickListener<T> {

    private TextView titleText;
    private View buttonView;
    private ImageView iconImage;
    private TextView selectedTitleText;
    private ImageView indicatorImage;
    private View dividerBottom;
    private View tagWrapper;
    private Circle tagCircle;

    private View popupView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View.OnClickListener dropdownClickListener;
    private PopupAdapter<T> adapter;
    private PopupAdapter.OnItemClickListener<T> itemClickListener;
    private PopupWindow popupWindow;
    private Context context;

    /**
     * A count of list rows, not pixels. applyTitleStyle sets it back to 4 whenever the adapter
     * reports an item type.
     */
    private int maxVisibleItem = 4;
    /**
     * Measured popup height plus spacing, computed in bindAdapter. onClick uses it to decide
     * whether the anchor must scroll.
     */
    private int popupHeight;

    private ScrollView anchorScrollView;
    /**
     * The anchor's bottom padding from before any overflow padding was added. The dismiss listener
     * restores it.
     */
    private int savedPaddingBottom;

    /**
     * Screen Y of the button's bottom edge, captured by the touch listener before the click
     * handler reads it.
     */
    private float touchY;

    /**
     * Compared by reference in onItemSelected, not with equals.
     */
    private T currentItem;


    public DropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void setupPopupWindow() {
        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true); // dismissable when outside touched

        // Gives the window a background drawable as well as making it outside-touchable. Older
        // Android versions need both for a tap outside the window to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches dismiss the popup and are consumed. Any other event returns
                // false and goes on to normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes. It turns the indicator back to 0 degrees and
                // undoes any padding onClick added to the anchor.
                AnimationHelper.rotate(indicatorImage, 0, null, false);
                if (anchorScrollView != null) {
                    anchorScrollView.setPadding(anchorScrollView.getPaddingLeft(),
                            anchorScrollView.getPaddingTop(),
                            anchorScrollView.getPaddingRight(),
                            savedPaddingBottom);
                }
            }
        });
    }

    /**
     * The context is stored first because findViews uses it to inflate the popup layout, and the
     * listeners need the views that findViews found.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_dropdown_view, this);
        findViews();
        setupListeners();
    }

    private void findViews() {
        titleText = findViewById(R.id.txt_dropdown_view_title);
        buttonView = findViewById(R.id.btn_dropdown_view);
        iconImage = findViewById(R.id.img_dropdown_view);
        selectedTitleText = findViewById(R.id.txt_dropdown_view);
        indicatorImage = findViewById(R.id.indicator_dropdown_view);
        dividerBottom = findViewById(R.id.divider_dropdown_view_bottom_plate);
        tagWrapper = findViewById(R.id.wrapper_dropdown_view_tag);
        tagCircle = findViewById(R.id.circle_dropdown_view_tag);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, because this layout lives only inside the PopupWindow and not
        // in the dropdown's own hierarchy.
        popupView = inflater.inflate(R.layout.layout_popup_window, null, false);
        recyclerView = popupView.findViewById(R.id.rv_popup_window);
    }

    private void setupListeners() {
        setOrientation(VERTICAL);
        setupPopupWindow();
        buttonView.setOnClickListener(this);
        buttonView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    // Height minus the touch Y inside the view, plus the touch's raw screen Y,
                    // gives the screen Y of the view's bottom. For example, height 48, local y 10
                    // and raw y 500 give 538. Returning false lets the click still happen.
                    touchY = v.getBottom() - v.getTop() - event.getY() + event.getRawY();
                }
                return false;
            }
        });
    }

    /**
     * Sets the title text for the adapter's item type. STORE also shows the icon. WAREHOUSE_BLUE,
     * TAGS and STATUS switch to white text, the blue indicator, no divider and no button
     * background. Any other type clears the title. Nothing changes when there is no adapter or the
     * type is null.
     */
    private void applyTitleStyle() {
        if (adapter == null) {
            return;
        }

        // style title text view
        PopupAdapter.ItemType dropDownType = adapter.getItemType();
        if (dropDownType == null) {
            return;
        }

        // Overrides any earlier setMaxVisibleItem call. bindAdapter checks the row limit only
        // after this method runs.
        setMaxVisibleItem(4);

        switch (dropDownType) {
            case OPTION:
                setTitle(R.string.title_select_an_option);
                break;

            case COUNTRY:
                setTitle(R.string.title_country);
                break;

            case STORE:
                setTitle(R.string.title_store);
                setIconified(true);
                break;

            case WAREHOUSE:
                setTitle(R.string.title_warehouse);
                break;

            case WAREHOUSE_BLUE:
                setTitle(R.string.title_sort_warehouse);
                titleText.setTextColor(ResourceHelper.getColor(R.color.main_white));
                selectedTitleText.setTextColor(ResourceHelper.getColor(R.color.main_white_half_transparent));
                selectedTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(R.dimen.text_14));
                indicatorImage.setImageResource(R.drawable.ic_dropdown_blue);
                dividerBottom.setVisibility(GONE);
                buttonView.setBackground(null);
                break;

            case SHIPPING_METHOD:
                setTitle(R.string.title_shipping);
                break;

            case PAYMENT_TYPE:
                setTitle(R.string.title_payment_type);
                break;

            case TAGS:
                setTitle(R.string.title_tags);
                titleText.setTextColor(ResourceHelper.getColor(R.color.main_white));
                selectedTitleText.setTextColor(ResourceHelper.getColor(R.color.main_white_half_transparent));
                selectedTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(R.dimen.text_14));
                indicatorImage.setImageResource(R.drawable.ic_dropdown_blue);
                dividerBottom.setVisibility(GONE);
                buttonView.setBackground(null);
                break;

            case STATUS:
                setTitle(R.string.title_sort_status);
                titleText.setTextColor(ResourceHelper.getColor(R.color.main_white));
                selectedTitleText.setTextColor(ResourceHelper.getColor(R.color.main_white_half_transparent));
                selectedTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(R.dimen.text_14));
                indicatorImage.setImageResource(R.drawable.ic_dropdown_blue);
                dividerBottom.setVisibility(GONE);
                buttonView.setBackground(null);
                break;

            default:
                setTitle("");
                break;
        }
    }

    @Override
    public void onItemSelected(int index, T item, PopupAdapter.ItemType type) {
        popupWindow.dismiss();
        AnimationHelper.rotate(indicatorImage, 0, null, false);

        // only refresh the display when the item changed or nothing is shown yet
        if (currentItem != item || TextUtils.isEmpty(selectedTitleText.getText())) {
            if (item instanceof SimplifiedChannel) {
                SimplifiedChannel simplifiedChannel = (SimplifiedChannel) item;
                selectedTitleText.setText(simplifiedChannel.getName());
                if (iconImage.getVisibility() != VISIBLE) {
                    iconImage.setVisibility(View.VISIBLE);
                }
                // If the type code matches no ChannelType, the generic phone logo is shown instead
                // of a channel icon.
                ChannelType channelType = ChannelType.fromTypeCode(simplifiedChannel.getTypeCode());
                ImageLoader.load(iconImage, channelType != null ? channelType.iconResId : R.drawable.ic_phone_logo, R.drawable.ic_img_placeholder);

            } else if (item instanceof ShippingMethod) {
                selectedTitleText.setText(((ShippingMethod) item).getName());

            } else if (item instanceof ShippingService) {
                selectedTitleText.setText(((ShippingService) item).displayName);

            } else if (item instanceof Warehouse) {
                selectedTitleText.setText(((Warehouse) item).getName());

            } else if (item instanceof ShippingCarrier) {
                selectedTitleText.setText(((ShippingCarrier) item).displayName);

            } else if (item instanceof CountryNames) {
                selectedTitleText.setText(((CountryNames) item).getName());

            } else if (item instanceof String) {
                selectedTitleText.setText((String) item);
            }
            else if (item instanceof Option) {
                selectedTitleText.setText(((Option) item).getType());
            }
            else if (item instanceof Tag) {
                Tag tag = (Tag) item;
                // A colour of -1 means the tag has no colour: the colour circle is hidden and
                // painted transparent.
                if (tag.getColourInt() == -1) {
                    tagWrapper.setVisibility(GONE);
                    tagCircle.setColor(ResourceHelper.getColor(R.color.main_transparent));
                } else {
                    if (tagWrapper.getVisibility() != VISIBLE) {
                        tagWrapper.setVisibility(VISIBLE);
                    }
                    tagCircle.setColor(tag.getColourInt());
                }
                selectedTitleText.setText(tag.getName());
            }

            currentItem = item;
        }

        // Forwarded on every selection, even when the item did not change.
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(index, item, type);
        }
    }

    public T getCurrentItem() {
        return currentItem;
    }

    public PopupAdapter<T> getPopupAdapter() {
        return adapter;
    }

    public String getSelectedTitle() {
        CharSequence title = selectedTitleText.getText();
        return (TextUtils.isEmpty(title)) ? "" : title.toString();
    }

    /**
     * Returns true only when an equal item (by equals) is found in the adapter; the first match
     * wins. Returns false for a null item, no adapter, an empty list or no match.
     */
    public boolean selectItem(T item) {
        // nothing to select for a null item
        if (item == null) {
            return false;
        }

        // find position of the item and select
        if (adapter != null) {
            final int count = adapter.getItems().size();
            if (count == 0) {
                return false;
            }

            List<T> items = adapter.getItems();
            for (int i = 0; i < count; i++) {
                T o = items.get(i);
                if (o.equals(item)) {
                    onItemSelected(i, item, adapter.getItemType());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces any earlier adapter and listener and sends the adapter's taps to onItemSelected.
     * Selecting position 0 here fires the listener at once if the list is not empty.
     */
    public void bindAdapter(PopupAdapter<T> adapter, PopupAdapter.OnItemClickListener<T> listener) {
        this.adapter = adapter;
        this.itemClickListener = listener;
        this.adapter.setItemSelectedListener(this);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);
        setCurrentItemAtPosition(0);
        applyTitleStyle();

        // Caps the list's height at maxVisibleItem rows and keeps the scrollbar visible. For
        // example, 6 items with a limit of 4 gives a list exactly 4 rows tall, with the rest
        // reached by scrolling.
        if (this.adapter.getItemCount() > maxVisibleItem) {
            // limit the height of RecyclerView to show at most maxVisibleItem items
            recyclerView.getLayoutParams().height = (int) (PopupAdapter.ITEM_HEIGHT * maxVisibleItem);
            recyclerView.requestLayout();
            recyclerView.setScrollbarFadingEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(true);
        }
        else {
            recyclerView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recyclerView.setVerticalScrollBarEnabled(false);
        }

        // INVISIBLE still takes part in layout, unlike GONE, so the popup is measured at its real
        // size.
        if (popupView.getVisibility() == GONE) {
            popupView.setVisibility(INVISIBLE);
        }
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measured with unspecified specs, which gives the content's natural size before the popup
        // is shown.
        popupHeight = popupView.getMeasuredHeight() + DimensionUnits.POPUP_SPACING;

        int popupTotalWidth = popupView.getMeasuredWidth();
        // The list's width is capped at the screen width minus a margin on each side.
        int maxScreenWidth = CrashLogger.getScreenWidth() - DimensionUnits.SCREEN_MARGIN * 2;
        if (popupTotalWidth > maxScreenWidth) {
            recyclerView.getLayoutParams().width = maxScreenWidth;
            popupView.requestLayout();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Only the dropdown button is handled. The anchor adjustment uses touchY, which the touch
     * listener set just before this click.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_dropdown_view:
                AnimationHelper.rotate(indicatorImage, 180, null, false);

                if (anchorScrollView != null) {
                    // Example: a 1920 px screen with touchY 1700 leaves 220 px. A 400 px popup
                    // then overflows by 180 px. If the scroll view can scroll only 100 px further,
                    // 80 px of bottom padding is added before scrolling by 180 px.
                    int remainScreenHeight = (int) (CrashLogger.getScreenHeight() - touchY);
                    int overflowHeight = popupHeight - remainScreenHeight;
                    if (remainScreenHeight < popupHeight) {
                        savedPaddingBottom = anchorScrollView.getPaddingBottom();
                        // How far the scroll view can still scroll down: its child's height minus
                        // the viewport height and the current scroll offset.
                        int diff = anchorScrollView.getChildAt(0).getHeight() - (anchorScrollView.getHeight() + anchorScrollView.getScrollY());
                        if (diff < overflowHeight) {
                            anchorScrollView.setPadding(
                                    anchorScrollView.getPaddingLeft(),
                                    anchorScrollView.getPaddingTop(),
                                    anchorScrollView.getPaddingRight(),
                                    savedPaddingBottom + (overflowHeight - diff));
                        }

                        anchorScrollView.scrollBy(0, overflowHeight);
                    }
                }

                // Measured again because the content or the width cap may have changed since
                // bindAdapter. The popup's width is the larger of the two measured widths, capped
                // at the screen width.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int width = Math.max(recyclerView.getMeasuredWidth(), popupView.getMeasuredWidth());
                popupWindow.setWidth(Math.min(CrashLogger.getScreenWidth(), width));

                popupWindow.showAsDropDown(buttonView);

                // Called after the popup is shown.
                if (dropdownClickListener != null) {
                    dropdownClickListener.onClick(view);
                }
                break;
        }
    }

    /**
     * A null argument is ignored and any earlier anchor is kept. The current bottom padding is
     * saved as the value to restore.
     */
    public void setAnchorScrollView(ScrollView anchorScrollView) {
        if (anchorScrollView == null) {
            return;
        }

        this.anchorScrollView = anchorScrollView;
        savedPaddingBottom = this.anchorScrollView.getPaddingBottom();
    }

    /**
     * Ignored when there is no adapter, when the list is empty or when position is not less than
     * the item count.
     */
    public void setCurrentItemAtPosition(int position) {
        if (adapter != null) {
            final int cnt = adapter.getItems().size();

            if (cnt == 0 || position >= cnt) {
                return;
            }

            onItemSelected(position, adapter.getItem(position), adapter.getItemType());
        }
    }

    /**
     * GONE also removes the icon's space from the layout.
     */
    public void setIconified(boolean visible) {
        iconImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only affects the next bindAdapter call, and applyTitleStyle sets it back to 4 there when the
     * adapter reports an item type.
     */
    public void setMaxVisibleItem(int max) {
        maxVisibleItem = max;
    }

    public void setOnDropdownClickListener(View.OnClickListener listener) {
        dropdownClickListener = listener;
    }

    public void setOnDropdownItemClickListener(PopupAdapter.OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Uses the listener the adapter already holds, together with everything bindAdapter does.
     */
    public void setPopupWindowAdapter(PopupAdapter<T> adapter) {
        bindAdapter(adapter, adapter.getItemClickListener());
    }

    /**
     * Changes only the shown text, not currentItem. If this text is not empty, a later selection
     * of the same object will not overwrite it.
     */
    public void setSelectedTitle(int strId) {
        selectedTitleText.setText(strId);
    }

    public void setTitle(int strId) {
        titleText.setText(strId);
    }

    public void setSelectedTitle(String title) {
        selectedTitleText.setText(title);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
