/*
 * Runs the pick step for orders taken from the application's user session, where each scan or tap
 * marks products as picked in a list. readArguments loads the session orders first; if every
 * product in them is already fully picked, it opens the pick list straight away. Otherwise
 * ProductPickAdapter holds the pick state, and refreshProgress redraws the counters, progress bar
 * and action button after each change. The screen that shows the picked products returns its
 * unpicked groups through onActivityResult. returnResult writes selectedOrders back to the session
 * before the activity closes. The camera toolbar is started, paused and released along with the
 * activity lifecycle.
 */
package com.bravara.activities;

import aa.ResourceHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.order.OrderSelectList;
import com.bravara.data.product.ProductGroup;
import com.bravara.data.product.ProductPickList;
import com.bravara.views.ToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ka.ProductPickAdapter;

import helpers.PickListNavigator;

import na.DimensionUnits;

import nb.BarcodeInputListener;

import sa.FragmentStateHelper;

public class PickProductActivity extends BaseActivity implements ProductPickAdapter.Listener, ToolBar.BarcodeScannerListener, View.OnClickListener, BarcodeInputListener {

    /**
     * Read from the intent with a default of true and passed to the camera toolbar when it first
     * starts. It stays null if the intent is absent.
     */
    private Boolean showMaxCamera;

    // View Fields
    private ToolBar toolBar;
    private ProgressBar progressBar;
    private TextView progressText, pickedCountText, viewButton;
    private RecyclerView productRecycler;

    // Others
    private ProductPickAdapter pickAdapter;
    /**
     * firstResume makes the delayed camera start happen once, and it is saved across state
     * restores. allPicked is recomputed by refreshProgress and decides what the view button opens.
     */
    private boolean firstResume, allPicked;

    private final String progressFormat = ResourceHelper.getString(R.string.format_products_picked);
    private final String viewLabel = ResourceHelper.getString(R.string.title_view);
    private final String doneLabel = ResourceHelper.getString(R.string.title_done);

    // Data Fields
    private ArrayList<OrderSelectList> selectedOrders = new ArrayList<>();

    private void initViews() {
        toolBar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pb_product_pick_list_full);
        progressText = findViewById(R.id.txt_product_pick_list_full_progress);
        pickedCountText = findViewById(R.id.txt_product_pick_list_full_picked_count);
        viewButton = findViewById(R.id.btn_product_pick_list_full_view);
        productRecycler = findViewById(R.id.rv_product_pick_list_full);
    }

    /**
     * Used for back, the toolbar's left button and a fully picked result, so the session always
     * receives the current selectedOrders before RESULT_OK is returned.
     */
    private void returnResult() {
        Intent returnIntent = new Intent();
        ((BravaraApp) getApplication()).setUserSession(selectedOrders);
        PickProductActivity.this.setResult(RESULT_OK, returnIntent);
        PickProductActivity.this.finish();
    }

    /**
     * Returns null as soon as any product of any order is not fully picked, so a non-null result
     * means everything is picked. With no orders the result is an empty list, not null.
     */
    private ArrayList<ProductGroup> buildProductGroups() {
        if (selectedOrders == null) return null;

        ArrayList<ProductGroup> productGroups = new ArrayList<>();

        for (OrderSelectList selectedOrder : selectedOrders) {
            List<ProductPickList> orderProducts = new ArrayList<>();

            // Flattens the order's product map into one list, so products are grouped across all
            // map keys together.
            for (Long id : selectedOrder.getProductsMap().keySet()) {
                orderProducts.addAll(selectedOrder.getProductsMap().get(id));
            }

            for (ProductPickList product : orderProducts) {
                if (product.isFullyPicked()) {
                    // A one-product probe group is compared through ProductGroup's equals by
                    // contains and indexOf. When it equals an existing group, the product joins
                    // that group and the probe is dropped.
                    ProductGroup productGroup = new ProductGroup();
                    productGroup.getPickList().add(product);

                    if (productGroups.contains(productGroup)) {
                        productGroups.get(productGroups.indexOf(productGroup)).getPickList().add(product);
                    } else {
                        productGroups.add(productGroup);
                    }
                } else {
                    return null;
                }
            }
        }

        for (ProductGroup productGroup : productGroups) {
            productGroup.resort();
        }

        return productGroups;
    }

    /**
     * Integer percentage that truncates and returns 0 for an empty total. For example, 3 picked of
     * 8 gives 300 / 8 = 37.
     */
    private int percentOf(int part, int total) {
        if (total == 0) return 0;

        return part * 100 / total;
    }

    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if (intent != null) {
            // The orders come from the application session, not from the intent extras. Only the
            // flag below is read from the intent.
            selectedOrders = (ArrayList<OrderSelectList>) ((BravaraApp) getApplication()).getUserSession();
            showMaxCamera = intent.getBooleanExtra("KEY_PICK_PRODUCT_SHOULD_SHOW_MAX_CAMERA", true);
            ArrayList<ProductGroup> productGroups = buildProductGroups();
            if (productGroups != null) {
                // Every product is already fully picked, so open the pick list directly
                PickListNavigator.openPickList(this, productGroups);
            }
        } else if (savedInstanceState != null) {
            // Restoring from the bundle happens only when there is no intent, so a normal launch
            // always reloads the session.
            selectedOrders = savedInstanceState.getParcelableArrayList("KEY_SELECTED_ORDERS");
            firstResume = savedInstanceState.getBoolean("KEY_SELECTED_ORDERS_FIRST_RESUME");
        }
    }

    private void setupCameraToolbar() {
        toolBar.initCameraToolBar();
        toolBar.getCameraToolBar().attach(this, null);
    }

    private void setupRecycler() {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) productRecycler.getParent(), false);
        // The adapter is built from selectedOrders, so readArguments must run before
        // setupListeners.
        pickAdapter = new ProductPickAdapter(selectedOrders);
        pickAdapter.setEmptyView(emptyView);
        pickAdapter.setListener(this);

        productRecycler.setLayoutManager(new LinearLayoutManager(this));
        productRecycler.setHasFixedSize(true);
        productRecycler.setAdapter(pickAdapter);

        // Needs pickAdapter, so refreshProgress cannot be called before the adapter exists.
        refreshProgress();
    }

    private void setupToolbar() {
        toolBar.setTitle(R.string.title_pick_list);
        toolBar.setLeftButton(this, R.drawable.ic_back, false);
        toolBar.hideMiddleButton(false);
        toolBar.setCameraMode(true, false, this);
        toolBar.setOnBarcodeScannerListener(this);
        toolBar.setInputMethodListener(true);
    }

    private void setupListeners() {
        viewButton.setOnClickListener(this);
        setupRecycler();
    }

    private void refreshProgress() {
        viewButton.setVisibility(pickAdapter.canPick() ? View.VISIBLE : View.GONE);
        pickedCountText.setText(String.format(progressFormat, pickAdapter.pickedCount(), pickAdapter.totalCount()));
        int percentage = percentOf(pickAdapter.pickedCount(), pickAdapter.totalCount());
        progressText.setText(String.format(Locale.US, DimensionUnits.PROGRESS_FORMAT, percentage));
        progressBar.setProgress(percentage);
        // True only when nothing is left unpicked and at least one product is picked. An empty
        // list therefore keeps the "view" label.
        allPicked = !((pickAdapter.getUnpicked().size() > 0) || !(pickAdapter.getPicked().size() > 0));
        viewButton.setText(allPicked ? doneLabel : viewLabel);
    }

    @Override
    public void onBarcodeScanned(String upcCode) {
        // pickByBarcode gives the adapter position of the matched product, or -1 when no product
        // matches.
        int position = pickAdapter.pickByBarcode(upcCode);
        if (position == -1) {
            Toast.makeText(this, "Can't find this item", Toast.LENGTH_SHORT).show();
            // Resets the camera toolbar after a miss.
            toolBar.getCameraToolBar().reset();
        } else {
            ((LinearLayoutManager) productRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onPickChanged(boolean isPicked) {
        refreshProgress();

        // Once the last product is picked, the picked list opens without a tap.
        if (pickAdapter.getUnpicked().size() == 0) {
            PickListNavigator.openPickedList(this, pickAdapter.getPicked());
        }
    }

    @Override
    public void onListEmptied() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.onToolbarAttached(toolBar);

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        // Only a RESULT_OK reply to request 1004 is handled. Without the unpicked extra, the
        // activity closes without writing the session back.
        if (requestCode == 1004) {
            if (data == null || !data.hasExtra("KEY_UNPICKED_PRODUCTS")) {
                setResult(RESULT_OK);
                PickProductActivity.this.finish();
            } else {
                List<ProductGroup> unpickedProducts = data.getParcelableArrayListExtra("KEY_UNPICKED_PRODUCTS");
                // Nothing was unpicked and nothing is left to pick, so the flow ends. Otherwise
                // the groups unpicked on the other screen are returned to the pick list and the
                // counters are redrawn.
                if (unpickedProducts.size() == 0 && pickAdapter.getUnpicked().size() == 0) {
                    returnResult();
                } else {
                    pickAdapter.removePicked(unpickedProducts);
                    refreshProgress();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open camera, and only the next one leaves the screen.
        if (toolBar.getCameraToolBar().isOpen()) {
            toolBar.getCameraToolBar().setOpen(false);
        } else {
            returnResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_toolbar_left:
                returnResult();

                break;
            case R.id.btn_product_pick_list_full_view:

                // canView guards the button. Before everything is picked it opens the pick list
                // with the picked items, and afterwards it opens the picked list.
                if (!pickAdapter.canView()) return;

                if (!allPicked) {
                    PickListNavigator.openPickList(this, pickAdapter.getPicked());
                } else {
                    PickListNavigator.openPickedList(this, pickAdapter.getPicked());
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class gets the bundle kept by FragmentStateHelper, not the one passed in,
        // because onSaveInstanceState empties the system bundle.
        super.onCreate(FragmentStateHelper.forManager(getFragmentManager()).restore());
        setContentView(R.layout.activity_product_pick_list_full);

        // readArguments runs before the views exist, so it may navigate away before the list is
        // built.
        readArguments(savedInstanceState);
        initViews();
        setupCameraToolbar();
        setupToolbar();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        toolBar.getCameraToolBar().release();
    }

    @Override
    public void onPause() {
        super.onPause();

        toolBar.getCameraToolBar().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        toolBar.getCameraToolBar().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        toolBar.getCameraToolBar().resume();

        // The camera is started 500 ms after the first resume only. Later resumes just call resume
        // on the camera toolbar.
        if (!firstResume) {
            firstResume = true;

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    toolBar.getCameraToolBar().start(showMaxCamera);
                }

            }, 500);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("KEY_SELECTED_ORDERS", selectedOrders);
        outState.putBoolean("KEY_SELECTED_ORDERS_FIRST_RESUME", firstResume);

        // A copy of the state goes to FragmentStateHelper, and then the system bundle is cleared,
        // so onCreate reads the state back through restore().
        FragmentStateHelper.forManager(getFragmentManager()).save((Bundle) outState.clone());

        outState.clear();
    }
}
