/*
 * Robolectric tests for picking products. Helpers build orders whose pick lines are grouped by
 * sellable id, store them as the app's user session, and open the pick list. A barcode can be
 * entered as hardware key presses ending in Enter, or typed into the camera strip's input. Results
 * pass from the picked-products preview to the confirmation and then to the pick list only through
 * explicit receiveResult calls. Each hop therefore reads the result code and intent from the
 * finished activity and hands them to the one that started it.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.order.OrderSelectList;
import com.bravara.data.product.ProductGroup;
import com.bravara.data.product.ProductPickList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PickProductActivityTest extends AppTestBase {

    /**
     * Location is derived from the sellable id, e.g. sellable 11 gives "A11".
     */
    private static ProductPickList line(long id, long sellable, String title, String upc, int allocated) {
        ProductPickList line = new ProductPickList();
        line.setId(id);
        line.setIdSellable(sellable);
        line.setFullTitle(title);
        line.setUpcCode(upc);
        line.setLocation("A" + sellable);
        line.setAllocatedQuantity(allocated);
        return line;
    }

    /**
     * A TreeMap keeps the sellable ids in ascending order. Each id maps to a one-line ArrayList,
     * so a second line with the same sellable id in one order would replace the first.
     */
    private static OrderSelectList order(long id, ProductPickList... lines) {
        Map<Long, List<ProductPickList>> products = new TreeMap<>();
        for (ProductPickList line : lines) {
            products.put(line.getIdSellable(), new ArrayList<>(List.of(line)));
        }
        OrderSelectList order = new OrderSelectList();
        order.setId(id);
        order.setProductsMap(products);
        return order;
    }

    /**
     * Two selected orders in the session, as SelectOrders leaves them: 3 bottles over both, 1 tote
     * bag; then the pick list opened on them.
     */
    private static PickProductActivity open() {
        // Sellable 11 is allocated 2 in order 1 and 1 in order 2, and sellable 12 is allocated 1:
        // four units in two product rows.
        ArrayList<OrderSelectList> orders = new ArrayList<>();
        orders.add(order(1, line(1, 11, "Steel Water Bottle 750ml", "111", 2), line(2, 12, "Cotton Tote Bag", "222", 1)));
        orders.add(order(2, line(3, 11, "Steel Water Bottle 750ml", "111", 1)));
        app().setUserSession(orders);
        // The camera-mode extra is set to false for every test.
        return start(new Intent(app(), PickProductActivity.class).putExtra("KEY_PICK_PRODUCT_SHOULD_SHOW_MAX_CAMERA", false));
    }

    /** A hardware scanner types the digits, then Enter. */
    private static void scan(Activity activity, String digits) {
        // Digits only: the key codes are KEYCODE_0 plus the digit, e.g. '7' gives KEYCODE_7, and
        // the appended newline becomes KEYCODE_ENTER.
        for (char c : (digits + "\n").toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /** The barcode typed into the camera strip and entered. */
    private static void type(Activity activity, String barcode) {
        // setText alone does not submit; the DONE editor action runs the input's submit handler.
        EditText input = activity.findViewById(R.id.etxt_camera_toolbar_input);
        input.setText(barcode);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the ProductGroup list that a started intent carries under the given key.
     */
    private static ArrayList<ProductGroup> groups(Intent intent, String key) {
        return intent.getParcelableArrayListExtra(key);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanningEveryItemOpensTheConfirmationAndDoneFinishesThePick() {
        PickProductActivity pick = open();
        // Lines from both orders merge into two rows, one for the bottles and one for the tote,
        // for 4 units in total.
        assertEquals(2, ((RecyclerView) pick.findViewById(R.id.rv_product_pick_list_full)).getAdapter().getItemCount());
        assertEquals("0 of 4 picked", text(pick, R.id.txt_product_pick_list_full_picked_count));

        // One bottle by scanner and one tote typed: 2 of 4 units, shown as 50%.
        scan(pick, "111");
        type(pick, "222");
        assertEquals("2 of 4 picked", text(pick, R.id.txt_product_pick_list_full_picked_count));
        assertEquals("50%", text(pick, R.id.txt_product_pick_list_full_progress));
        assertEquals("View", text(pick, R.id.btn_product_pick_list_full_view));
        // Two more bottles bring the count to 4 of 4 (100%), and the pick then starts the
        // confirmation on its own.
        scan(pick, "111");
        scan(pick, "111");

        assertEquals("100%", text(pick, R.id.txt_product_pick_list_full_progress));
        Intent confirmIntent = nextStarted(pick);
        ConfirmationActivity confirm = start(delivered(confirmIntent));
        // The confirmation counts products, not units: 2 products here.
        assertEquals("2 of 2 picked", text(confirm, R.id.txt_confirmation_count));
        View done = confirm.findViewById(R.id.btn_confirmation_done);
        // Done is not enabled straight away, so the test waits for it before clicking.
        waitFor(done::isEnabled);
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirmation's result is handed back by hand; the pick then finishes with RESULT_OK.
        shadowOf(pick).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        for (OrderSelectList order : (List<OrderSelectList>) app().getUserSession()) {
            // For each order in the session, both entries of this pair must be equal once the pick
            // is done.
            int[] pickedAllocated = order.getPickedAllocatedQuantities();
            assertEquals(pickedAllocated[1], pickedAllocated[0]);
        }
    }

    /**
     * The confirmation's preview lists the picked products; unpicking one there comes back
     * through the confirmation and takes its picks off; then View shows what is still picked.
     */
    @Test
    public void unpickingThroughThePreviewPutsTheCountsBack() {
        PickProductActivity pick = open();
        // Three bottles and the tote: every unit is picked, so the confirmation opens.
        scan(pick, "111");
        scan(pick, "111");
        scan(pick, "111");
        scan(pick, "222");
        Intent confirmIntent = nextStarted(pick);
        ConfirmationActivity confirm = start(delivered(confirmIntent));
        View preview = confirm.findViewById(R.id.btn_confirmation_preview);
        waitFor(preview::isEnabled);

        preview.performClick();
        Intent pickedIntent = nextStarted(confirm);
        ActivityController<PickedProductActivity> pickedController =
                Robolectric.buildActivity(PickedProductActivity.class, delivered(pickedIntent)).setup();
        PickedProductActivity picked = pickedController.get();
        RecyclerView list = picked.findViewById(R.id.rv_product_pick_list_picked);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(picked).contains("Cotton Tote Bag"));
        // The row at position 1 is the tote: after the unpick, View below finds only one group
        // with 3 picks, the bottles.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_picked_product_unpick).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(picked.isFinishing());
        // The unpick must survive a recreate, or the result sent back would still contain the
        // tote.
        pickedController.recreate(); // the unpick outlives a rotation
        picked = pickedController.get();
        // The left toolbar button closes the preview. Its result then passes back through the
        // confirmation, which finishes, to the pick list, which stays open.
        picked.findViewById(R.id.btn_toolbar_left).performClick();

        shadowOf(confirm).receiveResult(pickedIntent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        assertTrue(confirm.isFinishing());
        shadowOf(pick).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertFalse(pick.isFinishing());
        // Taking off the tote's one pick leaves 3 of 4 units picked, shown as 75%.
        assertEquals("3 of 4 picked", text(pick, R.id.txt_product_pick_list_full_picked_count));
        assertEquals("75%", text(pick, R.id.txt_product_pick_list_full_progress));

        pick.findViewById(R.id.btn_product_pick_list_full_view).performClick();
        Intent viewIntent = nextStarted(pick);
        assertEquals(PickedProductActivity.class.getName(), viewIntent.getComponent().getClassName());
        // View opens the preview again with only the products still picked.
        ArrayList<ProductGroup> stillPicked = groups(delivered(viewIntent), "KEY_PICKED_PRODUCTS");
        assertEquals(1, stillPicked.size());
        assertEquals(3, stillPicked.get(0).getPickedCount());
    }

    @Test
    public void anUnknownBarcodeScannedOrTypedIsNotFound() {
        PickProductActivity pick = open();

        // An unknown code shows the same toast whether scanned or typed.
        scan(pick, "999");
        assertEquals("Can't find this item", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        type(pick, "998");
        assertEquals("Can't find this item", ShadowToast.getTextOfLatestToast());

        // A miss leaves the counts untouched.
        assertEquals("0 of 4 picked", text(pick, R.id.txt_product_pick_list_full_picked_count));
        assertEquals("0%", text(pick, R.id.txt_product_pick_list_full_progress));
    }
}
