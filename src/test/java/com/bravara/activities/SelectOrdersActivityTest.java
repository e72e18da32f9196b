/*
 * Robolectric tests of the order-selection screen, run against a local stub HTTP server. Each test
 * opens the screen through open(), which stores the activity and its RecyclerView in fields that
 * adapter(), numbers() and tap() read, so open() must run before those helpers. A test then drives
 * the screen with taps, scrolls, refreshes and delivered results, and checks the listed order
 * numbers, the pick button's text, started intents and what the stub recorded. The @Before step
 * replaces the stub and reloads user, warehouses and tags into local storage, so the picking
 * groups one test creates cannot refuse orders in the next.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.batchPicking.PickingGroup;
import com.bravara.data.order.OrderFilter;
import com.bravara.data.order.OrderSelectList;
import com.bravara.stub.BravaraStubServer;
import com.bravara.views.DropdownView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adapters.SelectOrdersAdapter;
import helpers.DatabaseInit;
import helpers.ServiceInit;

public class SelectOrdersActivityTest extends AppTestBase {

    /**
     * Set by open(), or directly by tests that build the activity themselves; every helper reads
     * list, so it must be assigned first.
     */
    private SelectOrdersActivity activity;
    private RecyclerView list;

    /** Each test starts from the seed: the tests make picking groups of its orders. */
    @Before
    public void freshStubAndLookups() throws Exception {
        // The stub is replaced rather than reset, so the API setting must point at the new stub's
        // url before ServiceInit.init rebuilds the API client; in the other order the lookups
        // would go to the stopped stub.
        stub.stop();
        stub = BravaraStubServer.start(0);
        System.setProperty(ServiceInit.API_URL_SETTING, stub.url());
        ServiceInit.init(app());
        // The lookups are read back from local storage by the screen and by tests, e.g.
        // DatabaseInit.getWarehouseById(2) in the warehouse dropdown test.
        DatabaseInit.saveUser(ServiceInit.api.getUser().execute().body());
        DatabaseInit.saveWarehouses(ServiceInit.api.getWarehouses().execute().body());
        DatabaseInit.saveTags(ServiceInit.api.getTags().execute().body());
    }

    /** Starts the screen and waits for the first page of orders. */
    private void open(Intent intent) {
        activity = start(intent);
        list = activity.findViewById(R.id.rv_select_orders);
        // The first page arrives asynchronously, so an empty adapter only means it is not loaded
        // yet.
        waitFor(() -> !adapter().getData().isEmpty());
    }

    private SelectOrdersAdapter adapter() {
        return (SelectOrdersAdapter) list.getAdapter();
    }

    /** The numbers of the orders listed. */
    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        for (OrderSelectList order : adapter().getData()) {
            numbers.add(order.getNumber());
        }
        return numbers;
    }

    private static void tap(RecyclerView recyclerView, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled to and waited for before it is clicked.
        recyclerView.scrollToPosition(position);
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> chipTexts(ChipGroup chips) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Casts each child, so the group is expected to hold only Chips.
            texts.add(((Chip) chips.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The ids of the orders in the stub's picking group. */
    private static List<Long> groupOrderIds(Intent batchPicking) {
        // The picking group travels to the batch-picking screen as a Serializable extra; only its
        // id is used, to look the group up on the stub.
        PickingGroup group = (PickingGroup) batchPicking.getSerializableExtra("EXTRA_PICKING_GROUP");
        List<Long> ids = new ArrayList<>();
        // Adds one id per line item in the stub's JSON, so an order with several line items would
        // appear more than once.
        for (JsonElement lineItem : stub.pickingGroup(group.getId()).getAsJsonArray("line_items")) {
            ids.add(lineItem.getAsJsonObject().get("order_id").getAsLong());
        }
        // Every caller therefore also checks that the group was created as pick_to_pile.
        assertEquals("pick_to_pile", stub.pickingGroup(group.getId()).get("group_type").getAsString());
        return ids;
    }

    private static String dialogMessage() {
        // Waits for a showing AlertDialog before reading android.R.id.message, since the dialog
        // appears only after the request fails asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void twoSelectedOrdersBecomeAPickingGroupAndReturningFromBatchPickingCloses() {
        open(new Intent(app(), SelectOrdersActivity.class));
        // Rows 1 and 3 hold the orders with ids 2 and 4, which is why the group's ids are expected
        // to be [2, 4].
        tap(list, 1);
        tap(list, 3);
        Button pick = activity.findViewById(R.id.nextButton);
        assertEquals("Pick 2 orders", pick.getText().toString());
        pick.performClick();

        Intent batchPicking = nextStarted(activity);
        assertEquals(BatchPickingActivity.class.getName(), batchPicking.getComponent().getClassName());
        assertEquals(List.of(2L, 4L), groupOrderIds(batchPicking));

        // A result with an empty data intent for the batch-picking intent is enough for the screen
        // to finish with RESULT_OK.
        shadowOf(activity).receiveResult(batchPicking, 1017, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void ordersComePageByPageAndTheWarehouseDropdownSwitchesWarehouse() {
        open(new Intent(app(), SelectOrdersActivity.class));
        // The first page holds 10 orders; scrolling to position 10 triggers load-more, and the
        // 5-order second page brings the total to 15 and sets the status to End.
        assertEquals(10, numbers().size());
        list.scrollToPosition(10);
        waitFor(() -> numbers().size() == 15);
        assertEquals(List.of("1011", "1012", "1016", "1017", "1018"), numbers().subList(10, 15));
        assertEquals(LoadMoreStatus.End, adapter().getLoadMoreModule().getLoadMoreStatus());

        // An order of the other warehouse is listed but can't be chosen for this one's group.
        tap(list, 12);
        // Row 12 is order 1016, which belongs to warehouse 2 while warehouse 1 is selected.
        assertEquals(0, adapter().getSelectedCount());

        // A refresh reloads from the first page, so the list drops back from 15 to 10 orders.
        activity.onRefresh();
        waitFor(() -> numbers().size() == 10);

        DropdownView<Warehouse> warehouses = activity.findViewById(R.id.dv_select_orders);
        // Choosing warehouse 2 reloads the list with its three orders, and order 1016, refused
        // above, now sits at row 0 and can be selected.
        warehouses.selectItem(DatabaseInit.getWarehouseById(2));
        waitFor(() -> numbers().equals(List.of("1016", "1017", "1018")));
        tap(list, 0);
        assertEquals(1, adapter().getSelectedCount());
    }

    @Test
    public void aTouchOutsideTheOpenWarehouseListClosesIt() {
        open(new Intent(app(), SelectOrdersActivity.class));
        // Clicking the dropdown's button opens its list in a PopupWindow, which the shadow
        // application records as the latest one.
        activity.findViewById(R.id.dv_select_orders).findViewById(R.id.btn_dropdown_view).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // An ACTION_OUTSIDE event sent to the popup's root view is what a touch outside the popup
        // delivers; the popup must dismiss on it.
        popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void tagsChosenInTheFilterBecomeRemovableChipsThatReloadTheList() {
        open(new Intent(app(), SelectOrdersActivity.class));
        ChipGroup chips = activity.findViewById(R.id.tag_chip_group);
        // These two chips are shown before any filter is chosen and, as checked below, carry no
        // close icon.
        assertEquals(List.of("Ready to ship", "Not picked"), chipTexts(chips));

        // The filter screen is only requested here; Robolectric does not launch it, so the test
        // starts the requested intent itself and hands its result back.
        activity.findViewById(R.id.btn_toolbar_right).performClick();
        Intent filterIntent = nextStarted(activity);
        assertTrue(filterIntent.getBooleanExtra("KEY_ORDER_FILTER_TAGS_ONLY", false));
        SelectOrderFilterActivity filter = start(filterIntent);
        // With the tags-only flag the status and picking-status sections are hidden, leaving just
        // the tag chips.
        assertEquals(View.GONE, filter.findViewById(R.id.statusSection).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.pickingStatusSection).getVisibility());
        ChipGroup tags = filter.findViewById(R.id.tagChipGroup);
        // Picks the first two tag chips, which appear below as Fragile and Priority.
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        filter.findViewById(R.id.applyButton).performClick();
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // With both tags seven orders are listed; removing Priority leaves the four that stay
        // listed with Fragile alone.
        waitFor(() -> numbers().equals(List.of("1001", "1003", "1004", "1008", "1010", "1016", "1018")));
        assertEquals(List.of("Ready to ship", "Not picked", "Fragile", "Priority"), chipTexts(chips));
        // The fixed chips cannot be removed, while each chip added for a chosen tag shows a close
        // icon that removes it and reloads the list.
        assertFalse(((Chip) chips.getChildAt(0)).isCloseIconVisible());
        ((Chip) chips.getChildAt(3)).performCloseIconClick();
        waitFor(() -> numbers().equals(List.of("1003", "1004", "1010", "1016")));
        assertEquals(List.of("Ready to ship", "Not picked", "Fragile"), chipTexts(chips));
    }

    @Test
    public void selectAllPicksEveryOrderMatchingTheFilter() {
        // The third stored tag is wrapped in an ArrayList for OrderFilter; the filter's first list
        // stays empty.
        ArrayList<Tag> seasonal = new ArrayList<>(List.of(DatabaseInit.getTags().get(2)));
        open(new Intent(app(), SelectOrdersActivity.class)
                .putExtra("KEY_ORDER_FILTER", new OrderFilter(new ArrayList<>(), seasonal)));
        // A filter passed in the intent applies to the first load, leaving only two orders.
        assertEquals(List.of("1006", "1012"), numbers());

        // The middle toolbar button switches to select-all, which changes the pick button's text
        // and has the group created from the filter instead of from listed ids.
        activity.findViewById(R.id.btn_toolbar_middle).performClick();
        Button pick = activity.findViewById(R.id.nextButton);
        assertEquals("Pick all items matching the filter", pick.getText().toString());
        pick.performClick();

        assertEquals(List.of(6L, 12L), groupOrderIds(nextStarted(activity)));
        assertTrue(stub.requests().contains("POST /picking_groups/by_filter"));
    }

    @Test
    public void aRefusedGroupShowsTheServersMessageAndOtherFailuresTheDefault() {
        open(new Intent(app(), SelectOrdersActivity.class));
        tap(list, 0);
        // The stub now holds a group with order 1, so the server refuses a second group with it
        // and its message is shown as is.
        stub.createPickingGroup(1, List.of(1L), "pick_to_pile"); // picked up on another device meanwhile
        Button pick = activity.findViewById(R.id.nextButton);
        pick.performClick();
        assertEquals("Order 1001 is already in a picking group", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A broken endpoint, unlike a refusal, gives no server message, so the default text is
        // expected; the finally block restores the endpoint even when the assertion fails.
        stub.setBroken("/picking_groups", true);
        try {
            pick.performClick();
            assertEquals("The batch could not be created. Please try again.", dialogMessage());
        } finally {
            stub.setBroken("/picking_groups", false);
        }
        // Neither failure may start the batch-picking screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedPageShowsTheErrorAndScrollingBackUpLoadsItAfterAll() {
        open(new Intent(app(), SelectOrdersActivity.class));
        // The second page is refused with status 500 while the first page stays listed.
        stub.setFailing("/orders", 500);
        try {
            list.scrollToPosition(10);
            assertEquals("Server error. Please try again.", dialogMessage());
        } finally {
            stub.setFailing("/orders", 0);
        }
        ShadowDialog.getLatestDialog().dismiss();

        // Scrolling up and waiting for load-more to be enabled again, then scrolling to the end,
        // must fetch the same second page rather than skip it.
        list.scrollBy(0, -100);
        waitFor(() -> adapter().getLoadMoreModule().isEnableLoadMore());
        list.scrollToPosition(numbers().size());
        waitFor(() -> numbers().size() == 15);
        assertEquals(List.of("1011", "1012", "1016", "1017", "1018"), numbers().subList(10, 15));
    }

    @Test
    public void aRecreatedScreenKeepsItsOrdersAndGoesOnToTheNextPage() {
        // Built with a controller because recreate() needs it; list is looked up again after
        // recreation because the recreated activity has new views.
        ActivityController<SelectOrdersActivity> controller = Robolectric.buildActivity(SelectOrdersActivity.class,
                new Intent(app(), SelectOrdersActivity.class)).setup();
        list = controller.get().findViewById(R.id.rv_select_orders);
        waitFor(() -> numbers().size() == 10);
        int sent = stub.requests().size();

        controller.recreate();
        list = controller.get().findViewById(R.id.rv_select_orders);
        waitFor(() -> numbers().size() == 10);
        // An unchanged request count shows the recreated screen kept its ten orders instead of
        // fetching them again, and the next scroll still loads the second page.
        assertEquals(sent, stub.requests().size());
        list.scrollToPosition(10);
        waitFor(() -> numbers().size() == 15);
    }

    @Test
    public void withNoWarehousesStoredTheDropdownIsHiddenAndOrdersAreListed() {
        // Storing an empty warehouse list hides the dropdown, yet the orders are still fetched and
        // listed.
        DatabaseInit.saveWarehouses(new ArrayList<>());
        open(new Intent(app(), SelectOrdersActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.dv_select_orders).getVisibility());
        assertEquals(10, numbers().size());
    }
}
