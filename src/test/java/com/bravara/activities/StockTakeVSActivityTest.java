/*
 * Drives the stock-take screen with Robolectric against the shared stub server. Each test builds a
 * Stock for one warehouse from the stub's stock takes, starts the activity, then works it through
 * the helpers below: scanning through the toolbar input, moving to a location's last card and
 * pressing next. The tests then check what the stub stored, the cards shown per location and the
 * summary screen's result. The stub keeps its state across calls, so storedCount reads back the
 * counts the screen's saves wrote there.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.Warehouse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import helpers.ServiceInit;

public class StockTakeVSActivityTest extends AppTestBase {

    /** Starts the stock take of the stub's stock takes of one warehouse, the camera allowed. */
    private static StockTakeVSActivity startStockTake(long warehouseId) {
        // Granted before the activity starts, so any permission check made while it is created
        // already sees the camera allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Warehouse warehouse = new Warehouse();
        warehouse.setId(warehouseId);
        Stock stock = new Stock(warehouse);
        // The stub hands out a deep copy, so the activity's StockTake objects never share JSON
        // with what the stub later updates.
        stock.setStockTakes(ServiceInit.gson.fromJson(stub.stockTakes(warehouseId),
                new TypeToken<List<StockTake>>() { }.getType()));
        return start(new Intent(app(), StockTakeVSActivity.class).putExtra("EXTRA_WAREHOUSE_STOCK", stock));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void scan(Activity activity, String barcode) {
        EditText input = activity.findViewById(R.id.etxt_camera_toolbar_input);
        input.setText(barcode);
        // Firing the done action is what submits the typed barcode, the same path a scan through
        // this input takes.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Swipes to the location's last card and presses next. */
    private static void next(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager holds one card more than the location's products, as the grouping test checks,
        // and next is pressed from that last card.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        activity.findViewById(R.id.fab_next).performClick();
    }

    private static int storedCount(long warehouseId, int index) {
        // Reads the count that PUT /stock_takes/{id} wrote into the stub's seed, by position in
        // the warehouse's list.
        return stub.stockTakes(warehouseId).get(index).getAsJsonObject().get("count").getAsInt();
    }

    @Test
    public void twoLocationsAreSavedAndTheSummaryClosesTheStockTake() {
        StockTakeVSActivity activity = startStockTake(2);
        assertEquals("S-01", text(activity, R.id.txt_location));

        scan(activity, "5012345000110");
        scan(activity, "5012345000110");
        // Two scans of the same barcode give a count of 2 on this card.
        assertEquals("2", text(activity, R.id.txt_num_items));
        next(activity);
        waitFor(() -> text(activity, R.id.txt_location).equals("S-02"));
        activity.findViewById(R.id.btn_decrement).performClick();
        next(activity);
        // Saving the second location ends the stock take and starts the summary screen, whose
        // intent is taken here.
        Intent summary = nextStarted(activity);

        assertEquals(6, storedCount(2, 0));
        assertEquals(2, storedCount(2, 1));
        assertEquals(9, storedCount(2, 2));
        StockTakeCompleteVSActivity complete = start(summary);
        RecyclerView list = complete.findViewById(R.id.stockTakeCompleteItemsRecyclerView);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The three stock takes plus two more rows the adapter counts, one of them the footer
        // whose done button is pressed below.
        assertEquals(1 + 3 + 1, rows.getItemCount());
        rows.getFooterLayout().findViewById(R.id.fabDone).performClick();
        assertEquals(1015, shadowOf(complete).getResultCode());
        // Robolectric does not pass the summary's result back on its own, so it is delivered by
        // hand before checking the stock-take screen's own result.
        shadowOf(activity).receiveResult(summary, 1015, shadowOf(complete).getResultIntent());
        assertEquals(1014, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stockTakesAreGroupedByEntryLocationWithBlankOnesUnderUnknown() {
        StockTakeVSActivity activity = startStockTake(1);
        // location, product cards, the first card's count (its expected quantity)
        String[][] locations = {{"A-01-01", "2", "12"}, {"B-02-03", "1", "20"}, {"C-01-01", "1", "20"},
                {"Unknown location", "1", "5"}};
        for (String[] location : locations) {
            waitFor(() -> text(activity, R.id.txt_location).equals(location[0]));
            ViewPager pager = activity.findViewById(R.id.pager);
            // Product cards plus the one extra card that next is pressed from.
            assertEquals(Integer.parseInt(location[1]) + 1, pager.getAdapter().getCount());
            assertEquals(location[2], text(activity, R.id.txt_num_items));
            next(activity);
        }
        // After the last group, next opens the summary screen.
        assertEquals(StockTakeCompleteVSActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aTypedCountTooLongForAnIntIsIgnored() {
        StockTakeVSActivity activity = startStockTake(2);

        ((EditText) activity.findViewById(R.id.txt_num_items)).setText("99999999999");
        activity.findViewById(R.id.btn_increment).performClick();

        // The increment works from the count held before the typed text, not from that text.
        assertEquals("7", text(activity, R.id.txt_num_items));
    }

    @Test
    public void withoutANetworkNextShowsTheErrorAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must refuse to save.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StockTakeVSActivity activity = startStockTake(2);
        // A snapshot of the request log, compared below to show that pressing next sent nothing.
        List<String> sent = stub.requests();

        next(activity);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No connection", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(sent, stub.requests());
        assertEquals("S-01", text(activity, R.id.txt_location));
    }
}
