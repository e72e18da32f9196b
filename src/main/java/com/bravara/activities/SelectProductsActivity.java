/*
 * Lets the user pick products from a paged, searchable server list and returns the picks to the
 * caller. Picks passed in through the EXTRA_SELECTED_PRODUCTS extra seed selectedProducts, which
 * check changes and the variant picker keep up to date, and the save button sends them back under
 * the same key. Typing three or more characters, pull-to-refresh, closing the scanner and
 * load-more all go through loadProducts, while a scanned barcode runs its own first-page search.
 * Both share searchCall, so a new request cancels the one before it, and load-more fetches pages
 * of 25 by offset and pauses itself after a failure until the user scrolls up.
 */
package com.bravara.activities;

import aa.KeyboardVisibilityTracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.product.ProductForChoose;
import com.bravara.data.product.ProductVariant;
import com.bravara.views.ErrorDialog;
import com.bravara.views.ToolBar;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ka.ProductVariantsAdapter;
import ka.ProductsForChooseAdapter;

import api.PickingApi;

import mb.ProductsLoadMoreView;
import mb.VariantPickerDialog;

import nb.BarcodeInputListener;
import nb.CameraToolBar;

public class SelectProductsActivity extends BaseActivity implements ProductsForChooseAdapter.OnProductCheckChangedListener, OnLoadMoreListener, CameraToolBar.CameraListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BarcodeInputListener, TextWatcher {
    private View rootView;
    private ToolBar toolBar;
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private ProductsForChooseAdapter productAdapter;
    private VariantPickerDialog variantPicker;

    private KeyboardVisibilityTracker keyboardHelper;

    /**
     * Number of 25-item pages already shown; load-more requests offset pageIndex * 25, so after
     * the first page (pageIndex 1) it asks for offset 25, and each successful load-more adds one.
     */
    private int pageIndex;
    /**
     * Query used by every loadProducts request; afterTextChanged stores it even when it is shorter
     * than three characters, so a later refresh or load-more uses it.
     */
    private String searchQuery = "";
    /**
     * The newest product request, if any; starting a new request cancels it first, and callbacks
     * clear it only when they belong to it, so an older call finishing late does not drop the
     * reference to a newer one.
     */
    private Call<List<ProductForChoose>> searchCall;
    /**
     * Products the user has checked, in the order they were picked; these instances replace
     * fetched items with the same id and are what the save button returns.
     */
    private List<ProductForChoose> selectedProducts = new LinkedList<>();

    /**
     * Vertical scroll summed since load-more was paused; negative values mean the list moved
     * upward.
     */
    private int scrollOffset = 0;

    private void initViews() {
        rootView = findViewById(R.id.root_view_select_product);
        toolBar = findViewById(R.id.toolbar);
        searchEditText = findViewById(R.id.etxt_select_product_search);
        swipeRefreshLayout = findViewById(R.id.srl_select_product);
        recyclerView = findViewById(R.id.rv_activity_select_products);
    }

    /**
     * Runs before the first load so the passed-in products are already merged into the first page;
     * the extra is cast to ArrayList, the type onClick also writes.
     */
    private void readSelectedProducts() {
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("EXTRA_SELECTED_PRODUCTS")) {
            final ArrayList<ProductForChoose> fillProducts = (ArrayList<ProductForChoose>) intent.getSerializableExtra("EXTRA_SELECTED_PRODUCTS");
            selectedProducts.addAll(fillProducts);
        }
    }

    /**
     * Called after a failed load-more or when there is no session; the scroll listener turns
     * load-more back on once the user scrolls up by 100 pixels.
     */
    private void stopLoadMore() {
        // disable load more
        productAdapter.getLoadMoreModule().setEnableLoadMore(false);
        // enable it again once the list is scrolled up
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Ends the load-more state with its footer hidden, stops the refresh spinner and closes the
     * loading dialog if shown; load-more callers then set the final load-more state themselves.
     */
    private void hideLoading() {
        productAdapter.getLoadMoreModule().loadMoreEnd(true);
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        if (isLoadingShown()) hideLoadingDialog();
    }

    private void setupCameraToolBar() {
        toolBar.initCameraToolBar();
        toolBar.getCameraToolBar().attach(this, null);
    }

    /**
     * The right button is the save action; its clicks reach onClick.
     */
    private void setupToolBar() {
        toolBar.setBackButton(false);
        toolBar.hideMiddleButton(false);
        toolBar.setRightButton(this, R.drawable.ic_save, false);
        toolBar.setTitle(R.string.title_select_products);
        toolBar.setCameraModeWithCallback(false, false, this, this);
    }

    /**
     * Must run after initViews, since it wires the views found there, and ends by starting the
     * first load with the progress dialog; the adapter starts with no data and shows the empty
     * layout until results arrive.
     */
    private void setupList() {
        keyboardHelper = new KeyboardVisibilityTracker(rootView);

        searchEditText.addTextChangedListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.main_blue, R.color.main_blue, R.color.main_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        final View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);
        productAdapter = new ProductsForChooseAdapter(null);
        productAdapter.setOnProductCheckChangedListener(this);
        productAdapter.setEmptyView(emptyView);
        productAdapter.getLoadMoreModule().setLoadMoreView(new ProductsLoadMoreView());
        productAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(productAdapter);
        // Touching the list hides the soft keyboard when it is open; returning false lets the list
        // still handle the touch and scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (keyboardHelper.isKeyboardVisible()) {
                    BravaraApp.hideKeyboard(SelectProductsActivity.this);
                }
                return false;
            }
        });

        variantPicker = new VariantPickerDialog(this);

        loadProducts(false, true);
    }

    @Override
    public void onScannerShown() {

    }

    @Override
    public void onScannerHidden() {
        // Closing the scanner reloads the first page for the current search text, replacing any
        // barcode results.
        loadProducts(false, false);
    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onRefresh() {
        loadProducts(false, false);
    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        final String text = TextUtils.isEmpty(editable) ? "" : editable.toString();
        searchQuery = text;
        // Only text of three or more characters triggers a search; shorter text, including an
        // emptied box, is just stored for the next refresh or load-more.
        if (text.length() >= 3) loadProducts(false, false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onBarcodeScanned(String query) {
        // Searches by the scanned code from offset 0, with no progress dialog and without clearing
        // the loading indicators.
        if (searchCall != null) searchCall.cancel();
        searchCall = PickingApi.getProductsForChoose(0, query, null, new Callback<List<ProductForChoose>>() {
            @Override
            public void onResponse(Call<List<ProductForChoose>> call, Response<List<ProductForChoose>> response) {
                if (isActivityDestroyed()) return;

                // Clears searchCall only if this reply is for it; a newer request keeps its
                // reference.
                if (call.equals(searchCall)) searchCall = null;

                final List<ProductForChoose> body = response.body();
                // An error status or an empty body is handled as a failure.
                if (body == null) {
                    onFailure(call, new IOException(getString(R.string.title_error_server)));
                    return;
                }

                // A scan with no matches leaves the current list, searchQuery and paging
                // unchanged.
                if (body.isEmpty()) return;

                // The scan's results are the list now, so load-more and refresh go on with its query
                // from its first page.
                searchQuery = query;
                pageIndex = 1;

                // replace found items with the already selected ones
                for (int i = 0; i < body.size(); i++) {
                    final ProductForChoose item = body.get(i);
                    for (int k = 0; k < selectedProducts.size(); k++) {
                        final ProductForChoose savedItem = selectedProducts.get(k);
                        if (item.getId() == savedItem.getId()) {
                            body.set(i, savedItem);
                            break;
                        }
                    }
                }

                // response.body() returns the same list as body, so the adapter gets the swapped
                // items.
                productAdapter.setNewInstance(response.body());

                // a full page means more items may follow
                if (body.size() == 25) {
                    productAdapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    productAdapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            public void onFailure(Call<List<ProductForChoose>> call, Throwable throwable) {
                if (isActivityDestroyed() || call.isCanceled()) return;

                if (call.equals(searchCall)) searchCall = null;

                handleRequestError(call, throwable, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open camera scanner and only leaves the screen when it is already
        // closed.
        if (toolBar.getCameraToolBar().isOpen()) {
            toolBar.getCameraToolBar().setOpen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_toolbar_right) {
            final Intent intent = new Intent();
            // Copies into an ArrayList, the type readSelectedProducts casts the extra to, before
            // returning it with RESULT_OK.
            final ArrayList<ProductForChoose> selectedProductsCopy = new ArrayList<>(selectedProducts.size());
            selectedProductsCopy.addAll(selectedProducts);
            intent.putExtra("EXTRA_SELECTED_PRODUCTS", selectedProductsCopy);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setupList, whose first load merges these products into the list.
        readSelectedProducts();

        setContentView(R.layout.activity_select_products);
        initViews();

        setupCameraToolBar();
        setupToolBar();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera toolbar once the activity is gone; request callbacks check
        // isActivityDestroyed for replies that arrive later.
        toolBar.getCameraToolBar().release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        toolBar.getCameraToolBar().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onLoadMore() {
        // Posted to the list so the request starts after the current RecyclerView pass rather than
        // inside the load-more callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadProducts(true, false);
            }
        });
    }

    /**
     * Loads the first page (loadMore false: offset 0, replacing the list) or the next page (offset
     * pageIndex * 25, appended); isShowProgress only adds the modal loading dialog, used for the
     * first load.
     */
    public void loadProducts(final boolean loadMore, boolean isShowProgress) {
        // Without a session no request is made: indicators are cleared, load-more is paused if it
        // was on, and a connection error is shown.
        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            hideLoading();
            if (productAdapter.getLoadMoreModule().isEnableLoadMore()) this.stopLoadMore();

            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);

            return;
        }

        if (isShowProgress) showLoadingDialog();

        if (searchCall != null) searchCall.cancel();
        searchCall = PickingApi.getProductsForChoose(loadMore ? pageIndex * 25 : 0, searchQuery, null, new Callback<List<ProductForChoose>>() {
            @Override
            public void onResponse(Call<List<ProductForChoose>> call, Response<List<ProductForChoose>> response) {
                if (isActivityDestroyed()) return;

                if (call.equals(searchCall)) searchCall = null;

                hideLoading();

                final List<ProductForChoose> body = response.body();
                // An error status or an empty body is handled as a failure.
                if (body == null) {
                    onFailure(call, new IOException(getString(R.string.title_error_server)));
                    return;
                }
                final int bodySize = body.size();
                final boolean isEmptyQuery = TextUtils.isEmpty(searchQuery);

                // Example: with pageIndex 2 the request used offset 50; on success pageIndex
                // becomes 3, so the next load-more asks for offset 75.
                if (loadMore) {
                    pageIndex++;
                    // With an empty query the selected products already sit at the top of the
                    // list, so their copies on this page are dropped; with a query they are
                    // swapped for the saved instances.
                    if (!selectedProducts.isEmpty()) {
                        for (ProductForChoose selectedItem : selectedProducts) {
                            for (int i = 0; i < body.size(); i++) {
                                if (body.get(i).getId() == selectedItem.getId()) {
                                    // if search is empty then should remove item
                                    if (isEmptyQuery) {
                                        body.remove(i);
                                    } else {
                                        body.set(i, selectedItem);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    productAdapter.addData(body);

                    // bodySize was taken before any removal, so a fetched page of 25 still counts
                    // as full and keeps load-more going even if some of it was dropped.
                    if (bodySize == 25) {
                        productAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        productAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                } else {
                    // A first-page load resets paging to one page shown.
                    pageIndex = 1;
                    if (!selectedProducts.isEmpty()) {
                        // Same merge as for load-more, but the first page may hold several
                        // selected products, so the index is walked with removals in place.
                        for (int i = 0; i < body.size(); i++) {
                            final ProductForChoose product = body.get(i);
                            for (int k = 0; k < selectedProducts.size(); k++) {
                                final ProductForChoose selectedProduct = selectedProducts.get(k);
                                if (selectedProduct.getId() == product.getId()) {
                                    if (isEmptyQuery) {
                                        body.remove(i);
                                        // step back so the item moved into this index is not skipped
                                        i--;
                                    } else {
                                        body.set(i, selectedProduct);
                                    }
                                    break;
                                }
                            }
                        }
                        // add saved data at the top of list
                        if (isEmptyQuery) body.addAll(0, selectedProducts);
                    }
                    // First-page results replace whatever the list held before.
                    productAdapter.setNewInstance(body);
                }
            }

            @Override
            public void onFailure(Call<List<ProductForChoose>> call, Throwable throwable) {
                // A cancelled call has been replaced by a newer request, so its failure is ignored
                // without an error.
                if (isActivityDestroyed() || call.isCanceled()) return;

                if (call.equals(searchCall)) searchCall = null;

                // A failed request leaves paging where it was, so the next load-more asks for the
                // same page again; a failed load-more also turns load-more off until the list is
                // scrolled up.
                if (loadMore) stopLoadMore();

                handleRequestError(call, throwable, swipeRefreshLayout);
            }
        });
    }

    /**
     * Added by stopLoadMore; it sums dy, and once upward scrolling totals 100 pixels (for example
     * dy of -40 then -70 gives -110) a posted runnable resets the sum, re-enables load-more with a
     * fresh view and listener, and removes this listener.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dy;
            if (scrollOffset <= -100) {
                // scrolled up: enable load more again
                SelectProductsActivity.this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollOffset = 0;
                        productAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        productAdapter.getLoadMoreModule().setLoadMoreView(new ProductsLoadMoreView());
                        productAdapter.getLoadMoreModule().setOnLoadMoreListener(SelectProductsActivity.this);
                        SelectProductsActivity.this.recyclerView.removeOnScrollListener(scrollListener);
                    }
                });
            }
        }
    };

    /**
     * Keeps selectedProducts in step with a row's check; products with more than one variant open
     * the picker instead, and their check then follows whether any variant ends up selected.
     */
    @Override
    public void onProductCheckChanged(final ProductForChoose item, final int position) {
        if (item.getVariants() > 1) {
            variantPicker.show(item, new ProductVariantsAdapter.OnVariantClickListener() {
                @Override
                public void onVariantClick(ProductVariant variant) {
                    variantPicker.dismiss();

                    // Each click toggles one variant and closes the picker, so picking several
                    // variants takes several openings.
                    variant.setSelected(!variant.isSelected());

                    // if no selected variants - remove item
                    int selectedCount = 0;
                    for (final ProductVariant itemVariant : item.getVariantItems()) {
                        if (itemVariant.isSelected()) selectedCount++;
                    }

                    // a checked product without selected variants gets unchecked
                    if (item.isChecked()) {
                        // Example: clicking off the only selected variant of a checked product
                        // leaves a count of 0, so it is unchecked, removed from selectedProducts
                        // and its row redrawn.
                        if (selectedCount == 0) {
                            item.setChecked(false);
                            selectedProducts.remove(item);
                            productAdapter.notifyItemChanged(position);
                        }
                    } else if (selectedCount != 0) { // an unchecked product with selected variants gets checked
                        item.setChecked(true);
                        selectedProducts.add(item);
                        productAdapter.notifyItemChanged(position);
                    }
                }
            });
        } else { // product without variants to pick
            // Products with one variant or none mirror the item's current checked flag into
            // selectedProducts.
            if (item.isChecked()) {
                selectedProducts.add(item);
            } else {
                selectedProducts.remove(item);
            }
        }
    }
}
