/*
 * Runs a barcode-driven stock count for one warehouse. The Stock passed in the intent supplies a
 * list of stock takes, and the activity shows one at a time on a two-page pager: a product card,
 * then a confirm card. Scans are matched against the local list first; otherwise they are looked
 * up on the server, and a single hit is added to the list. Increment, decrement and the count
 * field all end in setCount, which also refreshes progress and the over-count highlight. Next
 * completes the current stock take on the server, raises completeCount and calls nextProduct,
 * which advances, fetches another page or opens the completion screen.
 */
package com.bravara.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.StockTakeStockEntry;
import com.bravara.views.ErrorDialog;
import com.bravara.views.ToolBar;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import hb.ImageLoader;
import hb.Logger;
import hb.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

import api.PickingApi;
import na.BarcodeListener;
import nb.BarcodeInputListener;

/**
 * Camera scans arrive through onBarcodeScanned, and typed barcodes arrive through onBarcodeInput,
 * which forwards to the same method; click handling for every button is in onClick.
 */
public class StockTakeActivity extends BaseActivity implements BarcodeListener, View.OnClickListener, ToolBar.BarcodeScannerListener, BarcodeInputListener {

    private final String tag = "StockTakeActivity";
    private ToolBar toolBar;
    private ProgressBar progressBar;
    private TextView locationText;
    private RelativeLayout notFoundLayout;
    private RelativeLayout overlayLayout;
    private Button hideHintButton;
    private Stock stock;
    /**
     * Size of the stock take list as last read in readIntent or fetchStockTakes; nextProduct
     * compares currentIndex against it to decide whether to fetch more.
     */
    private Integer stockTakeCount = 0;
    private Integer remainingCount = 0;
    /**
     * Completed stock takes, starting from the stock's own complete count and raised only after
     * the server accepts a completion; it drives the progress bar and the switch to the completion
     * screen.
     */
    private Integer completeCount = 0;
    private Long warehouseId;
    private ViewPager viewPager;
    private View nextCard;
    private CardView incDecCard;
    private StockTakePagerAdapter pagerAdapter;

    private ImageButton nextButton;
    private Button incrementButton;
    private Button decrementButton;
    private TextView currentTotalText;
    private View editManuallyButton;

    private View totalIntroLayout;
    private View incDecLayout;
    private View adjustmentLayout;

    /**
     * Cross-fade duration in milliseconds, read in setupViewPager before the first showStockTake
     * runs a fade.
     */
    private int animTime;
    private EditText countEdit;
    private Boolean ignoreTextChange = false;

    /**
     * Ids of stock takes already incremented in this activity. The first increment of an id resets
     * the count to 1 instead of adding, and edit-manually zeroes the field only for ids not yet
     * listed. Held only in memory.
     */
    private ArrayList<Long> countedIds = new ArrayList<>();

    /**
     * The stock take shown on the pager and changed by every count control; currentIndex is its
     * position in stock.getStockTakes().
     */
    private StockTake currentStockTake;
    private Integer currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_take_vs);

        // Order matters: readIntent must set stock before setupViewPager reads it, and findViews
        // must bind the views that setupViewPager and showStockTake write to.
        readIntent(savedInstanceState);
        findViews();
        initBarcodeScanner();
        startCamera();
        setupToolBar();
        setupViewPager();
    }

    private void initBarcodeScanner() {
        if (toolBar != null) {
            toolBar.setOnBarcodeScannerListener(this);
        }
    }

    /**
     * Reloads page 1 with size 25 and no barcode filter for warehouseId, merges it into stock
     * through updateWithResponse, then re-enters nextProduct with the refreshed size. Without a
     * session it shows a connection error instead. Both callbacks hide the loading dialog and stop
     * if the activity was destroyed before the reply.
     */
    private void fetchStockTakes() {
        hideProgress();

        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
            return;
        }

        showLoadingDialog();
        PickingApi.getStockTakes(this.warehouseId, 25, 1, null, new Callback<List<StockTake>>() {
            @Override
            public void onResponse(Call<List<StockTake>> call, Response<List<StockTake>> response) {
                hideProgress();
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                StockTakeActivity.this.stock.updateWithResponse(true, response, true);
                stockTakeCount = StockTakeActivity.this.stock.getStockTakes().size();
                nextProduct();
            }

            @Override
            public void onFailure(Call<List<StockTake>> call, Throwable t) {
                hideProgress();
                if (isActivityDestroyed()) return;
                handleRequestError(call, t, null);
            }
        });
    }

    /**
     * Swaps the intro panel and the increment/decrement panel, so exactly one of the two is
     * visible after each call.
     */
    private void setIncDecVisible(Boolean visible) {
        if (visible) {
            totalIntroLayout.setVisibility(View.GONE);
            incDecLayout.setVisibility(View.VISIBLE);
        } else {
            totalIntroLayout.setVisibility(View.VISIBLE);
            incDecLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Page 1 is the confirm card: selecting it fades the adjustment controls out and the next card
     * in, and returning to page 0 reverses this.
     */
    private void onPageSelected(Integer position) {
        if (position == 1) {
            crossFade(adjustmentLayout, nextCard);
        } else {
            crossFade(nextCard, adjustmentLayout);
        }
    }

    /**
     * Two fixed pages, built from currentStockTake when they are inflated, so showing another
     * stock take needs a new adapter, as showStockTake does. Only the product page is kept in
     * viewsByPosition, which highlightSku searches.
     */
    public class StockTakePagerAdapter extends PagerAdapter {
        private Context context;

        public StockTakePagerAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            final int PRODUCT_PAGE = 0;

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout;

            if (position == PRODUCT_PAGE) {

                layout = inflater.inflate(R.layout.item_stock_take_product_card, collection, false);

                ImageView productImageView = layout.findViewById(R.id.iv_icon);
                TextView titleText = layout.findViewById(R.id.tv_item_name);
                TextView skuText = layout.findViewById(R.id.tv_sku);
                TextView expectedQuantityText = layout.findViewById(R.id.tv_expected);
                TextView allocatedQuantityText = layout.findViewById(R.id.tv_allocated);

                ImageLoader.load(productImageView, currentStockTake.getImageSrc(), R.drawable.ic_img_placeholder, ImageLoader.ScaleType.FIT_CENTER);
                titleText.setText(currentStockTake.getFullTitle());
                skuText.setText(currentStockTake.getSkuCode());
                expectedQuantityText.setText(String.valueOf(currentStockTake.getExpectedQuantity()));
                expectedQuantityText.setTag(currentStockTake.getSkuCode()); // for highlighting
                allocatedQuantityText.setText(String.valueOf(currentStockTake.getAllocatedQuantity()));

            } else {

                layout = inflater.inflate(R.layout.item_stock_take_next_card, collection, false);

                TextView nextText = layout.findViewById(R.id.tv_next);
                TextView nextLocationText = layout.findViewById(R.id.tv_next_location);

                nextText.setText(getResources().getString(R.string.title_confirm));
                nextLocationText.setText(getResources().getString(R.string.next_product));
            }

            collection.addView(layout);
            // Only page 0 is recorded, which lets highlightSku reach the expected-quantity text
            // through its tag.
            if (position == PRODUCT_PAGE) {
                viewsByPosition.put(position, layout);
            }
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            // Removing by position stops viewsByPosition from holding views the pager has dropped.
            viewsByPosition.remove(position);
        }

        /**
         * Searches each stored page for the view whose tag equals sku, which is the
         * expected-quantity text tagged in instantiateItem, and recolors its text; pages without a
         * match are skipped.
         */
        public void highlightSku(String sku, Integer color) {
            for (int i = 0; i < viewsByPosition.size(); i++) {
                int key = viewsByPosition.keyAt(i);
                TextView skuText = viewsByPosition.get(key).findViewWithTag(sku);
                if (skuText != null) {
                    skuText.setTextColor(color);
                }
            }
        }
    }

    private void setupToolBar() {
        if (toolBar != null) {
            toolBar.setBackButton(this);
            onToolbarAttached(toolBar);
            toolBar.setTitle(R.string.title_pick_list);
            toolBar.hideMiddleButton(false);
        }
    }

    /**
     * Runs once from onCreate. It hides the next card, loads the fade duration before anything
     * fades, and shows the first stock take if the list is not empty. updateProgress then replaces
     * the toolbar title set in setupToolBar.
     */
    private void setupViewPager() {
        this.nextCard.setVisibility(View.GONE);
        animTime = this.getResources().getInteger(android.R.integer.config_shortAnimTime);
        pagerAdapter = new StockTakePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        currentIndex = 0;
        if (stock.getStockTakes().size() > 0) {
            currentStockTake = stock.getStockTakes().get(currentIndex);
            showStockTake(false);
        }
        updateProgress();
    }

    /**
     * Decides what follows a completion. With total 10 and completeCount 10 it opens the
     * completion screen with request code 1015 and the stock under KEY_STOCK. Otherwise, with
     * stockTakeCount 3 and currentIndex 2 there is no next item locally, so a fresh page is
     * fetched, which calls back here. With currentIndex 1 it moves to index 2 and shows it.
     */
    private void nextProduct() {
       if (completeCount >= stock.getTotalCount()) {

           Intent intent = new Intent(this, StockTakeCompleteVSActivity.class);
           Bundle bundle = new Bundle();
           bundle.putSerializable("KEY_STOCK", stock);
           intent.putExtras(bundle);
           startActivityForResult(intent, 1015);

       } else if (currentIndex >= (stockTakeCount-1)) {

           // we need a new page, refresh list
           fetchStockTakes();

       }
       else {
           // load next product
           currentIndex++;
           currentStockTake = stock.getStockTakes().get(currentIndex);
           showStockTake(false);
           updateProgress();
       }
    }

    /**
     * Fades the not-found banner in over 200 ms, then schedules its fade-out. Nothing happens if
     * the banner is already showing, so repeated misses don't restart the animation.
     */
    private void showNotFound() {
        if (notFoundLayout.getVisibility() == View.GONE) {
            notFoundLayout.setVisibility(View.VISIBLE);
            notFoundLayout.setAlpha(0f);
            // The fade is posted to run after the current message, once the banner is visible at
            // zero alpha.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notFoundLayout.animate()
                            .setDuration(200)
                            .alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    notFoundLayout.setVisibility(View.VISIBLE);
                                    hideNotFoundDelayed();
                                }
                            });
                }
            });
        }
    }

    /**
     * Redisplays currentStockTake, with a new adapter because pages read currentStockTake only
     * when inflated. When fromScan is false, the count field is set to the expected quantity, and
     * the text watcher passes that to setCount. For example, expected 12 makes the count 12 before
     * currentTotalText reads it. Scans skip this and leave the count to increment.
     */
    private void showStockTake(Boolean fromScan) {

        pagerAdapter = new StockTakePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(0);

        if (!fromScan) {
            countEdit.setText(String.valueOf(currentStockTake.getExpectedQuantity()));
        }

        String location = getResources().getString(R.string.unknown_location);
        // The last entry for warehouseId with a non-empty location wins; with none, the
        // unknown-location text stays.
        for (int i=0; i < currentStockTake.getStockTakeStockEntries().size(); i++) {
            StockTakeStockEntry entry = currentStockTake.getStockTakeStockEntries().get(i);
            if (entry.getWarehouseId() == warehouseId && (entry.getLocation() != null && !entry.getLocation().isEmpty())) {
                location = entry.getLocation();
            }
        }
        locationText.setText(location);
        currentTotalText.setText(String.valueOf(currentStockTake.getCount()));

        crossFade(nextCard, adjustmentLayout);
    }


    /**
     * Every count change passes through here: it stores the count, refreshes progress and recolors
     * the expected quantity. The text turns red-orange when the count exceeds it (expected 5,
     * count 6) and black otherwise (count 5 or less).
     */
    private void setCount(Integer value) {
        currentStockTake.setCount(value);
        updateProgress();
        pagerAdapter.notifyDataSetChanged();
        if (currentStockTake.getCount() > currentStockTake.getExpectedQuantity()) {
            pagerAdapter.highlightSku(currentStockTake.getSkuCode(), Color.parseColor("#EF6245"));
        } else {
            pagerAdapter.highlightSku(currentStockTake.getSkuCode(), Color.parseColor("#000000"));
        }
    }

    /**
     * Pager pages by position, written and cleared by the adapter; only the product page is ever
     * stored.
     */
    SparseArray<View> viewsByPosition = new SparseArray<>();

    /**
     * Binds every view and listener, so it must run before anything that uses these fields; it
     * also sizes the pager from the screen.
     */
    private void findViews() {
        toolBar = findViewById(R.id.toolbar);
        toolBar.setTextSize(18);

        notFoundLayout = findViewById(R.id.not_found_layout);
        notFoundLayout.setVisibility(View.GONE);

        overlayLayout = findViewById(R.id.overlay_layout);
        overlayLayout.setVisibility(View.GONE);

        hideHintButton = findViewById(R.id.btn_hide_hint);
        hideHintButton.setOnClickListener(this);

        progressBar = findViewById(R.id.pv_progress);

        locationText = findViewById(R.id.txt_location);

        adjustmentLayout = findViewById(R.id.rlAdjustmentLayout);
        totalIntroLayout = findViewById(R.id.flTotalIntro);
        incDecLayout = findViewById(R.id.flIncDec);

        currentTotalText = findViewById(R.id.tvCurrentTotal);
        editManuallyButton = findViewById(R.id.btnEditManually);
        editManuallyButton.setOnClickListener(this);

        incrementButton = findViewById(R.id.btn_increment);
        incrementButton.setOnClickListener(this);
        decrementButton = findViewById(R.id.btn_decrement);
        decrementButton.setOnClickListener(this);
        nextButton = findViewById(R.id.fab_next);
        nextButton.setOnClickListener(this);

        countEdit = findViewById(R.id.txt_num_items);
        countEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and drops focus. The method returns true for every
                // action, so no action reaches default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(countEdit.getWindowToken(), 0);
                    countEdit.clearFocus();
                    ignoreTextChange = false;
                }
                return true;
            }
        });
        // Also fires for text set in code, so increment, decrement, showStockTake and
        // edit-manually reach setCount through here too.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = countEdit.getText().toString();
                // ignoreTextChange skips one change and then clears itself. Negative numbers and
                // numbers beyond int range are ignored.
                if (text != null && !text.equals("") && pagerAdapter != null && !ignoreTextChange) {
                    try {
                        Integer value = Integer.parseInt(text);
                        if (value >= 0) {
                            setCount(value);
                        }
                    } catch (NumberFormatException e) {
                        // Beyond int range: the count stays as it was.
                    }
                }
                ignoreTextChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        incDecCard = findViewById(R.id.cv_inc_dec);

        nextCard = findViewById(R.id.cs_next);



        viewPager = findViewById(R.id.pager);
        viewPager.setClipToPadding(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Do nothing */ }
                @Override
                public void onPageSelected(int position) {
                    StockTakeActivity.this.onPageSelected(position);
                }
                @Override
                public void onPageScrollStateChanged(int state) { /* Do nothing */ }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Integer division gives 24 px of side padding per whole 320 px of width: 1080 px gives 3
        // * 24 = 72, and 719 px gives 1 * 24 = 24.
        int pageMargin = (screenWidth / 320) * 24;

        viewPager.setPadding(pageMargin, 0, pageMargin, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(10);

        ViewGroup.LayoutParams viewPagerParams = viewPager.getLayoutParams();
        // Height is the smaller of a third of the screen height in pixels, read as dp, and 300 dp.
        // At density 3 with 1920 px, 640 dp is 1920 px against 900 px, so the pager gets 900.
        viewPagerParams.height = (int) Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (screenHeight / 3), getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
        viewPager.setLayoutParams(viewPagerParams);
    }

    /**
     * Fades to in and from out over animTime, then sets from to GONE. Clearing the listener on to
     * matters because a view's animator keeps its listener, and one left from an earlier fade-out
     * would hide to again when this fade ends.
     */
    private void crossFade(final View from, final View to) {
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);

        to.animate().alpha(1f).setDuration(animTime).setListener(null);

        from.animate().alpha(0f).setDuration(animTime).setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                    from.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lowers the count by one but not below zero: 0 stays 0, yet setCount and both displays are
     * still refreshed.
     */
    private void decrement() {
        Integer count = currentStockTake.getCount();
        if (count-1 >= 0) {
            count = count - 1;
        }
        setCount(count);
        // Setting the field calls setCount again through the text watcher, with the same value.
        countEdit.setText(String.valueOf(count));
        currentTotalText.setText(String.valueOf(count));
    }

    /**
     * Loads the stock from EXTRA_WAREHOUSE_STOCK and warehouseId from KEY_STOCK_TAKE_WAREHOUSE_ID,
     * then seeds the counters from the stock. For example, total 10 with 4 complete gives
     * completeCount 4 and remainingCount 6. Without extras, every field keeps its default.
     */
    private void readIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.stock = (Stock) extras.getSerializable("EXTRA_WAREHOUSE_STOCK");
                this.warehouseId = extras.getLong("KEY_STOCK_TAKE_WAREHOUSE_ID");
                this.stockTakeCount = stock.getStockTakes().size();
                this.remainingCount = stock.getTotalCount() - stock.getCompleteCount();
                this.completeCount = stock.getCompleteCount();
            }
        }

        if (stock != null) {
            Logger.debug(tag, "mStock.getTotalCount(), " + String.valueOf(stock.getTotalCount()));
        }

        ignoreTextChange = false;
    }

    /**
     * If the overlay is visible, records in shared preferences that the intro was seen and fades
     * the overlay out; commit writes synchronously. Called from the hint button and on every scan.
     */
    private void hideOverlay() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("SHARED_PREFS_TUT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("SHARED_PREFS_TUT_STOCK_TAKE_INTRO", true);
            editor.commit();

            overlayLayout.animate()
                    .setDuration(200)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlayLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }
    /**
     * Fades the banner out 3000 ms after its fade-in ends, if it was still visible when the
     * fade-out was scheduled.
     */
    private void hideNotFoundDelayed() {
        if (notFoundLayout.getVisibility() == View.VISIBLE) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notFoundLayout.animate()
                            .setDuration(200)
                            .alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    notFoundLayout.setVisibility(View.GONE);
                                }
                            });
                }
            }, 3000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the camera toolbar.
        toolBar.getCameraToolBar().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hides the loading dialog only if it is shown, so callers can call this unconditionally.
     */
    private void hideProgress() {
        if (isLoadingShown()) {
            hideLoadingDialog();
        }
    }

    /**
     * The first press for a stock take id in this activity sets the count to 1 and records the id;
     * later presses add one. Example: a count of 5 from the expected quantity becomes 1 on the
     * first press and 2 on the next.
     */
    private void increment() {
        Integer count = currentStockTake.getCount();
        count = count + 1;
        if (!countedIds.contains(currentStockTake.getId())) {
            count = 1; // do not increment
            countedIds.add(currentStockTake.getId());
        }
        setCount(count);
        countEdit.setText(String.valueOf(count));
        currentTotalText.setText(String.valueOf(count));
    }

    /**
     * Needs toolBar from findViews; sets up the camera toolbar with this activity as the scan
     * listener.
     */
    private void startCamera() {
        if (toolBar != null) {
            toolBar.initCameraToolBar();
            toolBar.getCameraToolBar().showDelayed(this, 1500);
            toolBar.setCameraMode(true, false, this);
        }
    }

    /**
     * Without a local match, asks the server for one stock take filtered by the trimmed barcode.
     * Exactly one result is appended to the list and the scan is replayed; any other result count
     * plays an error beep and shows the not-found banner.
     */
    @Override
    public void onBarcodeScanned(final String barcode) {
        if (barcode != null) {
            hideOverlay();
            Logger.debug(tag, "onBarcodeReceived: " + barcode);

            String scanBarcode = barcode.trim();

            int i = 0;
            // The first local stock take whose UPC matches the trimmed barcode (ignoring case)
            // becomes current and is counted once. completeCount is left as it is.
            for (StockTake stockTake : stock.getStockTakes()) {
                if (stockTake.getUpcCode().equalsIgnoreCase(scanBarcode)) {
                    currentIndex = i;
                    currentStockTake = stockTake;
                    showStockTake(true);
                    increment();
                    return;
                }
                i = i +1;
            }

            hideProgress();
            if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
                showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
                return;
            }
            showLoadingDialog();
            PickingApi.getStockTakes(warehouseId, 1, 1, scanBarcode, new Callback<List<StockTake>>() {
                @Override
                public void onResponse(Call<List<StockTake>> call, Response<List<StockTake>> response) {
                    hideProgress();
                    if (isActivityDestroyed()) return;
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    List<StockTake> results = response.body();

                    if (results.size() == 1) {
                        StockTake stockTake = results.get(0);
                        stock.getStockTakes().add(stockTake);
                        // The replay repeats the trim and local search, and the new item now
                        // matches because it was appended.
                        onBarcodeScanned(barcode);
                    } else {
                        SoundPlayer.play(StockTakeActivity.this, R.raw.error_beep);
                        showNotFound();
                    }
                }

                @Override
                public void onFailure(Call<List<StockTake>> call, Throwable t) {
                    hideProgress();
                    if (isActivityDestroyed()) return;
                    handleRequestError(call, t, null);
                }
            });

        }
    }

    /**
     * The percentage is complete divided by the stock's total, times 100, truncated: 3 of 8 gives
     * 37.5, so the bar shows 37. The toolbar title shows the same pair, for example "3 / 8
     * Products Counted".
     */
    public void updateProgress() {
        Integer total = stock.getTotalCount();
        Integer complete = completeCount;

        Float percentage = new Float(complete) / new Float(total) * 100;

        progressBar.setProgress(percentage.intValue());

        toolBar.setTitle(String.format("%s / %s Products Counted", complete, total));
    }

    @Override
    public void onToolbarAttached(ToolBar toolBar) {
        super.onToolbarAttached(toolBar);
    }

    /**
     * Typed barcodes take the same path as camera scans.
     */
    @Override
    public void onBarcodeInput(String barcode) {
        onBarcodeScanned(barcode);
    }

    /**
     * Any returning result, including the completion screen's, ends this activity with result code
     * 1014.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setResult(1014, new Intent());
        finish();
    }

    /**
     * Dispatches by view id, and each branch is checked on its own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == nextButton.getId()) {

            setIncDecVisible(false);

            if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
                showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
                return;
            }

            showLoadingDialog();

            // Only after a successful reply is the stock take marked handled, completeCount raised
            // and the next product chosen. An unsuccessful status becomes an HttpException and is
            // reported like a network failure, and the current stock take stays shown.
            PickingApi.completeStockTake(currentStockTake, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    hideLoadingDialog();
                    currentStockTake.setHandledLocally(true);
                    completeCount++;
                    nextProduct();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideLoadingDialog();
                    showErrorMessage(t.getMessage());
                }
            });
        }
        if (v.getId() == incrementButton.getId() || v.getId() == decrementButton.getId()) {
            if (v.getId() == incrementButton.getId()) {
                increment();
            }
            if (v.getId() == decrementButton.getId()) {
                decrement();
            }
        }
        if (v.getId() == hideHintButton.getId()) {
           hideOverlay();
        }
        if (v.getId() == editManuallyButton.getId()) {
            // For a stock take not yet incremented, the field is set to 0, which the text watcher
            // turns into a count of 0 before manual editing starts.
            if (!countedIds.contains(currentStockTake.getId())) {
                countEdit.setText("0");
            }
            setIncDecVisible(true);
        }
    }
}
