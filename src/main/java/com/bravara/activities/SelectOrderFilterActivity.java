/*
 * Shows a filter screen whose chips edit a single OrderFilter, taken from the launching intent or
 * newly created, and returns it as the result when the apply button is pressed. onCreate reads the
 * filter and two boolean flags, then initViews builds the chip groups and wires their listeners.
 * Each click handler changes orderFilter first and then restyles the clicked chips from the
 * filter's new state, so the filter is the one source of truth for what looks selected. Tags-only
 * mode shows just the tag section, and when picking is disabled the picking status section and the
 * awaiting-stock status are left out.
 */
package com.bravara.activities;

import aa.ResourceHelper;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.bravara.R;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.order.OrderFilter;
import com.bravara.views.ToolBar;

import hb.AppFeatures;
import helpers.DatabaseInit;
import qa.OrderStatus;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Activity to select filters for orders
 */
public class SelectOrderFilterActivity extends BaseActivity {
    private ToolBar toolbar;
    private View pickingStatusSection;
    private ChipGroup orderStatusGroup, warehouseGroup, pickingStatusGroup, tagGroup;
    private Chip selectAllTagsChip, selectNoTagsChip, chipNotPicked, chipPickingInProgress, chipPicked;
    private ImageButton applyButton;
    /**
     * The one filter object every handler reads and writes; the apply button returns it as the
     * result.
     */
    private OrderFilter orderFilter;
    /**
     * Comes from the launching intent; when true, the pick status chips are shown but disabled.
     */
    private boolean pickStatusLocked = false;
    /**
     * Comes from the launching intent; when true, only the tag section is populated and shown.
     */
    private boolean tagsOnly = false;

    /**
     * State sets for the tag stroke ColorStateList, paired index by index with strokeColors or a
     * tag's colour array. ColorStateList uses the first entry that matches, so the order counts
     * whenever the colours differ.
     */
    private final int[][] colorStates = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_pressed}  // pressed
    };

    /**
     * Grey stroke for tags not in the filter. It needs exactly one entry per row of colorStates.
     */
    private final int[] strokeColors = new int[]{
            ResourceHelper.getColor(R.color.main_gray),
            ResourceHelper.getColor(R.color.main_gray),
            ResourceHelper.getColor(R.color.main_gray),
            ResourceHelper.getColor(R.color.main_gray)
    };

    /**
     * Looks up the views, attaches listeners, then fills the sections that the current mode shows.
     * It relies on orderFilter, pickStatusLocked and tagsOnly already being set.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTextSize(18f);

        pickingStatusSection = findViewById(R.id.pickingStatusSection);
        selectAllTagsChip = findViewById(R.id.selectAllTagsChip);
        selectNoTagsChip = findViewById(R.id.selectNoTagsChip);

        orderStatusGroup = findViewById(R.id.orderStatusChipGroup);
        warehouseGroup = findViewById(R.id.warehouseChipGroup);
        pickingStatusGroup = findViewById(R.id.pickingStatusChipGroup);
        tagGroup = findViewById(R.id.tagChipGroup);
        chipNotPicked = findViewById(R.id.chipNotPicked);
        // One shared listener serves all three pick status chips and tells them apart by view id.
        // It is a field initialised at construction, so it already exists here.
        chipNotPicked.setOnClickListener(pickStatusListener);
        chipPickingInProgress = findViewById(R.id.chipPickingInProgress);
        chipPickingInProgress.setOnClickListener(pickStatusListener);
        chipPicked = findViewById(R.id.chipPicked);
        chipPicked.setOnClickListener(pickStatusListener);


        selectAllTagsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAllTags();
            }
        });

        selectNoTagsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectNoTags();
            }
        });

        applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the edited filter under the same key it arrived with, so the caller can
                // read it back from the result.
                Intent data = new Intent();
                data.putExtra("KEY_ORDER_FILTER", orderFilter);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        setupToolbar();

        //If picking is disabled, hide picking status views
        if (AppFeatures.INSTANCE.isPickingDisabled()) {
            pickingStatusSection.setVisibility(View.GONE);
        }

        // In tags-only mode the status, location and picking sections are hidden, and their chips
        // are never populated.
        if (tagsOnly) {
            populateTags();
            findViewById(R.id.statusSection).setVisibility(View.GONE);
            findViewById(R.id.locationSection).setVisibility(View.GONE);
            findViewById(R.id.pickingStatusSection).setVisibility(View.GONE);
        } else {
            populateOrderStatuses();
            populateWarehouses();
            populateTags();
            // Pick status chips are fixed in the layout rather than generated, so only their
            // styling is refreshed from the filter.
            updatePickStatusChips();
        }
    }

    /**
     * Adds every tag chip's tag to the filter and refreshes each chip's stroke. Tags already
     * present are skipped, so repeated taps never create duplicates.
     */
    private void selectAllTags() {
        ArrayList<Tag> chipTags;
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            Chip chip = (Chip) tagGroup.getChildAt(i);
            Tag tag = (Tag) chip.getTag();
            chipTags = orderFilter.getTags();

            if (!chipTags.contains(tag)) {
                chipTags.add(tag);
            }
            // The stroke is updated after the tag has been added, because updateTagChipStroke
            // reads membership from orderFilter.
            updateTagChipStroke(chip);
            orderFilter.setTags(chipTags);
        }
    }

    /**
     * Clears the filter's tags and resets each chip's stroke to grey. The empty list is set inside
     * the loop, so with no tag chips the loop never runs and the filter's tags stay as they were.
     */
    private void selectNoTags() {
        ArrayList<Tag> chipTags;
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            Chip chip = (Chip) tagGroup.getChildAt(i);
            chipTags = new ArrayList<>();
            orderFilter.setTags(chipTags);
            updateTagChipStroke(chip);
        }
    }

    /**
     * Styles status and warehouse chips as selected (green with the checked icon) or unselected
     * (white with the add icon); tag chips use the stroke instead.
     */
    private void updateChipSelection(Chip chip, Boolean isChecked) {
        if (isChecked) {
            chip.setCloseIcon(ResourceHelper.getDrawable(R.drawable.order_tag_checked));
            chip.setChipBackgroundColorResource(R.color.po_status_green);
            chip.setCloseIconTintResource(R.color.main_white);
            chip.setTextColor(ResourceHelper.getColor(R.color.main_white));
        } else {
            chip.setCloseIcon(ResourceHelper.getDrawable(R.drawable.order_tag_add));
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setCloseIconTintResource(R.color.main_black_204);
            chip.setTextColor(ResourceHelper.getColor(R.color.main_black_204));
        }
    }

    /**
     * When pickStatusLocked is true the chips show the current status but cannot be clicked, so the
     * pick status cannot be changed from this screen.
     */
    private void updatePickStatusChip(Chip chip, Boolean isChecked) {
        // A selected pick status chip gets a light grey fill and a 6 px stroke, and an unselected
        // one is white with a 1 px stroke.
        if (isChecked) {
            chip.setChipBackgroundColorResource(R.color.main_gray_light);
            chip.setChipStrokeWidth(6f);
        } else {
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setChipStrokeWidth(1f);
        }
        // Enabled state is set on every refresh, so chips follow pickStatusLocked whatever their
        // selection is.
        if (pickStatusLocked) {
            chip.setEnabled(false);
        } else {
            chip.setEnabled(true);
        }
    }

    /**
     * Chooses the stroke from whether the filter's tag list contains the chip's tag, not from any
     * chip state. Callers must therefore change the filter before calling this.
     */
    private void updateTagChipStroke(Chip chip) {
        Tag tag = (Tag) chip.getTag();
        ArrayList<Tag> chipTags;
        chipTags = orderFilter.getTags();

        if (chipTags.contains(tag)) {
            // A selected tag gets a 4 px stroke in its own colour in every state; otherwise the
            // stroke is the 1 px grey.
            int tagColor = tag.getColourInt();
            int[] tagColorArr = new int[]{
                    tagColor,
                    tagColor,
                    tagColor,
                    tagColor
            };

            chip.setChipStrokeColor(new ColorStateList(colorStates, tagColorArr));
            chip.setChipStrokeWidth(4f);
        } else {
            chip.setChipStrokeColor(new ColorStateList(colorStates, strokeColors));
            chip.setChipStrokeWidth(1f);
        }
    }

    /**
     * Highlights at most one chip to match the filter's pick status string, compared ignoring
     * case. Null clears all three, and any other unrecognised value leaves the chips as they were.
     */
    private void updatePickStatusChips() {
        String pickStatus = orderFilter.getPickStatus();

        if (pickStatus != null) {
            if (pickStatus.equalsIgnoreCase("unpicked")) {
                updatePickStatusChip(chipNotPicked, true);
                updatePickStatusChip(chipPickingInProgress, false);
                updatePickStatusChip(chipPicked, false);
            } else if (pickStatus.equalsIgnoreCase("in_progress")) {
                updatePickStatusChip(chipPickingInProgress, true);
                updatePickStatusChip(chipNotPicked, false);
                updatePickStatusChip(chipPicked, false);
            } else if (pickStatus.equalsIgnoreCase("picked")) {
                updatePickStatusChip(chipPicked, true);
                updatePickStatusChip(chipNotPicked, false);
                updatePickStatusChip(chipPickingInProgress, false);
            }
        } else {
            updatePickStatusChip(chipPicked, false);
            updatePickStatusChip(chipNotPicked, false);
            updatePickStatusChip(chipPickingInProgress, false);
        }
    }

    /**
     * Chooses the new status from the tapped chip and the current one. Tapping an unselected chip
     * selects it, and tapping the selected chip clears it. For example, with "picked" current,
     * tapping chipPicked leaves newPickStatus null, while tapping chipNotPicked sets "unpicked".
     */
    private View.OnClickListener pickStatusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String currentPickStatus = orderFilter.getPickStatus();

            String newPickStatus = null;

            Chip chip = (Chip) view;

            switch (view.getId()) {
                case R.id.chipNotPicked:
                    if (currentPickStatus == null || !currentPickStatus.equalsIgnoreCase("unpicked")) {
                        newPickStatus = "unpicked";
                    }
                    break;

                case R.id.chipPickingInProgress:
                    if (currentPickStatus == null || !currentPickStatus.equalsIgnoreCase("in_progress")) {
                        newPickStatus = "in_progress";
                    }
                    break;

                case R.id.chipPicked:
                    if (currentPickStatus == null || !currentPickStatus.equalsIgnoreCase("picked")) {
                        newPickStatus = "picked";
                    }
                    break;
            }
            // Null is a valid result here and means no pick status filter; the chips are then
            // repainted from the filter.
            orderFilter.setPickStatus(newPickStatus);
            updatePickStatusChips();
        }
    };

    /**
     * Sets the back button and title and shows the middle and right buttons. The finished toolbar
     * is then handed to the base activity.
     */
    public void setupToolbar() {
        //Setup left button
        toolbar.setBackButton(this);

        toolbar.hideMiddleButton(false);
        toolbar.hideRightButton(false);
        toolbar.setTitle(R.string.title_orders_filters);

        super.onToolbarAttached(toolbar);
    }

    /**
     * Rebuilds the status chips from OrderStatus.values(). removeAllViews first keeps repeated
     * calls from stacking duplicates.
     */
    public void populateOrderStatuses() {
        orderStatusGroup.removeAllViews();
        for (OrderStatus orderStatus : OrderStatus.values()) {
            // ALL is never offered as a chip. AWAITING_STOCK is left out only while picking is
            // disabled.
            if (!orderStatus.equals(OrderStatus.ALL) && !(AppFeatures.INSTANCE.isPickingDisabled() && orderStatus.equals(OrderStatus.AWAITING_STOCK))) {
                Chip chip = new Chip(this, null, R.style.Widget_MaterialComponents_Chip_Entry);
                chip.setText(ResourceHelper.getString(orderStatus.titleResId));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                chip.setCloseIconVisible(true);
                chip.setChipStrokeColorResource(R.color.main_gray);
                chip.setChipStrokeWidth(1f);
                // The enum value is stored as the chip tag so that the shared handlers can recover
                // which status was tapped.
                chip.setTag(orderStatus);
                updateChipSelection(chip, orderFilter.getOrderStatuses().contains(orderStatus));

                // Tapping the chip body toggles its status in the filter's list and then restyles
                // the chip with the flipped state.
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Chip chip = (Chip) view;
                        OrderStatus tagOrderStatus = (OrderStatus) chip.getTag();


                        ArrayList<OrderStatus> chipOrderStatuses = orderFilter.getOrderStatuses();

                        boolean isChipChecked = chipOrderStatuses.contains(tagOrderStatus);

                        if (isChipChecked) {
                            chipOrderStatuses.remove(tagOrderStatus);
                        } else {
                            chipOrderStatuses.add(tagOrderStatus);
                        }

                        //Toggle the selection
                        isChipChecked = !isChipChecked;

                        orderFilter.setOrderStatuses(chipOrderStatuses);
                        updateChipSelection(chip, isChipChecked);
                    }
                });

                // Tapping the close icon performs the same toggle as tapping the body, so both
                // parts of the chip behave alike.
                chip.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Chip chip = (Chip) view;
                        OrderStatus tagOrderStatus = (OrderStatus) chip.getTag();


                        ArrayList<OrderStatus> chipOrderStatuses = orderFilter.getOrderStatuses();

                        boolean isChipChecked = chipOrderStatuses.contains(tagOrderStatus);

                        if (isChipChecked) {
                            chipOrderStatuses.remove(tagOrderStatus);
                        } else {
                            chipOrderStatuses.add(tagOrderStatus);
                        }

                        orderFilter.setOrderStatuses(chipOrderStatuses);
                        updateChipSelection(chip, !isChipChecked);
                    }
                });
                orderStatusGroup.addView(chip);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_order_filter);

        //Get extras or create a new filter
        Intent intent = getIntent();
        // Without a filter extra the screen starts from a new OrderFilter, so the result is always
        // non-null.
        if (intent.hasExtra("KEY_ORDER_FILTER")) {
            orderFilter = (OrderFilter) intent.getSerializableExtra("KEY_ORDER_FILTER");
        } else {
            orderFilter = new OrderFilter();
        }

        // A missing extra leaves the field at its default of false, and so does a present one with
        // a false value.
        if (intent.hasExtra("KEY_PICK_PRODUCT_SHOULD_SHOW_MAX_CAMERA")) {
            pickStatusLocked = intent.getBooleanExtra("KEY_PICK_PRODUCT_SHOULD_SHOW_MAX_CAMERA", false);
        }

        if (intent.hasExtra("KEY_ORDER_FILTER_TAGS_ONLY")) {
            tagsOnly = intent.getBooleanExtra("KEY_ORDER_FILTER_TAGS_ONLY", false);
        }

        // initViews reads orderFilter, pickStatusLocked and tagsOnly, so it must run after all three
        // are set.
        initViews();
    }

    /**
     * Rebuilds one action chip per stored tag. Each chip shows a circle icon tinted with the tag's
     * colour and a stroke that marks whether the tag is in the filter.
     */
    public void populateTags() {
        tagGroup.removeAllViews();
        for (Tag tag : DatabaseInit.getTags()) {
            Chip chip = new Chip(this, null, R.style.Widget_MaterialComponents_Chip_Action);
            chip.setChipStrokeWidth(1f);
            chip.setText(tag.getName());
            chip.setTextSize(18f);
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setClickable(true);
            chip.setTag(tag);

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.bg_circle_tag);
            // mutate gives this chip its own drawable state, so the colour filter does not tint
            // other chips loaded from the same resource.
            icon = icon.mutate();
            icon.setColorFilter(tag.getColourInt(), PorterDuff.Mode.SRC_ATOP);
            chip.setChipIcon(icon);

            updateTagChipStroke(chip);

            // Toggles the tag in the filter's list and then refreshes only this chip's stroke.
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) view;
                    Tag chipTag = (Tag) chip.getTag();
                    ArrayList<Tag> chipTags;
                    chipTags = orderFilter.getTags();

                    if (chipTags.contains(chipTag)) {
                        chipTags.remove(chipTag);
                    } else {
                        chipTags.add(chipTag);
                    }

                    orderFilter.setTags(chipTags);
                    updateTagChipStroke(chip);
                }
            });
            tagGroup.addView(chip);
        }
    }

    /**
     * Rebuilds one entry chip per stored warehouse. A chip is selected when the filter's warehouse
     * id list contains that warehouse's id.
     */
    public void populateWarehouses() {
        warehouseGroup.removeAllViews();
        for (Warehouse warehouse : DatabaseInit.getWarehouses()) {
            Chip chip = new Chip(this, null, R.style.Widget_MaterialComponents_Chip_Entry);
            chip.setText(warehouse.getName());
            chip.setTextSize(18f);
            chip.setCloseIconVisible(true);
            chip.setChipStrokeColorResource(R.color.main_gray);
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setChipStrokeWidth(1f);

            // The id is stored as the chip tag, but the click handler below uses the captured
            // warehouse rather than reading the tag back.
            chip.setTag(Long.valueOf(warehouse.getId()));

            updateChipSelection(chip, orderFilter.getWarehouses().contains(warehouse.getId()));

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chip chip = (Chip) view;

                    ArrayList<Long> chipWarehouses = orderFilter.getWarehouses();

                    boolean isChipChecked = chipWarehouses.contains(warehouse.getId());

                    if (isChipChecked) {
                        // Long.valueOf makes the ArrayList remove by value rather than by index.
                        chipWarehouses.remove(Long.valueOf(warehouse.getId()));
                    } else {
                        chipWarehouses.add(Long.valueOf(warehouse.getId()));
                    }

                    //Toggle the selection
                    isChipChecked = !isChipChecked;

                    orderFilter.setWarehouses(chipWarehouses);
                    updateChipSelection(chip, isChipChecked);
                }
            });
            warehouseGroup.addView(chip);
        }
    }
}
