/*
 * Tests the stock take confirmation screen with a Stock assembled from the stub's stock takes for
 * warehouse 1: two counted and two still open, with totals of 4 and 2 set to match. One test
 * follows the preview into StockTakeCompleteActivity and passes that screen's result back by hand
 * with receiveResult, since Robolectric starts nothing on its own. The other test presses done.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.Warehouse;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

import helpers.ServiceInit;

public class ConfirmationActivityTest extends AppTestBase {

    /** The stock take of warehouse 1 with its first two stock takes counted. */
    private static ConfirmationActivity startConfirmation() {
        Warehouse warehouse = new Warehouse();
        warehouse.setId(1);
        Stock stock = new Stock(warehouse);
        List<StockTake> stockTakes = ServiceInit.gson.fromJson(stub.stockTakes(1),
                new TypeToken<List<StockTake>>() { }.getType());
        // Splits the stub's first four stock takes: 0 and 1 counted, 2 and 3 open. The stub must
        // return at least four.
        stock.getCompleteStockTakes().addAll(stockTakes.subList(0, 2));
        stock.getStockTakes().addAll(stockTakes.subList(2, 4));
        stock.setTotalCount(4);
        stock.setCompleteCount(2);
        return start(new Intent(app(), ConfirmationActivity.class).putExtra("KEY_STOCK", stock));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewListsTheCountedStockTakesAndTheStockComesBack() {
        ConfirmationActivity activity = startConfirmation();
        View preview = activity.findViewById(R.id.btn_confirmation_preview);
        assertEquals("2 products counted", text(activity, R.id.txt_confirmation_count));
        // Preview starts disabled and becomes enabled later, so the progress text is read only
        // after waitFor sees it enabled.
        assertFalse(preview.isEnabled());
        waitFor(preview::isEnabled);
        assertEquals("100%", text(activity, R.id.txt_confirmation_progress));

        preview.performClick();
        Intent previewIntent = nextStarted(activity);
        StockTakeCompleteActivity complete = start(previewIntent);
        RecyclerView list = complete.findViewById(R.id.rv_stock_take_complete);
        assertEquals(2, list.getAdapter().getItemCount());
        complete.findViewById(R.id.btn_toolbar_left).performClick();
        // The left toolbar button closes the preview with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());

        // Delivers the preview's result as onActivityResult would. The confirmation screen then
        // finishes with RESULT_OK and returns the Stock with its two counted takes.
        shadowOf(activity).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(complete).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Stock back = (Stock) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_STOCK");
        assertEquals(2, back.getCompleteStockTakes().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneClosesTheStockTakeConfirmation() {
        ConfirmationActivity activity = startConfirmation();
        View done = activity.findViewById(R.id.btn_confirmation_done);
        waitFor(done::isEnabled);

        done.performClick();

        assertTrue(activity.isFinishing());
        // Done finishes with RESULT_CANCELED and no Stock, unlike the preview path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
