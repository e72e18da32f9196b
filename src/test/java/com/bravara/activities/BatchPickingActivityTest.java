/*
 * Drives the batch-picking screen against the stub server. Each test has the stub create a picking
 * group for a few order ids and starts the screen with it as an intent extra. Barcodes are typed
 * into the toolbar input and submitted with the keyboard's done action. Because picks reach the
 * stub asynchronously, the screen's texts are polled with waitFor. Outcomes are then checked on
 * the stub's copy of the group (status, picked quantities, tote numbers) and on its request log.
 * The helpers keep no state of their own; only the class's stub is shared, so failures set on it
 * are reset in finally blocks.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.batchPicking.PickingGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import helpers.ServiceInit;
import pickscan.PickingScanFragment;
import storage.Prefs;

public class BatchPickingActivityTest extends AppTestBase {

    /** Has the stub make a pick-to-pile group of the orders, and opens it. */
    private static BatchPickingActivity startPicking(Long... orderIds) {
        // The stub's JSON is parsed with the app's own Gson into a PickingGroup, so the extra
        // holds what the app would build from a server answer.
        JsonObject json = stub.createPickingGroup(1, List.of(orderIds), "pick_to_pile");
        PickingGroup group = ServiceInit.gson.fromJson(json, PickingGroup.class);
        // The group travels as a Serializable extra, and group(activity) reads it back later for
        // its id.
        return start(new Intent(app(), BatchPickingActivity.class).putExtra("EXTRA_PICKING_GROUP", group));
    }

    private static void scan(Activity activity, String barcode) {
        // Stands in for a scanner: it puts the code into the toolbar field, then fires the done
        // editor action as a keyboard's enter key would.
        EditText input = activity.findViewById(R.id.etxt_camera_toolbar_input);
        input.setText(barcode);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null rather than failing when the view is not in the current layout. This lets
        // waitFor poll for views that appear only at a later step, and lets a test assert that a
        // step was never reached.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits for a dialog to show and returns it. */
    private static AlertDialog dialog() {
        // Both checks are needed: the latest dialog may be an earlier one that was already
        // dismissed. A test must dismiss a dialog before waiting for the next, or this returns the
        // old one at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The stub's picked quantities of the activity's group, in line item order. */
    private static List<Integer> picked(PickingGroup group) {
        List<Integer> picked = new ArrayList<>();
        // Reads the stub's stored group, not the screen, so the list follows the stub's line_items
        // order.
        for (JsonElement lineItem : stub.pickingGroup(group.getId()).getAsJsonArray("line_items")) {
            picked.add(lineItem.getAsJsonObject().get("picked_quantity").getAsInt());
        }
        return picked;
    }

    private static PickingGroup group(Activity activity) {
        // The same object that was passed in, so its id stays valid after the activity is
        // recreated.
        return (PickingGroup) activity.getIntent().getSerializableExtra("EXTRA_PICKING_GROUP");
    }

    @Test
    public void aWholeBatchIsPickedIntoATotePackedAndCompleted() {
        BatchPickingActivity activity = startPicking(1L, 2L);
        scan(activity, "tote-1");
        waitFor(() -> "Enamel Mug Red".equals(text(activity, R.id.tv_item_name)));
        scan(activity, "50600104010");
        // The first mug scan only moves the count to "1 of 2"; the second completes the mug and
        // the screen moves on to the notebook.
        waitFor(() -> "1 of 2 picked".equals(text(activity, R.id.tv_count)));
        scan(activity, "50600104010");
        waitFor(() -> "Notebook A5".equals(text(activity, R.id.tv_item_name)));
        scan(activity, "NOTE-01");
        waitFor(() -> "Gel Pen Black".equals(text(activity, R.id.tv_item_name)));
        scan(activity, "50600108010");
        // The done button exists only once every item is picked, so its presence marks the end of
        // scanning.
        waitFor(() -> activity.findViewById(R.id.btn_done) != null);

        // At the packing station one mug turns out missing.
        RecyclerView rows = activity.findViewById(R.id.rv_line_items);
        // The RecyclerView fills its rows on a later layout pass, so row 0 may have no view holder
        // yet.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Decrementing row 0, the mug, takes it from 2 to 1, which gives the [1, 1, 1] checked
        // below.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_decrement).performClick();
        activity.findViewById(R.id.btn_done).performClick();

        // The screen finishing is the signal that the completion went through; only after that is
        // the stub's state read.
        waitFor(activity::isFinishing);
        JsonObject stored = stub.pickingGroup(group(activity).getId());
        assertEquals("completed", stored.get("status").getAsString());
        assertEquals(List.of(1, 1, 1), picked(group(activity)));
        for (JsonElement lineItem : stored.getAsJsonArray("line_items")) {
            assertEquals("TOTE-1", lineItem.getAsJsonObject().get("picking_tote_number").getAsString());
        }
    }

    @Test
    public void aToteMustHaveThePrefixExistAndBeFree() {
        // A first screen claims TOTE-2 for order 2's group, so that tote is busy for the second
        // screen.
        BatchPickingActivity other = startPicking(2L);
        scan(other, "TOTE-2");
        waitFor(() -> other.findViewById(R.id.tv_item_name) != null);

        BatchPickingActivity activity = startPicking(3L);
        List<String> sent = stub.requests();
        scan(activity, "box-7");
        assertEquals("This is not a tote barcode. Tote barcodes start with \"tote-\".", message(dialog()));
        assertEquals(sent, stub.requests());
        // Dismissed so that the next dialog() waits for a new dialog instead of returning this
        // one.
        dialog().dismiss();
        scan(activity, "tote-99");
        assertEquals("There is no tote with this barcode.", message(dialog()));
        dialog().dismiss();
        // The lowercase "tote-2" is refused as in use although TOTE-2 was scanned in capitals, so
        // the match ignores case.
        scan(activity, "tote-2");
        assertEquals("This tote is already in use by another batch.", message(dialog()));

        // After three refusals the stub still has no tote on the line item, and the screen never
        // reached the item step.
        assertTrue(stub.pickingGroup(group(activity).getId()).getAsJsonArray("line_items").get(0)
                .getAsJsonObject().get("picking_tote").isJsonNull());
        assertNull(text(activity, R.id.tv_item_name));
    }

    @Test
    public void theListViewIsKeptAndPicksAndAnUnknownBarcodeShowsNotFound() {
        BatchPickingActivity activity = startPicking(3L);
        // The middle toolbar button opens the view selection fragment, found by its tag, and
        // choosing the list view stores the flag in Prefs.
        activity.findViewById(R.id.btn_toolbar_middle).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("BPViewSelectionFragment") != null);
        fragments.findFragmentByTag("BPViewSelectionFragment").requireView().findViewById(R.id.rb_list_view).performClick();
        assertTrue(Prefs.getBoolean("bp_use_list_view", false));
        scan(activity, "tote-3");
        // With the list view stored, the tote scan leads to PickingScanFragment in the container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof PickingScanFragment);

        scan(activity, "50600107010");
        // Order 3's second item is picked first, giving [0, 1]: in this view the scan picks
        // whichever item the barcode matches.
        waitFor(() -> picked(group(activity)).equals(List.of(0, 1)));
        scan(activity, "12345");
        waitFor(() -> activity.findViewById(R.id.not_found_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void finishingAnItemEarlyAsksFirstAndAnIncompleteBatchIsOnlyCompletedIfAllowed() {
        // Order 1 alone: the mug (2) and the notebook (1). One mug is picked before finishing
        // early.
        BatchPickingActivity activity = startPicking(1L);
        scan(activity, "tote-4");
        waitFor(() -> "Enamel Mug Red".equals(text(activity, R.id.tv_item_name)));
        scan(activity, "50600104010");
        waitFor(() -> "1 of 2 picked".equals(text(activity, R.id.tv_count)));
        List<String> sent = stub.requests();

        activity.findViewById(R.id.btn_finish_early).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(sent, stub.requests());
        activity.findViewById(R.id.btn_finish_early).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Notebook A5".equals(text(activity, R.id.tv_item_name)));
        assertEquals(sent.size() + 1, stub.requests().size());
        scan(activity, "NOTE-01");
        waitFor(() -> activity.findViewById(R.id.btn_done) != null);
        activity.findViewById(R.id.btn_done).performClick();
        AlertDialog allowIncomplete = dialog();
        assertEquals("Some items are not fully picked. Complete the batch with them missing?", message(allowIncomplete));
        // After this button the stub answers with an error. The screen stays open, and the group
        // stays open with [1, 1].
        allowIncomplete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The incomplete-batch dialog can still be the latest one until the error dialog replaces
        // it, so the wait is for a different dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != allowIncomplete);
        assertEquals("Server error. Please try again.", message(dialog()));
        assertFalse(activity.isFinishing());
        assertEquals("open", stub.pickingGroup(group(activity).getId()).get("status").getAsString());
        assertEquals(List.of(1, 1), picked(group(activity)));
    }

    @Test
    public void aRefusedPickShowsTheErrorAndIsNotCounted() {
        JsonObject json = stub.createPickingGroup(1, List.of(1L), "pick_to_pile");
        json.addProperty("use_picking_totes", false);
        BatchPickingActivity activity = start(new Intent(app(), BatchPickingActivity.class)
                .putExtra("EXTRA_PICKING_GROUP", ServiceInit.gson.fromJson(json, PickingGroup.class)));
        waitFor(() -> "Enamel Mug Red".equals(text(activity, R.id.tv_item_name)));
        // The failure is set on this line item's endpoint only, and the finally block clears it
        // because the stub outlives this test.
        String pickPath = "/picking_group_line_items/" + group(activity).getLineItems().get(0).getId();
        stub.setFailing(pickPath, 500);
        try {
            scan(activity, "50600104010");
            assertEquals("Server error. Please try again.", message(dialog()));
        } finally {
            stub.setFailing(pickPath, 0);
        }
        // The refused pick is not counted: the screen still shows 0 and the stub still holds 0
        // later.
        assertEquals("0 of 2 picked", text(activity, R.id.tv_count));
        dialog().dismiss();

        scan(activity, "50600104010");
        waitFor(() -> "1 of 2 picked".equals(text(activity, R.id.tv_count)));
        assertEquals(List.of(1, 0), picked(group(activity)));
    }

    @Test
    public void aRecreatedScreenGoesOnPickingWhereItWas() {
        PickingGroup group = ServiceInit.gson.fromJson(stub.createPickingGroup(1, List.of(1L), "pick_to_pile"), PickingGroup.class);
        // Built by hand instead of with start(), because recreate() needs the controller.
        ActivityController<BatchPickingActivity> controller = Robolectric.buildActivity(BatchPickingActivity.class,
                new Intent(app(), BatchPickingActivity.class).putExtra("EXTRA_PICKING_GROUP", group)).setup();
        scan(controller.get(), "tote-1");
        waitFor(() -> "Enamel Mug Red".equals(text(controller.get(), R.id.tv_item_name)));
        scan(controller.get(), "50600104010");
        waitFor(() -> "1 of 2 picked".equals(text(controller.get(), R.id.tv_count)));

        // After recreate, controller.get() is a new activity. It must come back to "1 of 2 picked"
        // and carry on to completion.
        controller.recreate();
        BatchPickingActivity activity = controller.get();
        waitFor(() -> "1 of 2 picked".equals(text(activity, R.id.tv_count)));
        scan(activity, "50600104010");
        waitFor(() -> "Notebook A5".equals(text(activity, R.id.tv_item_name)));
        scan(activity, "NOTE-01");
        waitFor(() -> activity.findViewById(R.id.btn_done) != null);
        activity.findViewById(R.id.btn_done).performClick();

        waitFor(activity::isFinishing);
        assertEquals("completed", stub.pickingGroup(group.getId()).get("status").getAsString());
    }
}
