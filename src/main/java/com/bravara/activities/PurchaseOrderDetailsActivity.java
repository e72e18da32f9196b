/*
 * Shows the lines of one purchase order passed in the intent extras and lets the user count
 * received quantities, either with plus and minus buttons or by scanning a barcode. A scan
 * increments the first line whose trimmed UPC equals the barcode, and a miss fades in a not-found
 * banner with an error beep. The book button sends a line's booked amount to the server through
 * PickingApi.bookItem, and a line is marked complete once its booked amount reaches the ordered
 * quantity. After list setup and after each successful booking, updateProgress recomputes the
 * progress bar and the toolbar title from orderDetails.
 */
package com.bravara.activities;

import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.purchase_order.PurchaseOrderDetails;
import com.bravara.data.purchase_order.PurchaseOrderDetailsBooking;
import com.bravara.views.ToolBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import hb.SoundPlayer;
import helpers.DatabaseInit;

import java.util.ArrayList;
import java.util.List;

import ka.PurchaseOrderAdapter;

import api.PickingApi;

import nb.BarcodeInputListener;

import xa.LoadingHelper;

public class PurchaseOrderDetailsActivity extends BaseActivity implements
        View.OnClickListener,
        Animator.AnimatorListener,
        PurchaseOrderAdapter.ItemListener,
        ToolBar.BarcodeScannerListener,
        ToolBar.SearchModeListener,
        BarcodeInputListener {

    private ToolBar toolBar;
    private final int storesButtonId = R.id.btn_product_details_stores;
    private RecyclerView orderRecycler;
    private PurchaseOrderAdapter orderAdapter;
    private LoadingHelper loadingHelper;
    private List<PurchaseOrderDetails> orderDetails;
    private View notFoundView;

    private ProgressBar progressBar;

    /**
     * Collects lines whose booked amount reached the ordered quantity after a successful booking.
     */
    private ArrayList<PurchaseOrderDetails> bookedOrders = new ArrayList<>();
    private long orderId;
    private String poName;


    private final String subLocationFormat = ResourceHelper.getString(R.string.format_sub_location);
    private final String viewMoreLabel = ResourceHelper.getString(R.string.title_view_more_stores);
    private final String viewLessLabel = ResourceHelper.getString(R.string.title_view_less_stores);

    private final String currencySymbol = DatabaseInit.getUserData().getCurrencySymbol();

    private boolean highlightProduct;
    /**
     * Id of the line to preselect. setupList increments that line once and scrolls to it.
     */
    private int productId;

    private void initViews() {
        toolBar = findViewById(R.id.toolbar);
        orderRecycler = findViewById(R.id.rv_booking_in_list);
        progressBar = findViewById(R.id.progress_bar);

        loadingHelper = new LoadingHelper();
        notFoundView = findViewById(R.id.not_found_layout);
        notFoundView.setVisibility(View.GONE);
    }

    private void toggleStores() {

    }

    /**
     * Unknown action names return before any state changes. Known ones flag the row as booking for
     * 300 ms so it redraws twice, once on and once off.
     */
    private void adjustQuantity(int adapterPosition, String actionName) {
        switch (actionName) {
            case "increment":
                orderAdapter.incrementQuantity(adapterPosition);
                break;
            case "decrement":
                orderAdapter.decrementQuantity(adapterPosition);
                break;
            default:
                return;
        }
        orderAdapter.setBookingState(adapterPosition, true);
        orderAdapter.notifyItemChanged(adapterPosition);

        // Reset the booking state after 300 ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderAdapter.setBookingState(adapterPosition, false);
                        orderAdapter.notifyItemChanged(adapterPosition);
                    }
                });
            }
        }, 300);
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void hideKeyboard(EditText input) {
        if (input != null) {
            BravaraApp.hideKeyboardAndClearFocus(input);
        } else {
            BravaraApp.hideKeyboard(this);
        }
    }

    @Override
    public void onToolbarAttached(ToolBar bar) {
        super.onToolbarAttached(toolBar);
    }

    @Override
    public void onSearchModeClose(View button) {
        closeSearch();
    }

    @Override
    public void onSearchModeOpen(View button) {
        closeSearch();
    }

    @Override
    public void onSearchSubmit() {

    }

    public void clearSummary() {

    }

    /**
     * With instantly set, the banner is hidden at once. Otherwise it waits 3 s and then fades out
     * over 200 ms. Either way nothing happens unless the banner is visible.
     */
    private void hideNotFound(Boolean instantly) {
        if (notFoundView.getVisibility() == View.VISIBLE) {
            if (instantly) {
                notFoundView.setAlpha(0);
                notFoundView.setVisibility(View.GONE);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notFoundView.animate()
                                .setDuration(200)
                                .alpha(0f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        notFoundView.setVisibility(View.GONE);
                                    }
                                });
                    }
                }, 3000);

            }
        }
    }

    /**
     * Does nothing before initViews has found the toolbar.
     */
    private void setupCameraToolbar() {
        if (toolBar != null) {
            toolBar.initCameraToolBar();
            toolBar.getCameraToolBar().attach(this, null);
            toolBar.setCameraMode(true, false, this);
        }
    }

    private void enableScanner() {
        if (toolBar != null) {
            toolBar.setOnBarcodeScannerListener(this);
        }
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        // The scan listener is detached for 150 ms so a repeated read of the same code is not
        // counted twice. Any banner still showing is cleared first.
        toolBar.setOnBarcodeScannerListener(null);
        hideNotFound(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolBar.setOnBarcodeScannerListener(PurchaseOrderDetailsActivity.this);
            }
        }, 150);

        for (int i = 0; i < orderDetails.size(); i++) {
            // Only the stored UPC is trimmed, so a barcode with surrounding spaces never matches.
            // Only the first matching line is incremented.
            if (orderDetails.get(i).getUpcCode().trim().equals(barcode)) {
                ((LinearLayoutManager) orderRecycler.getLayoutManager())
                        .scrollToPositionWithOffset(i, 0);
                orderAdapter.incrementQuantity(i);
                return;
            }
        }
        PurchaseOrderDetailsActivity.this.showNotFound();
    }

    private void showNotFound() {
        // Runs only when the banner is gone, so misses while it shows neither replay the beep nor
        // restart the fade.
        if (notFoundView.getVisibility() == View.GONE) {
            SoundPlayer.play(getApplicationContext(), R.raw.error_beep);
            notFoundView.setVisibility(View.VISIBLE);
            notFoundView.setAlpha(0f);
            // The fade-in is posted so that alpha 0 and VISIBLE take effect first. When the fade
            // ends, the 3-second hide is scheduled.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notFoundView.animate()
                            .setDuration(200)
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    notFoundView.setVisibility(View.VISIBLE);
                                    hideNotFound(false);
                                }
                            });
                }
            });

        }
    }

    private void initFilters() {

    }

    private void initSorting() {

    }

    private void initSearch() {

    }

    private void initHeader() {

    }

    private void initFooter() {

    }


    public void initToolbar() {
        onToolbarAttached(toolBar);
        toolBar.setBackButton(PurchaseOrderDetailsActivity.this);
        toolBar.hideMiddleButton(true);
        toolBar.setIconsListenerAdapter(PurchaseOrderDetailsActivity.this);
        // Set to the order name here, but updateProgress in setupList then replaces it with the
        // progress text.
        toolBar.setTitle(poName);
        toolBar.setInputMethodListener(true);
    }

    private void setupList() {
        initFilters();
        initSorting();
        initFooter();
        initSearch();
        initHeader();
        clearSummary();

        int productPositionInList = -1;
        // The loop does not stop at a match, so the last line with the given id wins. The value is
        // -1 when no line matches.
        for (int i = 0; i < orderDetails.size(); i++) {
            if (orderDetails.get(i).getId() == productId) productPositionInList = i;
        }

        //create adapter
        orderAdapter = new PurchaseOrderAdapter(orderDetails, productPositionInList);

        //set item listener
        orderAdapter.setItemListener(PurchaseOrderDetailsActivity.this);

        //apply adapter to RecyclerView
        orderRecycler.setLayoutManager(new LinearLayoutManager(PurchaseOrderDetailsActivity.this));
        orderRecycler.setAdapter(orderAdapter);

        // With no item animator, notifyItemChanged redraws rows without change animations.
        orderRecycler.setItemAnimator(null);


        //listen to child views clicks
        orderAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_counter_minus:
                        adjustQuantity(position, "decrement");
                        break;
                    case R.id.btn_counter_plus:
                        adjustQuantity(position, "increment");
                        break;
                    case R.id.book_item_btn:
                        final PurchaseOrderDetails item = PurchaseOrderDetailsActivity.this.orderAdapter.getItem(position);

                        // Lines with nothing booked send no request.
                        if (item.getBookedItemsAmount() <= 0) return;

                        // The loading dialog is hidden in both callbacks, on a successful
                        // response, an error response or a network failure.
                        PurchaseOrderDetailsActivity.this.showLoadingDialog();

                        PurchaseOrderDetailsBooking booking = new PurchaseOrderDetailsBooking();
                        booking.setId(item.getId());
                        booking.setBookedQuantity(item.getBookedItemsAmount());
                        PickingApi.bookItem(orderId, booking, new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                PurchaseOrderDetailsActivity.this.hideLoadingDialog();
                                if (response.isSuccessful()) {
                                    orderAdapter.addBookedAmount(position, item.getBookedItemsAmount());

                                    // Uses the item's booked amount after addBookedAmount has run.
                                    // For example, 10 booked against 10 ordered adds the line to
                                    // bookedOrders and marks it complete.
                                    if (item.getBookedItemsAmount() >= item.getOrderedQty()) {
                                        bookedOrders.add(item);
                                        orderAdapter.markComplete(position);
                                    }
                                    updateProgress();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.title_error_server, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Toast.makeText(getApplicationContext(), R.string.title_error_server, Toast.LENGTH_LONG).show();
                                t.printStackTrace();
                                PurchaseOrderDetailsActivity.this.hideLoadingDialog();
                            }
                        });


                        break;
                }
            }
        });

        // The preselected line starts with one extra unit. No increment happens when productId
        // matched nothing.
        if (productPositionInList > -1)    orderAdapter.incrementQuantity(productPositionInList);

        ((LinearLayoutManager) orderRecycler.getLayoutManager()).scrollToPositionWithOffset(productPositionInList, 0);

        updateProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_order_detail);

        restoreState(savedInstanceState);

        Bundle extras = getIntent().getExtras();


        // Assumes the launching intent carries extras. The order lines, order id, order name and
        // preselected product id all come from it.
        orderDetails = extras.getParcelableArrayList("purchase_order_details_list_key");
        orderId = extras.getLong("order_id", 0);
        poName = extras.getString("po_name");
        highlightProduct = extras.getBoolean("highlight_product");
        productId = extras.getInt("product_id");

        // The toolbar must be found before the scanner, camera and toolbar setup that use it, and
        // the list is built last.
        initViews();

        enableScanner();
        setupCameraToolbar();

        initToolbar();
        setupList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same handler as the toolbar's left button.
        toolBar.getBtnLeft().performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                switch (v.getId()) {
                    // storesButtonId is final and initialised from a resource id, which lets it
                    // serve as a case label here.
                    case storesButtonId:
                        toggleStores();
                        break;
                }
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Each line counts at most its ordered quantity, so over-receiving never pushes progress past
     * the total. For example, lines received 12/10 and 2/5 give 10 + 2 = 12 of 15, which is 80
     * percent.
     */
    public void updateProgress() {
        int progress = 0;
        int totalQty = 0;
        for (int i = 0; i < orderDetails.size(); i++) {
            int qty = orderDetails.get(i).getReceived();
            int orderedQty = orderDetails.get(i).getOrderedQty();
            if (qty > orderedQty) {
                progress += orderedQty;
            } else {
                progress += qty;
            }
            totalQty += orderedQty;
        }

        float percentageOverall = progress / (float) (totalQty);

        progressBar.setProgress((int) (percentageOverall * 100));

        // The title is replaced with the order name followed by the received and total counts.
        String progressMessage = String.format(getString(R.string.purchase_order_details_progress), this.poName, progress, totalQty);
        toolBar.setTitle(progressMessage);
    }
}
