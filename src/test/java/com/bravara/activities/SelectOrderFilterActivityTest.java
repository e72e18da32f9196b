/*
 * Robolectric tests for the order filter screen. Before each test the user, warehouses and tags
 * are fetched from the test service and saved locally; the status, warehouse and tag chip groups
 * are built from them. The first test selects a chip in each group and checks the OrderFilter
 * returned under "KEY_ORDER_FILTER". The second test switches off picking in the user's active
 * features and checks that the pick-state section and the Awaiting stock status are hidden.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.order.OrderFilter;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import helpers.DatabaseInit;
import helpers.ServiceInit;
import qa.OrderStatus;

public class SelectOrderFilterActivityTest extends AppTestBase {

    @Before
    public void loadLookups() throws Exception {
        DatabaseInit.saveUser(ServiceInit.api.getUser().execute().body());
        DatabaseInit.saveWarehouses(ServiceInit.api.getWarehouses().execute().body());
        DatabaseInit.saveTags(ServiceInit.api.getTags().execute().body());
    }

    /**
     * Reads each chip's text in display order, casting every child of the group to Chip.
     */
    private static List<String> chipTexts(Activity activity, int groupId) {
        ChipGroup chips = activity.findViewById(groupId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((Chip) chips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void tapChip(Activity activity, int groupId, int index) {
        ((ChipGroup) activity.findViewById(groupId)).getChildAt(index).performClick();
    }

    @Test
    public void theFullFilterReturnsTheChosenStatusWarehousePickStateAndTag() {
        SelectOrderFilterActivity filter = start(new Intent(app(), SelectOrderFilterActivity.class));
        // The expected chips are the statuses, warehouses and tags loaded in the setup.
        assertEquals(List.of("Awaiting stock", "Ready to ship"), chipTexts(filter, R.id.orderStatusChipGroup));
        assertEquals(List.of("Main Warehouse", "Overflow Store"), chipTexts(filter, R.id.warehouseChipGroup));
        assertEquals(List.of("Fragile", "Priority", "Seasonal"), chipTexts(filter, R.id.tagChipGroup));

        tapChip(filter, R.id.orderStatusChipGroup, 0);
        // The warehouse at index 1, "Overflow Store", comes back as id 2.
        tapChip(filter, R.id.warehouseChipGroup, 1);
        // Not picked and then Picked are tapped; the returned pick status is "picked".
        filter.findViewById(R.id.chipNotPicked).performClick();
        filter.findViewById(R.id.chipPicked).performClick();
        // Select all and then a tap on "Fragile" leave only tags 1 and 2, "Priority" and
        // "Seasonal".
        filter.findViewById(R.id.selectAllTagsChip).performClick();
        tapChip(filter, R.id.tagChipGroup, 0);
        filter.findViewById(R.id.applyButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        OrderFilter chosen = (OrderFilter) shadowOf(filter).getResultIntent().getSerializableExtra("KEY_ORDER_FILTER");
        assertEquals(List.of(OrderStatus.AWAITING_STOCK), chosen.getOrderStatuses());
        assertEquals(List.of(2L), chosen.getWarehouses());
        assertEquals("picked", chosen.getPickStatus());
        assertEquals(List.of(DatabaseInit.getTags().get(1), DatabaseInit.getTags().get(2)), chosen.getTags());
    }

    @Test
    public void withoutPickingThePickStatesAndAwaitingStockAreHidden() {
        // The stored user's features are changed before the screen starts, so the screen reads a
        // feature list without picking.
        DatabaseInit.getUserData().setActiveFeatures("stock_take,purchase_orders");
        SelectOrderFilterActivity filter = start(new Intent(app(), SelectOrderFilterActivity.class));
        assertEquals(View.GONE, filter.findViewById(R.id.pickingStatusSection).getVisibility());
        assertEquals(List.of("Ready to ship"), chipTexts(filter, R.id.orderStatusChipGroup));
    }
}
