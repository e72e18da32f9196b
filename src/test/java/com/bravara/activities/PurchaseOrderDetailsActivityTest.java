/*
 * Robolectric tests for the purchase order booking-in screen, run against purchase order 1 in the
 * test stub. lines() parses the stub's order lines with the app's Gson, and received() reads a
 * line's received amount straight from the stub. Tests therefore record the amount before acting
 * and compare against it after booking. open() saves an empty user, then starts the screen with
 * the lines, order id and name, and the product to focus. Row helpers find views inside bound list
 * rows; tap() runs the main looper for 500 ms so that work posted after a click has run.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.purchase_order.PurchaseOrderDetails;
import com.bravara.data.user.UserData;
import com.bravara.views.ToolBar;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import helpers.DatabaseInit;
import helpers.ServiceInit;
import ka.PurchaseOrderAdapter;

public class PurchaseOrderDetailsActivityTest extends AppTestBase {

    /** The lines of the stub's purchase order 1, as the app's Gson reads them. */
    private static ArrayList<PurchaseOrderDetails> lines() {
        // Parsed anew on each call, so a test may change the returned objects without touching the
        // stub's data.
        return ServiceInit.gson.fromJson(stub.purchaseOrder(1).get("purchase_order_details_list"),
                new TypeToken<ArrayList<PurchaseOrderDetails>>() { }.getType());
    }

    /**
     * Linear search over the stub's lines; an unknown id throws, so a wrong id fails the test
     * instead of reading as zero.
     */
    private static int received(int lineId) {
        for (JsonElement line : stub.purchaseOrder(1).getAsJsonArray("purchase_order_details_list")) {
            if (line.getAsJsonObject().get("id").getAsInt() == lineId) {
                return line.getAsJsonObject().get("received").getAsInt();
            }
        }
        throw new AssertionError("no line " + lineId);
    }

    private static Activity open(int productId) {
        return open(productId, "PO-1001");
    }

    private static Activity open(int productId, String poName) {
        // An empty UserData is saved before the screen starts.
        DatabaseInit.saveUser(new UserData());
        return start(new Intent(app(), PurchaseOrderDetailsActivity.class)
                .putParcelableArrayListExtra("purchase_order_details_list_key", lines())
                .putExtra("order_id", 1L)
                .putExtra("po_name", poName)
                .putExtra("product_id", productId));
    }

    private static View row(Activity activity, int position, int viewId) {
        RecyclerView list = activity.findViewById(R.id.rv_booking_in_list);
        // Returns null when the row has no such view; one test below waits for that to happen to
        // the book button.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String title(Activity activity) {
        ToolBar toolBar = activity.findViewById(R.id.toolbar);
        return text(toolBar.getTextSwitcher().getCurrentView());
    }

    private static void tap(View view) {
        view.performClick();
        // 500 ms lets delayed UI updates after the click run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A hardware scanner types the digits, then Enter. */
    private static void scan(Activity activity, String digits) {
        for (char c : (digits + "\n").toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void scanCountAndBookAddToTheStubsReceivedAmount() {
        int before = received(501);
        Activity po = open(501);
        // Opening on product 501 starts its counter at 1.
        assertEquals("1", text(row(po, 0, R.id.txt_counter_value)));

        // Counter trace: 1, then the scan makes 2, plus 3, minus 2, plus 3.
        scan(po, "5012345678900");
        tap(row(po, 0, R.id.btn_counter_plus));
        tap(row(po, 0, R.id.btn_counter_minus));
        tap(row(po, 0, R.id.btn_counter_plus));
        assertEquals("3", text(row(po, 0, R.id.txt_counter_value)));

        // Booking sends the 3 to the stub; the test waits for both the stub's amount and the row's
        // "Received N of 10" to change.
        tap(row(po, 0, R.id.book_item_btn));
        waitFor(() -> received(501) == before + 3);
        waitFor(() -> text(row(po, 0, R.id.txt_po_item_received)).equals("Received " + (before + 3) + " of 10"));

        int other = Math.min(received(502), 2);
        assertEquals("PO-1001: " + (before + 3 + other) + " of 12 received", title(po));
        assertEquals((int) ((before + 3 + other) / 12f * 100), ((ProgressBar) po.findViewById(R.id.progress_bar)).getProgress());
        // The line is still short of 10, so its book button stays.
        assertTrue(row(po, 0, R.id.book_item_btn).isShown());
    }

    @Test
    public void unknownCodeBeepsAndShowsNotFound() {
        // Registers the error beep resource with ShadowMediaPlayer (200 ms long, no preparation
        // delay) so that a player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bravara/" + R.raw.error_beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each media player created, to check which sound was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Product 0 focuses no line, so both counters start at 0.
        Activity po = open(0);
        View notFound = po.findViewById(R.id.not_found_layout);
        assertEquals(View.GONE, notFound.getVisibility());

        scan(po, "4000000000006");

        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(R.raw.error_beep, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The main looper runs its pending work before the counters are read; neither counter may
        // have moved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(row(po, 0, R.id.txt_counter_value)));
        assertEquals("0", text(row(po, 1, R.id.txt_counter_value)));
    }

    @Test
    public void bookingTheOrderedAmountCompletesTheLineAndBookedInListsIt() {
        int before = received(502);
        Activity po = open(502);
        tap(row(po, 1, R.id.btn_counter_plus));
        tap(row(po, 1, R.id.book_item_btn));

        // The row drops its book button once the line is complete.
        waitFor(() -> row(po, 1, R.id.book_item_btn) == null);
        assertEquals(before + 2, received(502));
        assertTrue(visibleTexts(po).contains("Complete"));

        RecyclerView list = po.findViewById(R.id.rv_booking_in_list);
        // The adapter's item after booking is what BookedInActivity gets, so that screen shows the
        // booked state.
        PurchaseOrderDetails line = ((PurchaseOrderAdapter) list.getAdapter()).getItem(1);
        ArrayList<PurchaseOrderDetails> booked = new ArrayList<>();
        booked.add(line);
        Activity bookedIn = start(delivered(new Intent(app(), BookedInActivity.class)
                .putParcelableArrayListExtra("booked_in_items", booked)));

        List<String> texts = visibleTexts(bookedIn);
        // The visible texts are the failure message; the booked-in screen lists the product and
        // offers no Book button.
        assertTrue(texts.toString(), texts.contains("Booked In") && texts.contains("Steel Water Bottle 750ml"));
        assertFalse(texts.toString(), texts.contains("Book"));
    }

    @Test
    public void countedAndBookedLinesKeepTheirStateThroughTheIntent() {
        ArrayList<PurchaseOrderDetails> lines = lines();
        // Counts and the booked flag set on the parcelled lines must reappear on screen without
        // any product focused.
        lines.get(0).setBookedItemsAmount(3);
        lines.get(1).setBookedItemsAmount(2);
        lines.get(1).setIsBooked(true);
        DatabaseInit.saveUser(new UserData());

        Activity po = start(delivered(new Intent(app(), PurchaseOrderDetailsActivity.class)
                .putParcelableArrayListExtra("purchase_order_details_list_key", lines)
                .putExtra("order_id", 1L)
                .putExtra("po_name", "PO-1001")));

        assertEquals("3", text(row(po, 0, R.id.txt_counter_value)));
        assertTrue(visibleTexts(po).contains("Complete"));
    }

    @Test
    public void closingSearchHidesAgainTheButtonsThatWereHidden() {
        PurchaseOrderDetailsActivity po = (PurchaseOrderDetailsActivity) open(0);
        ToolBar toolBar = po.findViewById(R.id.toolbar);
        // In search mode the right button is shown.
        toolBar.setSearchModeEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, toolBar.getBtnRight().getVisibility());

        // Closing search shows the left button again and hides the right one again.
        po.closeSearch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, toolBar.getBtnLeft().getVisibility());
        assertEquals(View.GONE, toolBar.getBtnRight().getVisibility());
    }

    @Test
    public void aPercentSignInTheOrderNameShowsAsItIs() {
        // The title has to start with the name unchanged, percent sign included.
        Activity po = open(0, "Sale 20% off");
        assertTrue(title(po), title(po).startsWith("Sale 20% off: "));
    }
}
