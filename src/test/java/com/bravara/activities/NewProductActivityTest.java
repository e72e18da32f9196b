/*
 * Tests the new product screen against the stub. Before each test, the user and warehouses are
 * fetched through the app's API client, saved to the local store, and the screen is opened. Most
 * of the static helpers run a second of looper time after each action so watchers, popups and
 * dialogs settle. Editors the screen opens for a result are started by edit, driven, and their
 * result handed back by hand. Outcomes are read from the stub's stored products and from its count
 * of POST /products requests.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.views.BravaraInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import helpers.DatabaseInit;
import helpers.ServiceInit;

public class NewProductActivityTest extends AppTestBase {

    private NewProductActivity screen;

    @Before
    public void loadAccountAndOpen() throws Exception {
        // execute() runs each call on the test thread, so the store holds the account before the
        // screen reads it.
        DatabaseInit.saveUser(ServiceInit.api.getUser().execute().body());
        DatabaseInit.saveWarehouses(ServiceInit.api.getWarehouses().execute().body());
        screen = start(new Intent(app(), NewProductActivity.class));
    }

    static void idle() {
        // One second of main-looper time; every action helper ends with this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((BravaraInputLayout) activity.findViewById(id)).getEditText().setText(text);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((BravaraInputLayout) activity.findViewById(id)).getEditText().getText().toString();
    }

    static AlertDialog dialog() {
        // Asserts at once instead of waiting, so callers must idle first or poll with waitFor.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The stock counter of the nth warehouse typed to the count. */
    static void setCount(Activity activity, int wrapperId, int index, int count) {
        ViewGroup counters = activity.findViewById(wrapperId);
        TextSwitcher counter = counters.getChildAt(index).findViewById(R.id.ts_counter);
        ((TextView) counter.getCurrentView()).setText(String.valueOf(count));
        idle();
    }

    /** Taps the dropdown and the row with this text in the popup list it opens. */
    private static void choose(View dropdown, String text) {
        tap(dropdown.findViewById(R.id.btn_dropdown_view));
        // The dropdown opens a PopupWindow, found as the app's latest one.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv_popup_window);
        // Only laid-out rows are searched, so the wanted row must be visible in the popup.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_popup_row)).getText().toString().equals(text)) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Starts the editor the screen asked for with this request code, lets it be driven, and hands its result back. */
    private void edit(int requestCode, Consumer<Activity> driver) {
        // Takes the pending request the screen made and checks its request code, so a wrong editor
        // fails here.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        Activity editor = start(request.intent);
        driver.accept(editor);
        assertTrue(editor.isFinishing());
        // Hands the editor's code and data back to the screen as onActivityResult would, then
        // idles so the screen applies it.
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    private int productRequests() {
        // Counts creations in the stub's request log; tests compare it before and after to prove
        // nothing was sent.
        return (int) stub.requests().stream().filter(r -> r.equals("POST /products")).count();
    }

    @Test
    public void createsProductWithTwoVariantsPhotoAndStockOnTheStub() throws Exception {
        type(screen, R.id.etxt_new_product_name, "Canvas Tote");
        type(screen, R.id.etxt_new_product_sku, "TOTE");
        type(screen, R.id.etxt_new_product_barcode, "5012345678900");
        type(screen, R.id.etxt_new_product_price, "12.5");
        tap(screen.findViewById(R.id.btn_new_product_dimensions_and_weight));
        type(screen, R.id.etxt_new_product_width, "30");
        choose(screen.findViewById(R.id.dv_new_product_dimensions_and_weight), "in");
        tap(screen.findViewById(R.id.btn_new_product_other));
        ViewGroup locations = screen.findViewById(R.id.wrapper_new_product_location);
        ((BravaraInputLayout) locations.getChildAt(0)).getEditText().setText("A-1");

        File photo = new File(app().getCacheDir(), "tote.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        tap(screen.findViewById(R.id.btn_new_product_choose_photo));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the photo picker with the file's Uri, as a gallery app would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        tap(screen.findViewById(R.id.btn_new_product_add_options));
        tap(screen.findViewById(R.id.btn_new_product_add_another_option));
        RecyclerView options = screen.findViewById(R.id.rv_new_product_options);
        choose(options.getChildAt(0).findViewById(R.id.dv_option_view), "Size");
        tap(options.getChildAt(0).findViewById(R.id.btn_option_view));
        edit(1009, editor -> {
            ((TextView) editor.findViewById(R.id.etxt_option_editor_values)).setText("S, M");
            tap(editor.findViewById(R.id.btn_toolbar_right));
        });
        RecyclerView variants = screen.findViewById(R.id.rv_new_product_variants);
        assertEquals(2, variants.getChildCount());
        tap(variants.getChildAt(1));
        edit(1010, editor -> {
            assertEquals("M", text(editor, R.id.etxt_new_product_variant_name));
            setCount(editor, R.id.wrapper_new_product_variant_stock_qty, 1, 3);
            tap(editor.findViewById(R.id.btn_toolbar_right));
        });

        tap(screen.findViewById(R.id.btn_toolbar_right));
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<JsonObject> products = stub.products();
        // The stub keeps products from earlier tests in the class, so the newest one is the one
        // just created.
        JsonObject product = products.get(products.size() - 1);
        assertEquals("Canvas Tote", product.get("title").getAsString());
        assertEquals("[\"Size\"]", product.get("options").toString());
        assertEquals(1, product.getAsJsonArray("stored_images").size());
        assertTrue(product.getAsJsonArray("stored_images").get(0).getAsJsonObject().get("size").getAsInt() > 0);
        JsonObject small = product.getAsJsonArray("product_details_variants").get(0).getAsJsonObject();
        JsonObject medium = product.getAsJsonArray("product_details_variants").get(1).getAsJsonObject();
        assertEquals("S", small.get("sub_title").getAsString());
        assertEquals("M", medium.get("sub_title").getAsString());
        // Product-level SKU, price and width are copied onto the variants, as these lines check
        // for M and S.
        assertEquals("TOTE", medium.get("sku_code").getAsString());
        assertEquals(12.5, medium.get("price").getAsDouble(), 0);
        assertEquals(30, small.get("width").getAsDouble(), 0);
        assertEquals("in", small.get("dimensions_unit").getAsString());
        JsonObject smallStock = small.getAsJsonObject("warehouses_data");
        JsonObject mediumStock = medium.getAsJsonObject("warehouses_data");
        assertEquals("A-1", smallStock.getAsJsonObject("1").get("location").getAsString());
        assertEquals(0, smallStock.getAsJsonObject("2").get("physical_stock_level").getAsInt());
        assertEquals(3, mediumStock.getAsJsonObject("2").get("physical_stock_level").getAsInt());
        assertEquals(3, product.get("total_stock_level").getAsInt());
    }

    /** A hardware key reaches the focused field before the keyboard does, and is left for it. */
    @Test
    public void keysReachingThePreImeStageAreLeftForTheKeyboard() {
        ViewGroup counters = screen.findViewById(R.id.wrapper_new_product_stock_qty);
        TextSwitcher counter = counters.getChildAt(0).findViewById(R.id.ts_counter);
        EditText[] fields = {((BravaraInputLayout) screen.findViewById(R.id.etxt_new_product_price)).getEditText(),
                (EditText) counter.getCurrentView()};
        for (EditText field : fields) {
            field.requestFocus();
            String shown = field.getText().toString();
            // False means no view took the key before the IME. The unchanged text shows it was
            // left for the keyboard, for both the price field and a stock counter.
            assertFalse(screen.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)));
            assertEquals(shown, field.getText().toString());
        }
    }

    @Test
    public void blankNameShowsTheBlankNameDialogAndSendsNothing() {
        // A baseline count, since earlier tests may already have created products.
        int sent = productRequests();
        type(screen, R.id.etxt_new_product_sku, "TOTE");

        tap(screen.findViewById(R.id.btn_toolbar_right));

        assertEquals("The product needs a name", title(dialog()));
        assertEquals("Enter name", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(sent, productRequests());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void leavingWithChangesAsksExitOrSaveAndLeavingWithoutLeavesAtOnce() {
        int sent = productRequests();
        type(screen, R.id.etxt_new_product_name, "Canvas Tote");

        screen.onBackPressed();
        idle();
        assertEquals("You have unsaved changes", title(dialog()));
        assertFalse(screen.isFinishing());
        // This button leaves without saving: the screen finishes and no creation request is sent.
        tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());
        assertEquals(sent, productRequests());

        // A second screen with no edits finishes on back right away, without a dialog.
        NewProductActivity untouched = start(new Intent(app(), NewProductActivity.class));
        untouched.onBackPressed();
        idle();
        assertTrue(untouched.isFinishing());
    }

    @Test
    public void failedRequestShowsTheRequestErrorAndStoresNothing() {
        int stored = stub.products().size();
        // The break is undone in finally because the stub is shared by the whole class.
        stub.setBroken("/products", true);
        try {
            type(screen, R.id.etxt_new_product_name, "Canvas Tote");
            tap(screen.findViewById(R.id.btn_toolbar_right));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());

            assertEquals("Error", title(dialog()));
            // The loading indicator must be gone once the error shows, or the screen would stay
            // blocked.
            assertFalse(screen.isLoadingShown());
            assertFalse(screen.isFinishing());
            assertEquals(stored, stub.products().size());
        } finally {
            stub.setBroken("/products", false);
        }
    }

    @Test
    public void saveShowsOnlyWhileTheProductDiffersFromANewOne() {
        View save = screen.findViewById(R.id.btn_toolbar_right);
        // Save is hidden for an untouched product. It shows only while some field differs from a
        // new product's.
        assertEquals(View.GONE, save.getVisibility());

        tap(screen.findViewById(R.id.btn_new_product_other));
        ViewGroup locations = screen.findViewById(R.id.wrapper_new_product_location);
        ((BravaraInputLayout) locations.getChildAt(1)).getEditText().setText("B-2");
        idle();
        assertEquals(View.VISIBLE, save.getVisibility());

        ((BravaraInputLayout) locations.getChildAt(1)).getEditText().setText("");
        idle();
        assertEquals(View.GONE, save.getVisibility());

        type(screen, R.id.etxt_new_product_tax, "20");
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    /** Types the first option's name as a custom option and leaves the field. */
    private void nameOption(String name) {
        RecyclerView options = screen.findViewById(R.id.rv_new_product_options);
        EditText input = options.getChildAt(0).findViewById(R.id.etxt_option_view);
        input.requestFocus();
        input.setText(name);
        // The done action commits the typed name. Setting the text alone is followed here by the
        // action and an idle.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The first variant row's name and SKU. */
    private String firstVariant() {
        View row = ((RecyclerView) screen.findViewById(R.id.rv_new_product_variants)).getChildAt(0);
        // Joins name and SKU with a space, e.g. "Cotton COT".
        return ((TextView) row.findViewById(R.id.txt_variant_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_variant_sku)).getText();
    }

    @Test
    public void renamingACustomOptionKeepsItsEditedVariantAndARefusedNameChangesNothing() {
        tap(screen.findViewById(R.id.btn_new_product_add_options));
        tap(screen.findViewById(R.id.btn_new_product_add_another_option));
        nameOption("Cotton");
        tap(((RecyclerView) screen.findViewById(R.id.rv_new_product_variants)).getChildAt(0));
        edit(1010, editor -> {
            type(editor, R.id.etxt_new_product_variant_sku, "COT");
            tap(editor.findViewById(R.id.btn_toolbar_right));
        });

        // The name "Red" is refused, and the variant keeps "Cotton COT". Names with "$" or
        // brackets are accepted, and the edited SKU carries over each time.
        nameOption("Red");
        assertEquals("Cotton COT", firstVariant());
        nameOption("Cotton $5");
        assertEquals("Cotton $5 COT", firstVariant());
        nameOption("Cotton (5)");
        assertEquals("Cotton (5) COT", firstVariant());
    }

    @Test
    public void refusedCreationOrStockShowsTheErrorAndTheScreenStays() {
        type(screen, R.id.etxt_new_product_name, "Canvas Tote");
        stub.setFailing("/products", 500);
        try {
            tap(screen.findViewById(R.id.btn_toolbar_right));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
            AlertDialog refused = dialog();
            assertEquals("Error", title(refused));

            stub.setFailing("/products", 0);
            // The product call now succeeds but the stock call fails, and it still ends in an
            // error with the screen open.
            stub.setFailing("/stock_entries", 500);
            tap(screen.findViewById(R.id.btn_toolbar_right));
            // Waits for a new dialog, because the first error dialog may still be the latest one.
            waitFor(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertEquals("Error", title(dialog()));
            assertFalse(screen.isFinishing());
        } finally {
            stub.setFailing("/products", 0);
            stub.setFailing("/stock_entries", 0);
        }
    }

    @Test
    public void withoutWarehousesTheProductIsCreatedAndTheScreenCloses() {
        // With no warehouses stored, the screen has no stock to send, and creating the product
        // alone closes it with RESULT_OK.
        DatabaseInit.saveWarehouses(new ArrayList<>());
        NewProductActivity noStock = start(new Intent(app(), NewProductActivity.class));
        type(noStock, R.id.etxt_new_product_name, "Gift Card");

        tap(noStock.findViewById(R.id.btn_toolbar_right));

        waitFor(noStock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(noStock).getResultCode());
    }
}
