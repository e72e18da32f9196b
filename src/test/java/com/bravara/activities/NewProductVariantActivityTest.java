/*
 * Robolectric tests for the product variant editor, fed one intent built before each test that
 * carries a main variant and a medium variant cloned from it. The setup first saves the user and
 * warehouses fetched from the test service into the local database. The back button opens a
 * three-way dialog: the neutral button discards edits, the positive button resets the form to the
 * main variant, and the negative button exits with the current variant. The second test checks
 * that edits and the discard snapshot survive an activity recreate, and that the editor closes
 * when the intent carries no variant.
 */
package com.bravara.activities;

import static com.bravara.activities.NewProductActivityTest.dialog;
import static com.bravara.activities.NewProductActivityTest.idle;
import static com.bravara.activities.NewProductActivityTest.tap;
import static com.bravara.activities.NewProductActivityTest.text;
import static com.bravara.activities.NewProductActivityTest.title;
import static com.bravara.activities.NewProductActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.product.new_product.Variant;
import com.bravara.data.product.new_product.WarehouseEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import helpers.DatabaseInit;
import helpers.ServiceInit;

public class NewProductVariantActivityTest extends AppTestBase {

    /**
     * Rebuilt before every test, so no test sees another's changes to the variants.
     */
    private Intent editMedium;

    @Before
    public void loadAccount() throws Exception {
        DatabaseInit.saveUser(ServiceInit.api.getUser().execute().body());
        DatabaseInit.saveWarehouses(ServiceInit.api.getWarehouses().execute().body());
        Variant main = new Variant();
        main.setSku("TOTE");
        // Two entries under keys 1 and 2; the clone below starts with both, so main and medium
        // differ only in name and SKU.
        main.getWarehouseEntriesMap().put(1L, new WarehouseEntry());
        main.getWarehouseEntriesMap().put(2L, new WarehouseEntry());
        // Main keeps SKU "TOTE" and medium gets "TOTE-M", so each dialog action below can be told
        // apart by the SKU field alone.
        Variant medium = main.clone();
        medium.setName("M");
        medium.setSku("TOTE-M");
        editMedium = new Intent(app(), NewProductVariantActivity.class)
                .putExtra("KEY_MAIN_VARIANT", main).putExtra("KEY_CURRENT_VARIANT", medium);
    }

    @Test
    public void backOffersDiscardChangesResetToMainAndExit() {
        NewProductVariantActivity editor = start(editMedium);

        // A typed change makes the back press show the action dialog.
        type(editor, R.id.etxt_new_product_variant_sku, "TOTE-XL");
        editor.onBackPressed();
        idle();
        assertEquals("Choose an action", title(dialog()));
        assertEquals("Discard changes", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Discard goes back to "TOTE-M", the variant as it came in, not to main's "TOTE".
        tap(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("TOTE-M", text(editor, R.id.etxt_new_product_variant_sku));

        editor.onBackPressed();
        idle();
        // Reset to main fills in "TOTE" and keeps the editor open.
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("TOTE", text(editor, R.id.etxt_new_product_variant_sku));
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        idle();
        // Exit finishes with RESULT_OK; the returned variant still has "M" and "TOTE-M", not the
        // "TOTE" the reset put on screen.
        tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Variant returned = shadowOf(editor).getResultIntent().getParcelableExtra("KEY_CURRENT_VARIANT");
        assertEquals("M", returned.getName());
        assertEquals("TOTE-M", returned.getSku());
    }

    @Test
    public void editsAndTheSnapshotOutliveRotationAndWithoutAVariantTheEditorCloses() {
        // setup() runs the create, start and resume steps, so the controller can recreate the same
        // activity later.
        ActivityController<NewProductVariantActivity> controller = Robolectric.buildActivity(
                NewProductVariantActivity.class, editMedium).setup();
        type(controller.get(), R.id.etxt_new_product_variant_sku, "TOTE-XL");
        // recreate() simulates a configuration change such as rotation; the typed SKU must come
        // back in the new instance.
        NewProductVariantActivity editor = controller.recreate().get();
        assertEquals("TOTE-XL", text(editor, R.id.etxt_new_product_variant_sku));

        editor.onBackPressed();
        idle();
        // Discard after the recreate still reaches "TOTE-M", so the snapshot was kept across it as
        // well.
        tap(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("TOTE-M", text(editor, R.id.etxt_new_product_variant_sku));

        // An intent without the variant extras makes the editor finish as soon as it starts.
        assertTrue(start(new Intent(app(), NewProductVariantActivity.class)).isFinishing());
    }
}
