/*
 * Robolectric tests of the product-picker screen against the shared stub server: each test opens
 * the screen, waits for the first page of products, then searches, scans barcodes, taps rows or
 * scrolls and checks the adapter's rows and the result intent. The helpers read the activity and
 * list fields set by open(), so open() must come first. Failed loads are made by breaking or
 * refusing the products endpoint and are always undone in finally blocks.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.data.product.ProductForChoose;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ka.ProductsForChooseAdapter;

public class SelectProductsActivityTest extends AppTestBase {

    private SelectProductsActivity activity;
    private RecyclerView list;

    private void open(Intent intent) {
        activity = start(intent);
        list = activity.findViewById(R.id.rv_activity_select_products);
        // The first page holds 25 products; 25 or more covers a pinned preselected product, which
        // makes it 26.
        waitFor(() -> rows().size() >= 25);
    }

    /** The list's products; a fresh load replaces the list itself. */
    private List<ProductForChoose> rows() {
        return ((ProductsForChooseAdapter) list.getAdapter()).getData();
    }

    /**
     * Only the search field's text is set; the screen starts the search itself, and the tests wait
     * for the rows to change.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.etxt_select_product_search)).setText(text);
    }

    /** Taps the row at the position once the list has laid it out. */
    private static void tap(RecyclerView recyclerView, int position) {
        // Unlike the order-list helper this does not scroll, so it only reaches rows already laid
        // out, such as the few search results or the variant picker's rows.
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> titles(List<ProductForChoose> products) {
        List<String> titles = new ArrayList<>();
        for (ProductForChoose product : products) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchingAndCheckingTwoProductsReturnsThemOnSave() {
        open(new Intent(app(), SelectProductsActivity.class));

        // "cotton" narrows the list to two products; the tote bag at row 1 is checked first, then
        // the T-shirt at row 0, which opens a variant picker.
        search("cotton");
        waitFor(() -> rows().size() == 2);
        assertEquals(List.of("Cotton T-Shirt", "Cotton Tote Bag"), titles(rows()));
        tap(list, 1);
        tap(list, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Choosing the picker's second variant must close the picker.
        tap(picker.findViewById(R.id.rv_variant_picker), 1);
        assertFalse(picker.isShowing());
        activity.findViewById(R.id.btn_toolbar_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ProductForChoose> chosen = (List<ProductForChoose>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("EXTRA_SELECTED_PRODUCTS");
        // The result lists the products in the order they were checked, tote bag first, not in
        // list order.
        assertEquals(List.of("Cotton Tote Bag", "Cotton T-Shirt"), titles(chosen));
        assertTrue(chosen.get(0).isChecked() && chosen.get(1).isChecked());
        // Only the chosen variant is marked selected on the returned T-shirt.
        assertTrue(chosen.get(1).getVariantItems().get(1).isSelected());
        assertFalse(chosen.get(1).getVariantItems().get(0).isSelected());
    }

    @Test
    public void selectedProductsArePinnedAndLoadMoreFetchesTheNextPageWithoutThem() {
        // A preselected product passed in the intent is pinned above the first page, giving 26
        // rows with Yoga Mat first.
        ProductForChoose yogaMat = new ProductForChoose();
        yogaMat.setId(127);
        yogaMat.setTitle("Yoga Mat");
        yogaMat.setChecked(true);
        ArrayList<ProductForChoose> selected = new ArrayList<>(List.of(yogaMat));
        open(new Intent(app(), SelectProductsActivity.class)
                .putExtra("EXTRA_SELECTED_PRODUCTS", selected));

        assertEquals(26, rows().size());
        assertEquals("Yoga Mat", rows().get(0).getTitle());
        assertEquals("Cotton T-Shirt", rows().get(1).getTitle());

        // The next page comes back without the pinned product: four new rows, where the other
        // tests get five with Yoga Mat among them.
        list.scrollToPosition(rows().size());
        waitFor(() -> rows().size() == 30);
        assertEquals(List.of("Gift Card", "Coffee Beans 1kg", "Tea Sampler", "Picture Frame"),
                titles(rows().subList(26, 30)));
    }

    @Test
    public void aShortQueryDoesNotSearchButAScannedBarcodeDoes() throws InterruptedException {
        open(new Intent(app(), SelectProductsActivity.class));
        int requests = stub.requests().size();

        // A two-letter query sends no request; the half-second sleep gives any delayed search time
        // to happen before the request count is compared.
        search("mu");
        Thread.sleep(500);
        assertEquals(requests, stub.requests().size());
        assertEquals(25, rows().size());

        activity.onBarcodeScanned("50600104020"); // as the camera hands over a decoded barcode
        waitFor(() -> rows().size() == 1);
        assertEquals("Enamel Mug", rows().get(0).getTitle());
        // A scan replaces the list with its results using exactly one request.
        assertEquals(requests + 1, stub.requests().size());

        // A scan with a full page of results goes on with its own results.
        activity.onBarcodeScanned("50600");
        // Scanning "50600" fills a full page of 25, and scrolling on loads five more rows for that
        // same query.
        waitFor(() -> rows().size() == 25);
        list.scrollToPosition(25);
        waitFor(() -> rows().size() == 30);
        assertEquals(List.of("Gift Card", "Yoga Mat", "Coffee Beans 1kg", "Tea Sampler", "Picture Frame"),
                titles(rows().subList(25, 30)));
    }

    @Test
    public void aFailedLoadMoreIsRetriedFromTheSamePage() {
        open(new Intent(app(), SelectProductsActivity.class));
        stub.setBroken("/products", true);
        try {
            // Load-more fails with the endpoint broken, so an error dialog appears instead of new
            // rows.
            list.scrollToPosition(25);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            stub.setBroken("/products", false);
        }
        ShadowDialog.getLatestDialog().dismiss();

        // Scrolling up and back down retries load-more; getting the same five products the second
        // page normally has shows the failed page was not skipped.
        list.scrollBy(0, -200);
        waitFor(() -> ((ProductsForChooseAdapter) list.getAdapter()).getLoadMoreModule().isEnableLoadMore());
        list.scrollToPosition(25);
        waitFor(() -> rows().size() > 25);
        assertEquals(List.of("Gift Card", "Yoga Mat", "Coffee Beans 1kg", "Tea Sampler", "Picture Frame"),
                titles(rows().subList(25, rows().size())));
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndShowsTheError() {
        open(new Intent(app(), SelectProductsActivity.class));
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl_select_product);
        stub.setBroken("/products", true);
        try {
            // The spinner is turned on by hand since onRefresh is called directly rather than
            // through a swipe; after the failure it must be off and the error showing.
            refresh.setRefreshing(true);
            activity.onRefresh();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            stub.setBroken("/products", false);
        }
        assertFalse(refresh.isRefreshing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A refusal is shown the same way, for a refresh and for a scan.
        stub.setFailing("/products", 500);
        try {
            // Each failed load dismisses its own dialog before the next, so the wait sees the new
            // dialog; after both, the spinner is off and the 25 rows from before remain.
            refresh.setRefreshing(true);
            activity.onRefresh();
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            activity.onBarcodeScanned("50600104020");
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        } finally {
            stub.setFailing("/products", 0);
        }
        assertFalse(refresh.isRefreshing());
        assertEquals(25, rows().size());
    }
}
