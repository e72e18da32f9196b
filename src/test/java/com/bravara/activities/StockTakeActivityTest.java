/*
 * Robolectric tests of the stock-take screen against the stub server: startStockTake hands the
 * screen a Stock holding part of a warehouse's stock takes, so paging, barcode lookup and
 * completion all go through the stub. Tests scan barcodes through the camera toolbar's input, move
 * on with next(), and check the shown product, count and progress bar, and the stock levels the
 * stub ends with. Failures are made by refusing the completion or listing endpoints and are undone
 * in finally blocks.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.Warehouse;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import helpers.ServiceInit;

public class StockTakeActivityTest extends AppTestBase {

    /**
     * Starts the stock take of one warehouse with the first {@code loaded} of the stub's stock
     * takes in the list, the total being all of them; the camera allowed.
     */
    private static StockTakeActivity startStockTake(long warehouseId, int loaded) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Warehouse warehouse = new Warehouse();
        warehouse.setId(warehouseId);
        Stock stock = new Stock(warehouse);
        // The stub's stock takes for the warehouse are parsed with the app's Gson; only the first
        // loaded go in the list, while the total counts all of them, so the screen must fetch the
        // rest itself.
        List<StockTake> all = ServiceInit.gson.fromJson(stub.stockTakes(warehouseId),
                new TypeToken<List<StockTake>>() { }.getType());
        stock.setStockTakes(new ArrayList<>(all.subList(0, loaded)));
        stock.setTotalCount(all.size());
        return start(new Intent(app(), StockTakeActivity.class).putExtra("EXTRA_WAREHOUSE_STOCK", stock)
                .putExtra("KEY_STOCK_TAKE_WAREHOUSE_ID", warehouseId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The product on the card, once the pager shows it. */
    private static String product(Activity activity) {
        TextView name = activity.findViewById(R.id.tv_item_name);
        // The pager may not have built the card yet, so a missing view reads as "" and the waits
        // poll again.
        return name == null ? "" : name.getText().toString();
    }

    /**
     * A barcode is entered as text in the camera toolbar's field and sent with the Done action,
     * the same path a typed barcode takes.
     */
    private static void scan(Activity activity, String barcode) {
        EditText input = activity.findViewById(R.id.etxt_camera_toolbar_input);
        input.setText(barcode);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Swipes to the "next product" card and presses next. */
    private static void next(Activity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The next button is pressed only after the pager is on its second card.
        activity.findViewById(R.id.fab_next).performClick();
    }

    @Test
    public void twoProductsAreCountedAndCompletedOnTheStub() {
        StockTakeActivity activity = startStockTake(2, 3);
        waitFor(() -> product(activity).equals("Water Bottle - Steel 750ml"));
        assertEquals("S-01", text(activity, R.id.txt_location));

        // Two scans of the shown product's barcode count it twice.
        scan(activity, "5012345000103");
        scan(activity, "5012345000103");
        assertEquals("2", text(activity, R.id.txt_num_items));
        next(activity);
        waitFor(() -> product(activity).equals("Lunch Box - Bamboo"));
        // Editing manually to 4 and pressing decrement gives 3 as the current total.
        activity.findViewById(R.id.btnEditManually).performClick();
        ((EditText) activity.findViewById(R.id.txt_num_items)).setText("4");
        activity.findViewById(R.id.btn_decrement).performClick();
        assertEquals("3", text(activity, R.id.tvCurrentTotal));
        next(activity);
        waitFor(() -> product(activity).equals("Place Mat - Cork"));
        // Scanning the first product's barcode while the third is shown switches back to the first
        // product.
        scan(activity, "5012345000103");
        waitFor(() -> product(activity).equals("Water Bottle - Steel 750ml"));
        // Two of three products are completed: 2 * 100 / 3 is 66 in integer division.
        assertEquals(2 * 100 / 3, ((ProgressBar) activity.findViewById(R.id.pv_progress)).getProgress());

        // The stub keeps the counted levels, 2 and 3, for the completed products, while the third,
        // never completed, keeps its 10.
        assertEquals(2, stub.stockLevel(2, 601));
        assertEquals(3, stub.stockLevel(2, 602));
        assertEquals(10, stub.stockLevel(2, 603));
    }

    @Test
    public void theNextPageIsFetchedWhenTheListRunsOutAndTheSummaryEndsTheStockTake() {
        // Only two of the warehouse's four stock takes are loaded, so moving past the second
        // product must fetch the rest from the stub.
        StockTakeActivity activity = startStockTake(1, 2);
        for (String product : new String[] {"Mug - Red 350ml", "Tea Towel - Stripe", "Coaster Set - Oak (4)"}) {
            next(activity);
            waitFor(() -> product(activity).equals(product));
        }
        // The next press after the last product opens the summary, which carries all four stock
        // takes.
        next(activity);

        Intent summary = nextStarted(activity);
        assertEquals(StockTakeCompleteVSActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(4, ((Stock) summary.getSerializableExtra("KEY_STOCK")).getStockTakes().size());
        // The result handed back from the summary finishes the screen with result code 1014.
        shadowOf(activity).receiveResult(summary, 1015, new Intent());
        assertEquals(1014, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Waits for an error dialog other than the one given, and returns it. */
    private static AlertDialog errorAfter(Dialog previous) {
        // A previous dialog can stay the latest one, so the wait needs a different, showing
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedRequestsShowTheErrorAndKeepTheProduct() {
        StockTakeActivity activity = startStockTake(2, 1);
        // With one stock take loaded, next first completes it and then needs the next page, so
        // refusing each endpoint in turn makes each step fail.
        stub.setFailing("/stock_takes/201/complete", 500);
        stub.setFailing("/stock_takes", 500);
        try {
            next(activity);
            // A refused completion keeps the product on screen and the progress at 0.
            AlertDialog refused = errorAfter(null);
            assertEquals("Water Bottle - Steel 750ml", product(activity));
            assertEquals(0, ((ProgressBar) activity.findViewById(R.id.pv_progress)).getProgress());

            stub.setFailing("/stock_takes/201/complete", 0);
            next(activity);
            AlertDialog noPage = errorAfter(refused);
            // A scan of a barcode that is not in the list needs the listing endpoint too, which
            // still refuses, so a third error follows and the product stays.
            scan(activity, "5012345000127");
            errorAfter(noPage);
            assertEquals("Water Bottle - Steel 750ml", product(activity));
        } finally {
            stub.setFailing("/stock_takes/201/complete", 0);
            stub.setFailing("/stock_takes", 0);
        }
    }

    @Test
    public void anUnknownBarcodeIsLookedUpOnTheStubAndBeepsWhenTheStubHasNone() {
        // Registering media info for the error beep lets the shadow media player prepare it; the
        // listener collects each player the screen creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bravara/" + R.raw.error_beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StockTakeActivity activity = startStockTake(2, 1);

        // A barcode not in the loaded list is looked up on the stub, and the found product is
        // shown with a count of 1.
        scan(activity, "5012345000127");
        waitFor(() -> product(activity).equals("Place Mat - Cork"));
        assertEquals("1", text(activity, R.id.txt_num_items));

        // A barcode the stub does not know shows the not-found layout and plays the error beep,
        // while the shown product stays.
        scan(activity, "4000000000006");
        waitFor(() -> activity.findViewById(R.id.not_found_layout).getVisibility() == View.VISIBLE);
        assertEquals(R.raw.error_beep, players.get(0).getSourceResId());
        assertEquals("Place Mat - Cork", product(activity));
    }

    @Test
    public void aRefreshKeepsTheCountTakenOnTheDevice() throws Exception {
        Warehouse warehouse = new Warehouse();
        warehouse.setId(2);
        Stock stock = new Stock(warehouse);
        // Stock is updated directly from an API response, without the screen, to check how a
        // second update merges with local counts.
        stock.updateWithResponse(false, ServiceInit.api.getStockTakes(2L, 25, 1, null).execute(), true);
        stock.getStockTakes().get(0).setCount(7);

        // The same page is applied again, as a refresh would do, and the count of 7 set on the
        // device must survive it.
        stock.updateWithResponse(false, ServiceInit.api.getStockTakes(2L, 25, 1, null).execute(), true);

        assertEquals(7, stock.getStockTakes().get(0).getCount());
    }
}
