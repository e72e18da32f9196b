/*
 * Runs a stock count one storage location at a time. The Stock passed in the intent is split into
 * a sorted map from location to stock takes, and a ViewPager shows one card per stock take of the
 * current location plus a trailing card that leads on. Counts change through the plus and minus
 * buttons, the number field or barcode scans, and each change writes straight into the StockTake
 * objects and recomputes the progress bar and toolbar title over all locations. The Next button
 * sends each stock take of the location to PickingApi; when all succeed the screen moves to the
 * next location, or after the last one opens the completion screen and finishes once that returns.
 * locationIndex, currentStockTakes and locationCount describe the shown location and must be set
 * by showLocation before the adapter builds cards from them.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.StockTakeStockEntry;
import com.bravara.views.ErrorDialog;
import com.bravara.views.ToolBar;

import hb.ImageLoader;
import hb.Logger;
import hb.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import api.PickingApi;

import na.BarcodeListener;

import nb.BarcodeInputListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class StockTakeVSActivity extends BaseActivity implements BarcodeListener, View.OnClickListener, ToolBar.BarcodeScannerListener, BarcodeInputListener {

    private final String TAG = "StockTakeVSActivity";

    private ToolBar toolBar;
    private ProgressBar progressBar;
    private TextView locationText;
    private ViewPager viewPager;
    private StockCardAdapter cardAdapter;
    private Button incrementButton;
    private Button decrementButton;
    private EditText itemCountEdit;
    private ImageButton nextButton;
    private CardView incDecCard;
    private ConstraintLayout nextLayout;
    private RelativeLayout notFoundLayout, overlayLayout;
    private Button hideHintButton;
    /**
     * Platform short animation time, read in initCards and used for every cross-fade between the
     * plus/minus card and the next card.
     */
    private int animDuration;
    private Stock stock;
    /**
     * Location name to the stock takes found there, in the TreeMap's sorted key order;
     * locationIndex refers to a key's position in keySet(). One StockTake can sit in several lists
     * when it has entries in several locations, and those lists share the same object.
     */
    private TreeMap<String, List<StockTake>> stockTakesByLocation;
    /**
     * The list of the shown location, taken straight from stockTakesByLocation, so count changes
     * through it change the map's objects too; pager position n is element n.
     */
    private List<StockTake> currentStockTakes;
    /**
     * Ids of stock takes not scanned yet, filled for every stock take in buildLocationMap with its
     * count as received; onBarcodeScanned only checks membership and removes an id on the first
     * matching scan.
     */
    private Map<Long, Integer> countsById = new HashMap<>();
    /**
     * Index of the shown location in the map's key order, from 0 to totalLocations - 1.
     */
    private Integer locationIndex = 0;
    private String currentLocation = "";
    /**
     * Number of stock takes at the shown location; the pager has one page more than this, and
     * position locationCount is the next card.
     */
    private Integer locationCount = 0;
    /**
     * Number of distinct location keys, counted while the map is built; compared with
     * locationIndex to decide whether another location follows.
     */
    private Integer totalLocations = 0;
    /**
     * True while the next layout is shown in place of the plus/minus card, so each cross-fade runs
     * only when the side really changes.
     */
    private Boolean nextCardVisible = false;
    /**
     * When true, the next text change in the count field is shown without being turned into a
     * count; the watcher clears it after every change, so it covers one change only.
     */
    private Boolean suppressTextWatcher = false;
    /**
     * Product card views by pager position, kept from instantiateItem until destroyItem, so
     * setCountTextColor can reach the cards that are currently built; the next card is not stored.
     */
    SparseArray<View> cardViews = new SparseArray<View>();

    /**
     * Order matters: the stock must be read before initCards builds locations from it, and
     * bindViews must run before the toolbar, scanner and cards use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_take_vs);

        readStockFromIntent(savedInstanceState);
        bindViews();
        setBarcodeListener();
        startCameraScanner();

        setUpToolBar();

        initCards();
    }

    /**
     * Runs on the main thread after every save of the location has completed. On the last location
     * it opens the completion screen with the whole stock; otherwise it shows the next location
     * and gives the pager a new adapter, since the old adapter's existing pages would keep their
     * views for the previous location, then returns to page 0 and swaps the next card back out if
     * it was showing.
     */
    private void onStockTakeSaved() {
        Logger.debug(TAG, "doOnComplete");
        hideLoadingDialog();

        // With 3 locations, index 2 is the last, so 2 >= 2 leads to the summary, while index 1
        // moves on to index 2.
        if (locationIndex >= (totalLocations - 1)) {
            //don't increment
            Logger.debug(TAG, "##GO TO SUMMARY");
            Intent intent = new Intent(this, StockTakeCompleteVSActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_STOCK", stock);
            intent.putExtras(bundle);
            // The request and result codes are not checked later: onActivityResult closes this
            // screen for any result.
            startActivityForResult(intent, 1015);
        } else {
            showLocation(locationIndex + 1);
            cardAdapter = new StockCardAdapter(this);
            viewPager.setAdapter(cardAdapter);
            cardAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);

            if (nextCardVisible) {
                crossFadeViews(nextLayout, incDecCard);
                nextCardVisible = false;
            }
        }
    }

    /**
     * The error arrives as an Object from the subscribe callback and is cast to Throwable for its
     * message; locationIndex is left unchanged, so the same location stays shown.
     */
    private void onStockTakeSaveError(Object error) {
        hideLoadingDialog();
        showErrorMessage(((Throwable) error).getMessage());
    }

    /**
     * Walks every stock take and each of its stock entries, filing the stock take under each
     * entry's location. Before filing, it records the received count in countsById and, when the
     * count is 0 but a quantity is expected, prefills the count with that quantity, so an
     * untouched item starts at its expected amount: expected 5 and count 0 becomes count 5, while
     * count 3 stays 3.
     */
    private TreeMap<String, List<StockTake>> buildLocationMap() {
        List<StockTake> stockTakes = stock.getStockTakes();
        TreeMap<String, List<StockTake>> map = new TreeMap<>();
        int unknownIndex = 0;
        for (StockTake stockTake : stockTakes) {
            List<StockTakeStockEntry> stockTakeStockEntries = stockTake.getStockTakeStockEntries();
            Integer count = stockTake.getCount();
            Integer expected = stockTake.getExpectedQuantity();
            countsById.put(stockTake.getId(), count);

            if (expected > 0 && count == 0) stockTake.setCount(expected);

            for (StockTakeStockEntry stockTakeStockEntry : stockTakeStockEntries) {
                String location = stockTakeStockEntry.getLocation();

                //deal with nulls
                if (location == null || location.isEmpty()) {
                    // Each entry without a location gets its own key made from the
                    // unknown-location label plus a running number, so such entries never merge
                    // into one location. The TreeMap compares these keys as text, so ##10## sorts
                    // before ##2##.
                    location = String.format("%s ##%d##", getResources().getString(R.string.unknown_location), unknownIndex);
                    unknownIndex++;
                }

                //deal with dupes
                List<StockTake> stockTakeList;
                // An existing key gets the stock take appended to its list; only a new key adds to
                // totalLocations.
                if (map.containsKey(location)) {
                    stockTakeList = map.get(location);
                } else {
                    stockTakeList = new ArrayList<StockTake>();
                    totalLocations++;
                }
                stockTakeList.add(stockTake);
                map.put(location, stockTakeList);
            }

        }
        return map;
    }

    /**
     * Called from the pager listener. Position locationCount is the next card, so selecting it
     * fades the plus/minus card out; any product page fades it back in, shows that item's count in
     * the field and colours its expected amount red when the count is above expectation, for
     * example 6 counted against 5 expected, or black otherwise. The progress is refreshed either
     * way.
     */
    private void onPageSelected(Integer position) {
        if (position >= locationCount) {
            if (!nextCardVisible) {
                crossFadeViews(incDecCard, nextLayout);
                nextCardVisible = true;
            }
        } else {
            if (nextCardVisible) {
                crossFadeViews(nextLayout, incDecCard);
                nextCardVisible = false;
            }
            // Reads the count by the pager's current item, not by the selected position; the two
            // only agree once the pager has settled on the selected page.
            itemCountEdit.setText(String.valueOf(currentStockTakes.get(viewPager.getCurrentItem()).getCount()));
            if (currentStockTakes.get(position).getCount() > currentStockTakes.get(position).getExpectedQuantity()) {
                cardAdapter.setCountTextColor(currentStockTakes.get(position).getSkuCode(), Color.parseColor("#EF6245"));
            } else {
                cardAdapter.setCountTextColor(currentStockTakes.get(position).getSkuCode(), Color.parseColor("#000000"));
            }
        }
        updateProgress();
    }

    /**
     * Makes the location at the given index current: it finds the key by position in the sorted
     * key set, then updates the label, the list and locationCount, and puts the first item's count
     * into the field. The parameter shadows the field, hence this.locationIndex. Every list in the
     * map holds at least one stock take, since a list is only created when one is added, so
     * element 0 exists.
     */
    private void showLocation(Integer locationIndex) {

        this.locationIndex = locationIndex;

        currentLocation = (String) stockTakesByLocation.keySet().toArray()[this.locationIndex];
        // Unknown-location keys show only the plain label, without their ##n## suffix.
        if (currentLocation.startsWith(getResources().getString(R.string.unknown_location))) {
            locationText.setText(getResources().getString(R.string.unknown_location));

        } else {
            locationText.setText(currentLocation);
        }
        currentStockTakes = stockTakesByLocation.get(currentLocation);
        locationCount = stockTakesByLocation.get(currentLocation).size();
        updateProgress();
        Integer firstItemCount = currentStockTakes.get(0).getCount();

        // Set before the field changes so the watcher skips setCount: setCount works on the
        // pager's current item, which may still be a position from the previous location at this
        // point.
        suppressTextWatcher = true;
        itemCountEdit.setText(String.valueOf(firstItemCount));

        if (currentStockTakes.size() > 0) {
            showTutorialOverlay();
        }

        // Null on the first call from initCards, which creates the adapter afterwards; later calls
        // let the pager read getCount again for the new locationCount.
        if(cardAdapter != null) cardAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the current card's count and writes it back into the field; unless suppressTextWatcher
     * is set, the text watcher then parses the same value and calls setCount once more.
     */
    private void setCountAndRefresh(Integer count) {
        setCount(count);
        itemCountEdit.setText(String.valueOf(currentStockTakes.get(viewPager.getCurrentItem()).getCount()));
    }

    /**
     * Only a title resource is set here; updateProgress, called later from showLocation, replaces
     * the title with the counted totals.
     */
    private void setUpToolBar() {
        if (toolBar != null) {
            toolBar.setBackButton(this);
            onToolbarAttached(toolBar);
            toolBar.setTitle(R.string.title_pick_list);
            toolBar.hideMiddleButton(false);
        }
    }

    /**
     * Builds the location map, shows the first location and only then attaches the adapter,
     * because the adapter's page count and cards come from locationCount and currentStockTakes as
     * set by showLocation.
     */
    private void initCards() {
        overlayLayout.setVisibility(View.GONE);
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        //set up 'location' structure from intent stock entries
        stockTakesByLocation = buildLocationMap();

        showLocation(0);

        // init the pager and adapter
        cardAdapter = new StockCardAdapter(this);
        viewPager.setAdapter(cardAdapter);
    }

    /**
     * Shows the tutorial overlay only when it is hidden and the dismissal flag is not stored in
     * preferences. It becomes visible at alpha 0 at once, and the fade to full opacity starts one
     * second later through a Handler on the main thread.
     */
    private void showTutorialOverlay() {
        if (overlayLayout.getVisibility() == View.GONE && !isTutorialOverlayComplete()) {
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.setAlpha(0.0f);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    overlayLayout.animate()
                            .setDuration(200)
                            .alpha(1.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    overlayLayout.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }, 1000);

        }
    }

    /**
     * Fades the not-found message in only when it is hidden, so repeated misses while it is up do
     * not restart it; once the fade-in ends, hideNotFoundLater schedules the fade-out.
     */
    private void showNotFoundMessage() {
        if (notFoundLayout.getVisibility() == View.GONE) {
            notFoundLayout.setVisibility(View.VISIBLE);
            notFoundLayout.setAlpha(0.0f);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    notFoundLayout.animate()
                            .setDuration(200)
                            .alpha(1.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    notFoundLayout.setVisibility(View.VISIBLE);
                                    hideNotFoundLater();
                                }
                            });
                }
            });
        }
    }

    /**
     * Writes the count into the StockTake at the pager's current item, so the pager must already
     * be on the intended card. The object is shared with the map, so the progress totals include
     * the new count at once. The card's expected amount turns red when the count exceeds the
     * expected quantity and black otherwise.
     */
    private void setCount(Integer count) {
        StockTake stockTake = currentStockTakes.get(viewPager.getCurrentItem());
        stockTake.setCount(count);

        currentStockTakes.set(viewPager.getCurrentItem(), stockTake);
        updateProgress();

        cardAdapter.notifyDataSetChanged();

        if (stockTake.getCount() > stockTake.getExpectedQuantity()) {
            cardAdapter.setCountTextColor(stockTake.getSkuCode(), Color.parseColor("#EF6245"));
        } else {
            cardAdapter.setCountTextColor(stockTake.getSkuCode(), Color.parseColor("#000000"));
        }
    }

    /**
     * Looks up every view, wires the click, editor and text listeners and sizes the pager from the
     * screen. Typing in the count field changes a count only through the watcher below, which
     * turns each non-empty, non-negative number into a setCount call.
     */
    private void bindViews() {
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

        incrementButton = findViewById(R.id.btn_increment);
        incrementButton.setOnClickListener(this);
        decrementButton = findViewById(R.id.btn_decrement);
        decrementButton.setOnClickListener(this);
        nextButton = findViewById(R.id.fab_next);
        nextButton.setOnClickListener(this);

        itemCountEdit = findViewById(R.id.txt_num_items);
        itemCountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done closes the keyboard and leaves the field; returning true consumes every
                // editor action, Done or not.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(itemCountEdit.getWindowToken(), 0);

                    itemCountEdit.clearFocus();

                    suppressTextWatcher = false;
                }
                return true;
            }
        });

        itemCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = itemCountEdit.getText().toString();
                // A blank field is ignored, so clearing the box never sets a count.
                if (text != null && !text.equals("") && cardAdapter != null) {
                    // Skips exactly one change that follows a programmatic setText which must not
                    // alter a count; the flag is cleared below on every change, suppressed or not.
                    if (!suppressTextWatcher) {
                        try {
                            Integer currentCount = Integer.parseInt(text);
                            // Negative numbers are ignored, so typing -3 leaves the previous count
                            // in place.
                            if (currentCount >= 0) {
                                setCount(currentCount);
                            }
                        } catch (NumberFormatException e) {
                            // A number beyond int range is ignored too, and the old count is kept.
                        }
                    }
                }
                suppressTextWatcher = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        incDecCard = findViewById(R.id.cv_inc_dec);
        nextLayout = findViewById(R.id.cs_next);

        viewPager = findViewById(R.id.pager);
        viewPager.setClipToPadding(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                StockTakeVSActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Side padding grows by 24 px for every whole 320 px of screen width, so neighbouring
        // cards show at the edges: 1080 px wide gives 3 steps and 72 px on each side, while a
        // screen under 320 px gets no padding.
        int paddingSteps = (width / 320);
        int pageMargin = 24 * paddingSteps;
        viewPager.setPadding(pageMargin, 0, pageMargin, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(10);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager height is the smaller of a third of the screen height read as dp and 300 dp,
        // both converted to pixels: on a 1920 px tall screen at density 3, 640 dp becomes 1920 px
        // and 300 dp becomes 900 px, so the height is 900 px.
        params.height = (int) Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height / 3, getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
        viewPager.setLayoutParams(params);

        progressBar.setProgress(0);
    }

    /**
     * Each of the three checks runs on its own, one per kind of button. Next is refused with a
     * connection error only when there is neither a session nor a network; otherwise every stock
     * take of the shown location is sent to PickingApi, with the calls made on the io scheduler
     * and the results handled on the main thread.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == nextButton.getId()) {
            //save this location's data and progress to next location

            if (!BravaraApp.hasSession() && !isNetworkAvailable()) {
                showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
            } else {

                //get stock takes from this location
                String currentLocation = (String) stockTakesByLocation.keySet().toArray()[locationIndex];

                List<StockTake> toSave = stockTakesByLocation.get(currentLocation);

                Logger.debug(TAG, "Save Stock Takes, size: " + String.valueOf(toSave.size()));

                showLoadingDialog();

                // flatMap merges one update per stock take; onStockTakeSaved runs only after all
                // have completed, while the first error ends the stream, skips the completion step
                // and goes to onStockTakeSaveError. Each saved StockTake is only printed.
                Observable.fromIterable(toSave)
                        .flatMap(stockTake -> toStockTakeResult(stockTake))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> onStockTakeSaved())
                        .subscribe(System.out::println, apiError -> onStockTakeSaveError(apiError));
            }
        }

        if (v.getId() == incrementButton.getId() || v.getId() == decrementButton.getId()) {
            if (v.getId() == incrementButton.getId()) {
                incrementCount();
            }
            if (v.getId() == decrementButton.getId()) {
                decrementCount();
            }

        }
        
        if(v.getId() == hideHintButton.getId()) {
            dismissTutorialOverlay();
        }

    }

    /**
     * Lowers the current card's count by one, stopping at 0: a count of 0 stays 0 but is still
     * written through setCount, and the field is then refreshed from the stored value.
     */
    private void decrementCount() {
        Integer currentAmount = currentStockTakes.get(viewPager.getCurrentItem()).getCount();
        if (currentAmount - 1 >= 0)
            currentAmount--;
        setCount(currentAmount);
        itemCountEdit.setText(String.valueOf(currentStockTakes.get(viewPager.getCurrentItem()).getCount()));
    }

    /**
     * Fades one view out and the other in over animDuration; the outgoing view ends GONE and the
     * incoming one VISIBLE. The incoming listener is cleared because a ViewPropertyAnimator keeps
     * its listener between animations, and a GONE listener left from an earlier fade-out of that
     * view would hide it again.
     */
    private void crossFadeViews(final View from, final View to) {
        // Make the target view visible but fully transparent for the animation.
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);

        // Fade the target view in and clear any animation listener on it.
        to.animate()
                .alpha(1f)
                .setDuration(animDuration)
                .setListener(null);

        // Fade the source view out and hide it once the animation ends.
        from.animate()
                .alpha(0f)
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        from.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reads the Stock serialised under EXTRA_WAREHOUSE_STOCK; the saved state bundle is not
     * consulted, so the screen starts from the intent's data each time. With no such extra, stock
     * stays null.
     */
    private void readStockFromIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                stock = (Stock) bundle.getSerializable("EXTRA_WAREHOUSE_STOCK");
            }
        }
        if (stock != null) {
            Logger.debug(TAG, String.valueOf(stock.getStockTakes().size()));
        }

        suppressTextWatcher = false;
    }

    /**
     * Acts only while the overlay is visible: it stores the dismissal flag with commit, which
     * writes synchronously, so isTutorialOverlayComplete returns true from then on, then fades the
     * overlay out and sets it GONE. Called from the hide button and from every barcode scan.
     */
    private void dismissTutorialOverlay() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARED_PREFS_TUT", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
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
     * Fades the message out three seconds after its fade-in ended and sets it GONE, so
     * showNotFoundMessage can show it again.
     */
    private void hideNotFoundLater() {
        if (notFoundLayout.getVisibility() == View.VISIBLE) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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

    /**
     * Reads the flag that dismissTutorialOverlay stores; false until the overlay has been
     * dismissed once.
     */
    private boolean isTutorialOverlayComplete() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARED_PREFS_TUT", MODE_PRIVATE);
        return settings.getBoolean("SHARED_PREFS_TUT_STOCK_TAKE_INTRO", false);
    }

    /**
     * Raises the current card's count by one with no upper limit, then mirrors the stored count
     * into the field.
     */
    private void incrementCount() {
        Integer currentAmount = currentStockTakes.get(viewPager.getCurrentItem()).getCount();
        currentAmount++;
        setCount(currentAmount);
        itemCountEdit.setText(String.valueOf(currentStockTakes.get(viewPager.getCurrentItem()).getCount()));
    }

    /**
     * Start the camera scanner
     */
    private void startCameraScanner() {
        if (toolBar != null) {
            // init the camera toolbar
            toolBar.initCameraToolBar();

            // set up the camera toolbar
            toolBar.getCameraToolBar().showDelayed(this, 1500);

            // start the camera scanner
            toolBar.setCameraMode(true, false, this);
        }
    }

    private void setBarcodeListener() {
        // init the barcode listener
        if (toolBar != null) {
            toolBar.setOnBarcodeScannerListener(this);
        }
    }

    /**
     * Matches the trimmed barcode against the UPC codes of the shown location only, ignoring case,
     * and uses the first match. The first scan of an item resets its count to 1, replacing the
     * prefilled expected amount or any earlier edit; each later scan adds one, so an item
     * prefilled with 5 goes to 1, then 2, then 3. A barcode with no match plays the error beep and
     * shows the not-found message.
     */
    @Override
    public void onBarcodeScanned(String barcode) {
        if (barcode != null) {
            dismissTutorialOverlay();
            Logger.debug(TAG, "Barcode: " + barcode);

            Integer index = 0;
            String barcodeClean = barcode.trim();

            for (StockTake stockTake : currentStockTakes) {
                if (stockTake.getUpcCode().equalsIgnoreCase(barcodeClean.toLowerCase())) {
                    // Jumps the pager to the scanned card first: the count below changes the
                    // current card, and the user sees which item was counted.
                    viewPager.setCurrentItem(index);
                    // countsById is keyed by stock take id, so an item filed under two locations
                    // counts as scanned in both after its first scan.
                    if (countsById.containsKey(stockTake.getId())) {
                        //first scan of existing count
                        setCountAndRefresh(1);
                        countsById.remove(stockTake.getId());
                    } else {
                        //another scan of virtual count - don't remove
                        incrementCount();
                    }
                    return;
                }

                index++;
            }

            SoundPlayer.play(this, R.raw.error_beep);
            showNotFoundMessage();
        }
    }

    /**
     * Sums expected quantities and counts over every list in the map, so a stock take filed under
     * two locations adds twice. Progress is the counted share in percent, truncated: 30 of 40
     * gives 75. With an expected total of 0 the float division gives NaN or infinity, which
     * intValue turns into 0 or Integer.MAX_VALUE.
     */
    public void updateProgress() {
        Integer stockTotal = 0, countTotal = 0;

        for (List<StockTake> stockTakes : stockTakesByLocation.values()) {
            for (StockTake stockTake : stockTakes) {
                stockTotal += stockTake.getExpectedQuantity();
                countTotal += stockTake.getCount();
            }
        }

        Float percentage = new Float(countTotal) / new Float(stockTotal) * 100;
        progressBar.setProgress(percentage.intValue());
        // Replaces the toolbar title on every call with the running totals.
        toolBar.setTitle(String.format("%s / %s Products Counted", countTotal, stockTotal));
    }

    @Override
    public void onToolbarAttached(ToolBar toolBar) {
        super.onToolbarAttached(toolBar);
    }

    /**
     * Barcode input goes through the same matching as a camera scan.
     */
    @Override
    public void onBarcodeInput(String barcode) {
        onBarcodeScanned(barcode);
    }

    /**
     * Ignores the request and result codes: whatever returns, this screen reports result code 1014
     * with an empty intent and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(1014, new Intent());
        finish();
    }

    // adapter for the swipeable stock cards
    public class StockCardAdapter extends PagerAdapter {
        private Context context;

        public StockCardAdapter(Context context) {
            this.context = context;
        }

        /**
         * One page per stock take of the shown location plus the trailing next card; locationCount
         * is read live, so a notifyDataSetChanged after showLocation picks up the new size.
         */
        @Override
        public int getCount() {
            return locationCount + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Position locationCount builds the next card; any other position builds a product card
         * from currentStockTakes and registers it in cardViews. The expected-amount view is tagged
         * with the SKU so setCountTextColor can find it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            TextView itemNameText, skuCodeText, expectedAmountText, allocatedAmountText;
            ImageView productImage;

            if (position == locationCount) {
                view = LayoutInflater.from(context).inflate(R.layout.item_stock_take_next_card, container, false);
                TextView nextLabel = view.findViewById(R.id.tv_next);
                TextView nextLocation = view.findViewById(R.id.tv_next_location);

                // Only when another location follows: with 3 locations, indexes 0 and 1 name the
                // following one, or show the confirm and next-product labels when it is an unknown
                // location, and index 2 gets DONE.
                if (locationIndex < totalLocations - 1) {
                    String nextLoc = (String) stockTakesByLocation.keySet().toArray()[locationIndex + 1];
                    if (nextLoc.startsWith(getResources().getString(R.string.unknown_location))) {
                        nextLabel.setText(getResources().getString(R.string.title_confirm));
                        nextLocation.setText(getResources().getString(R.string.next_product));
                    } else {
                        nextLabel.setText(getResources().getString(R.string.next_location));
                        nextLocation.setText(nextLoc);
                    }

                    nextLabel.setVisibility(View.VISIBLE);
                } else {
                    nextLabel.setVisibility(View.GONE);
                    nextLocation.setText("DONE");
                }
                container.addView(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_stock_take_product_card, container, false);

                // init card views
                productImage = view.findViewById(R.id.iv_icon);
                itemNameText = view.findViewById(R.id.tv_item_name);
                skuCodeText = view.findViewById(R.id.tv_sku);
                expectedAmountText = view.findViewById(R.id.tv_expected);
                allocatedAmountText = view.findViewById(R.id.tv_allocated);

                StockTake currentStockTake = currentStockTakes.get(position);

                ImageLoader.load(productImage, currentStockTake.getImageSrc(), R.drawable.ic_img_placeholder, ImageLoader.ScaleType.FIT_CENTER);
                itemNameText.setText(currentStockTake.getFullTitle());
                skuCodeText.setText(currentStockTake.getSkuCode());

                expectedAmountText.setText(String.valueOf(currentStockTake.getExpectedQuantity()));
                expectedAmountText.setTag(currentStockTake.getSkuCode());

                allocatedAmountText.setText(String.valueOf(currentStockTake.getAllocatedQuantity()));

                container.addView(view);
                cardViews.put(position, view);

            }

            return view;
        }

        /**
         * Drops the page's view from the container and from cardViews, so colouring only reaches
         * cards that still exist.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            cardViews.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Colours the view tagged with the SKU on every built product card, so two stock takes
         * sharing a SKU are coloured together; a card built later starts with its layout's colour.
         */
        public void setCountTextColor(String sku, Integer color) {

            for (int i = 0; i < cardViews.size(); i++) {
                int key = cardViews.keyAt(i);
                View item = cardViews.get(key);
                TextView countText = item.findViewWithTag(sku);
                if (countText != null) {
                    countText.setTextColor(color);
                }
            }
        }
    }

    /**
     * Wraps the update call for one StockTake so flatMap in onClick can issue one request per
     * stock take.
     */
    private static ObservableSource<StockTake> toStockTakeResult(StockTake stockTake) {
        return PickingApi.updateStockTake(stockTake);
    }

    /**
     * Forwarded so the camera toolbar, switched to camera mode in startCameraScanner, receives the
     * permission results as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        toolBar.getCameraToolBar().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
