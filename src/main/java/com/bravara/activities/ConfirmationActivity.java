/*
 * Shows a confirmation screen in one of two modes: stock take, when a Stock arrives under
 * "KEY_STOCK", or picking, when a list of ProductGroup arrives under "KEY_PICKED_PRODUCTS".
 * readIntentData picks the mode and fills stock or pickedProducts, and setupViews then shows the
 * count and starts a progress animation. Both buttons stay disabled and back is ignored until that
 * animation ends. Preview opens the stock-take summary (request 1003) or the picked list (request
 * 1004). onActivityResult passes their results back to this screen's caller and finishes.
 */
package com.bravara.activities;

import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.product.ProductGroup;
import com.bravara.views.ToolBar;

import java.util.ArrayList;
import java.util.Locale;

import hb.AnimationHelper;
import helpers.PickListNavigator;
import na.DimensionUnits;

public class ConfirmationActivity extends BaseActivity implements View.OnClickListener {

    private final int previewButtonId = R.id.btn_confirmation_preview;
    private final int doneButtonId = R.id.btn_confirmation_done;
    /**
     * Both format strings are read when the activity object is constructed, before onCreate runs.
     */
    private final String stockTakeCountFormat = ResourceHelper.getString(R.string.format_products_counted);
    private final String pickedCountFormat = ResourceHelper.getString(R.string.format_products_picked);

    /**
     * Set only by readIntentData and used by onSaveInstanceState, onClick, setupToolbar,
     * setupViews and updateCount to choose the mode.
     */
    private boolean isStockTake;
    private ToolBar toolbar;
    private View previewButton;
    private View doneButton;
    private TextView countText;
    private ProgressBar progressBar;
    private TextView progressText;
    private ArrayList<ProductGroup> pickedProducts = new ArrayList<>();
    private Stock stock;
    /**
     * Set only at the end of the progress animation; onBackPressed reads it.
     */
    private boolean animationFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        // finish() does not stop onCreate, so the view setup below still runs on the invalid-input path.
        if (!readIntentData(savedInstanceState)) {
            finish();
        }

        bindViews();
        setupToolbar();
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the progress animation has finished.
        if (animationFinished) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the current mode's data is saved; readIntentData tells the modes apart by whether
        // "KEY_PICKED_PRODUCTS" is present.
        if (isStockTake) {
            outState.putSerializable("KEY_STOCK", stock);
        } else {
            outState.putParcelableArrayList("KEY_PICKED_PRODUCTS", pickedProducts);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirmation_preview:
                if (isStockTake) {
                    if (stock == null) {
                        finish();
                    } else {
                        Intent intent = new Intent(this, StockTakeCompleteActivity.class);
                        intent.putExtra("KEY_STOCK", stock);
                        // The request code 1003 is matched in onActivityResult, where the returned
                        // stock is forwarded.
                        startActivityForResult(intent, 1003);
                    }
                } else {
                    PickListNavigator.openPickList(this, pickedProducts);
                }
                break;
            case R.id.btn_confirmation_done:
                // In stock-take mode Done finishes without setting a result, while in picking mode
                // it returns RESULT_OK with an empty intent.
                if (isStockTake) {
                    finish();
                } else {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            // The toolbar's left button returns RESULT_OK with an empty unpicked list rather than
            // a cancel result.
            case R.id.btn_toolbar_left: {
                Intent intent = new Intent();
                intent.putExtra("KEY_UNPICKED_PRODUCTS", new ArrayList<ProductGroup>());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, and this screen stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1003: {
                Intent intent = new Intent();
                // If the returned data lacks "KEY_STOCK", nothing is set and this screen stays
                // open. If the key is present but its value is null, RESULT_OK is returned with an
                // empty intent.
                if (data != null && data.hasExtra("KEY_STOCK")) {
                    stock = (Stock) data.getSerializableExtra("KEY_STOCK");
                    if (stock != null) {
                        intent.putExtra("KEY_STOCK", stock);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            }
            // 1004 is the picked list the preview opens (PickListNavigator.openPickList). Any unpicked products
            // are passed on unchanged.
            case 1004: {
                if (data != null && data.hasExtra("KEY_UNPICKED_PRODUCTS")) {
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            }
            // An unknown request code still closes this screen, leaving its result unchanged.
            default:
                finish();
                break;
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        previewButton = findViewById(previewButtonId);
        doneButton = findViewById(doneButtonId);
        countText = findViewById(R.id.txt_confirmation_count);
        progressBar = findViewById(R.id.pb_confirmation);
        progressText = findViewById(R.id.txt_confirmation_progress);
    }

    private void setupToolbar() {
        toolbar.setTitle(isStockTake ? R.string.title_stock_take : R.string.title_pick_list);
        toolbar.setLeftButton(this, R.drawable.ic_back, false);
        toolbar.hideMiddleButton(true);
        toolbar.hideRightButton(true);
    }

    private void setupViews() {
        previewButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // In stock-take mode a null stock leaves the count text as laid out.
        if (isStockTake) {
            if (stock != null) {
                updateCount(stock.getTotalCompleteCount());
            }
        } else {
            updateCount(pickedProducts.size());
        }
        setButtonsEnabled(false);
        updateProgress(0);
        startProgressAnimation();
    }

    private boolean readIntentData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A stock extra wins when both extras are present. An intent with neither extra returns
        // false, and the saved state is not consulted in that case.
        if (intent != null) {
            if (intent.hasExtra("KEY_STOCK")) {
                isStockTake = true;
                stock = (Stock) intent.getSerializableExtra("KEY_STOCK");
                return stock != null;
            }
            if (intent.hasExtra("KEY_PICKED_PRODUCTS")) {
                isStockTake = false;
                pickedProducts = intent.getParcelableArrayListExtra("KEY_PICKED_PRODUCTS");
                return pickedProducts != null && pickedProducts.size() > 0;
            }
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("KEY_PICKED_PRODUCTS")) {
                isStockTake = false;
                pickedProducts = savedInstanceState.getParcelableArrayList("KEY_PICKED_PRODUCTS");
                return pickedProducts != null && pickedProducts.size() > 0;
            } else {
                isStockTake = true;
                stock = (Stock) savedInstanceState.getSerializable("KEY_STOCK");
                return stock != null;
            }
        }
        return false;
    }

    private void startProgressAnimation() {
        // Animates the value from 0 to 100. Each update is written to the bar and the label
        // through updateProgress.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        updateProgress(animatedValue);
                    }
                });
        valueAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setButtonsEnabled(true);
                        animationFinished = true;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setButtonsEnabled(false);
                    }
                });
        // The animation starts 500 ms after posting and lasts 1000 ms, so the buttons unlock about
        // 1.5 s after setup.
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(AnimationHelper.INTERPOLATOR);
        progressBar.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        valueAnimator.start();
                    }
                },
                500);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Formatted with Locale.US, while the count below uses the device locale.
        progressText.setText(String.format(Locale.US, DimensionUnits.PROGRESS_FORMAT, progress));
    }

    private void updateCount(int count) {
        // The count is passed as both the first and the second format argument. For example, with
        // 3 picked products both arguments are 3.
        countText.setText(String.format(Locale.getDefault(), isStockTake ? stockTakeCountFormat : pickedCountFormat, count, count));
    }

    private void setButtonsEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        previewButton.setEnabled(enabled);
    }
}
