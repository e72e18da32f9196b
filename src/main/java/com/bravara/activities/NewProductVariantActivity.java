/*
 * Screen for editing one product variant that a calling screen passes in as a Parcelable and gets
 * back through setResult. onCreate reads the main, current and initial variants from saved state
 * or intent extras, binds views and sets up the camera toolbar. Unless the activity is already
 * finishing, it then builds a main section with one stock counter and one sub-location input per
 * warehouse, plus collapsible dimensions and pricing sections. Input callbacks write edits into
 * the shared currentVariant, and price or tax edits recompute the read-only retail price. The left
 * toolbar button and back press open an exit, discard or reset dialog, while the right button
 * returns the edited variant.
 */
package com.bravara.activities;

import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.bravara.R;
import com.bravara.data.Warehouse;
import com.bravara.data.product.new_product.Variant;
import com.bravara.data.product.new_product.WarehouseEntry;
import com.bravara.views.CounterView;
import com.bravara.views.DropdownView;
import com.bravara.views.ToolBar;
import com.bravara.views.BravaraInputLayout;
import com.bravara.views.BravaraInputLayout.ValidationType;
import com.bravara.views.WarehouseCounterView;

import hb.AnimationHelper;
import helpers.DatabaseInit;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ka.PopupAdapter;

import na.DimensionUnits;

import nb.BarcodeInputListener;
import nb.CameraToolBar;

public class NewProductVariantActivity extends BaseActivity implements View.OnClickListener, PopupAdapter.OnItemClickListener<String>, BravaraInputLayout.BarcodeClickListener, BravaraInputLayout.ValidationListener, CameraToolBar.CameraListener, Animator.AnimatorListener, BarcodeInputListener
{
    /**
     * Warehouses loaded in readIntentExtras; setupMainSection creates one counter and one location
     * input for each, in list order.
     */
    private List<Warehouse> warehouses;

    //toolbar
    private ToolBar toolBar;
    /**
     * Made visible while an animation reported to this activity's Animator callbacks is running,
     * and hidden again when it ends.
     */
    private View blockView;

    //content
    private ScrollView scrollView;
    private BravaraInputLayout nameInput;
    private BravaraInputLayout skuInput;
    private BravaraInputLayout barcodeInput;
    private BravaraInputLayout priceInput;
    private ViewGroup stockWrapper;

    //details
    private View dimensionsButton;
    private View dimensionsIndicator;
    private View dimensionsWrapper;
    private DropdownView<String> dimensionsDropdown;
    private BravaraInputLayout widthInput;
    private BravaraInputLayout heightInput;
    private BravaraInputLayout depthInput;
    private BravaraInputLayout weightInput;

    //other
    private View otherButton;
    private View otherIndicator;
    private View otherWrapper;
    /**
     * Filled by setupMainSection in the same loop as stockWrapper, so child i here belongs to the
     * same warehouse as child i there, which fillFields relies on.
     */
    private ViewGroup locationWrapper;
    private BravaraInputLayout costPriceInput;
    private BravaraInputLayout taxInput;
    private BravaraInputLayout retailPriceInput;

    /**
     * Built once with Locale.US from the same suffix format that onItemSelected uses, but with a
     * fixed grams title, so the weight suffix does not follow the dimensions unit dropdown.
     */
    private final String weightSuffix = String.format(Locale.US, DimensionUnits.SUFFIX_FORMAT, " ", ResourceHelper.getString(R.string.title_g));
    private final String subLocationHint = ResourceHelper.getString(R.string.format_sub_location);
    /**
     * Read once when the activity object is constructed and applied to the cost, price and retail
     * inputs.
     */
    private final String currencySymbol = DatabaseInit.getUserData().getCurrencySymbol();

    //model
    private Variant mainVariant;
    private Variant currentVariant;
    private Variant initialVariant;
    /**
     * Set and cleared by the scanner shown and hidden callbacks, and carried through saved state
     * by the same key that readIntentExtras reads.
     */
    private boolean scannerShown = false;


    /**
     * Views are looked up by id only; listeners, hints and values are applied later by the setup
     * methods.
     */
    private void bindViews()
    {
        toolBar = findViewById(R.id.toolbar);

        blockView = findViewById(R.id.block);

        scrollView = findViewById(R.id.sv_new_product_variant);

        stockWrapper = findViewById(R.id.wrapper_new_product_variant_stock_qty);

        nameInput = findViewById(R.id.etxt_new_product_variant_name);
        skuInput = findViewById(R.id.etxt_new_product_variant_sku);
        barcodeInput = findViewById(R.id.etxt_new_product_variant_barcode);
        priceInput = findViewById(R.id.etxt_new_product_variant_price);

        dimensionsButton = findViewById(R.id.btn_new_product_variant_dimensions_and_weight);
        dimensionsIndicator = findViewById(R.id.img_new_product_variant_dimensions_and_weight_indicator);
        dimensionsWrapper = findViewById(R.id.wrapper_new_product_variant_dimensions_and_weight);
        dimensionsDropdown = findViewById(R.id.dv_new_product_variant_dimensions_and_weight);
        widthInput = findViewById(R.id.etxt_new_product_variant_width);
        heightInput = findViewById(R.id.etxt_new_product_variant_height);
        depthInput = findViewById(R.id.etxt_new_product_variant_depth);
        weightInput = findViewById(R.id.etxt_new_product_variant_weight);

        otherButton = findViewById(R.id.btn_new_product_variant_other);
        otherIndicator = findViewById(R.id.img_new_product_variant_other_indicator);
        otherWrapper = findViewById(R.id.wrapper_new_product_variant_other);
        locationWrapper = findViewById(R.id.wrapper_new_product_variant_location);
        costPriceInput = findViewById(R.id.etxt_new_product_variant_cost_price);
        taxInput = findViewById(R.id.etxt_new_product_variant_tax);
        retailPriceInput = findViewById(R.id.etxt_new_product_variant_retail_price);
    }

    private void readIntentExtras(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        warehouses = DatabaseInit.getWarehouses();

        // Saved state wins over the extras from the launching intent, so a recreated activity keeps
        // its edits, its initial variant and its scanner flag.
        if (savedInstanceState == null && intent != null && intent.hasExtra("KEY_CURRENT_VARIANT") && intent.hasExtra("KEY_MAIN_VARIANT"))
        {
            mainVariant = intent.getParcelableExtra("KEY_MAIN_VARIANT");
            currentVariant = intent.getParcelableExtra("KEY_CURRENT_VARIANT");
            // The full clone gives a separate snapshot of the launch values, so later edits to
            // currentVariant do not reach the copy that the discard and exit actions restore.
            initialVariant = currentVariant.fullClone();
        }
        else if (savedInstanceState != null)
        {
            mainVariant = savedInstanceState.getParcelable("KEY_MAIN_VARIANT");
            currentVariant = savedInstanceState.getParcelable("KEY_CURRENT_VARIANT");
            initialVariant = savedInstanceState.getParcelable("KEY_INITIAL_VARIANT");
            scannerShown = savedInstanceState.getBoolean("KEY_SCANNER_SHOWN");
        }
        // Both variants are needed by everything after this call. finish() does not stop onCreate,
        // so onCreate returns before the setup steps that read them.
        if (currentVariant == null || mainVariant == null)
        {
            finish();
        }
    }

    public void setupToolBar()
    {
        toolBar.setTitle(R.string.title_variant);

        //left button
        toolBar.setLeftButton(this, R.drawable.ic_cancel, false);
        //middle button
        toolBar.hideMiddleButton(true);
        //right button
        toolBar.setRightButton(this, R.drawable.ic_save, false);
        //camera
        toolBar.resetCameraMode(this, this);
        //icons listener
        toolBar.setIconsListenerAdapter(this);
    }

    private void initCameraToolBar()
    {
        toolBar.initCameraToolBar();
        toolBar.getCameraToolBar().attach(this, null);
    }

    /**
     * Works from the text currently in the price and tax inputs, not from the model, so it
     * reflects what the user sees. When either text does not parse as a double, the exception is
     * printed and the retail field keeps its previous text.
     */
    private void updateRetailPrice()
    {
        try
        {
            double price = Double.parseDouble(priceInput.getCurrentText());
            double taxRate = Double.parseDouble(taxInput.getCurrentText());
            // The tax field holds a percentage, so 20 with a price of 10.00 gives 20 * 0.01 *
            // 10.00 = 2.00 and a retail of 12.00.
            double tax = taxRate * 0.01 * price;
            double retail = price + tax;
            retailPriceInput.setText(DimensionUnits.PRICE_FORMAT.format(retail));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pushes currentVariant back into the visible inputs after the dialog actions rewrite it. Each
     * stock counter is matched to its entry through the warehouse id stored as its tag. The
     * location input at the same child index gets that entry's sub-location, and warehouses
     * without an entry keep their shown values.
     */
    private void fillFields()
    {
        nameInput.setText(currentVariant.getName());
        skuInput.setText(currentVariant.getSku());
        barcodeInput.setText(currentVariant.getBarcode());
        priceInput.setText(DimensionUnits.PRICE_FORMAT.format(currentVariant.getPrice()));
        widthInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getWidth()));
        heightInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getHeight()));
        depthInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getDepth()));
        weightInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getWeight()));

        // When the stored unit is not among the dropdown items, the first item is shown instead;
        // the variant's stored unit is not changed here.
        if (!dimensionsDropdown.selectItem(currentVariant.getDimensionsUnit()))
        {
            final int defaultUnitPos = 0;
            dimensionsDropdown.setCurrentItemAtPosition(defaultUnitPos);
        }

        Map<Long, WarehouseEntry> warehouseEntriesMap = currentVariant.getWarehouseEntriesMap();

        int count = stockWrapper.getChildCount();

        for (int i = 0; i < count; i++)
        {
            WarehouseCounterView counter = (WarehouseCounterView) stockWrapper.getChildAt(i);
            BravaraInputLayout location = (BravaraInputLayout) locationWrapper.getChildAt(i);
            WarehouseEntry entry = warehouseEntriesMap.get(counter.getTag());
            if (entry != null)
            {
                counter.setStockQuantity(entry.getQuantity());
                location.setText(entry.getSubLocation());
            }
        }
    }

    /**
     * Marks the variant as edited before returning it, which the "reset main" action clears again.
     */
    private void saveVariantAndFinish()
    {
        currentVariant.setEdited(true);
        Intent data = new Intent();
        data.putExtra("KEY_CURRENT_VARIANT", currentVariant);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_variant);
        // readIntentExtras may call finish(). Binding and camera toolbar setup still run first, so
        // onResume, onPause and onDestroy, which all use the camera toolbar, find it set up by
        // initCameraToolBar.
        readIntentExtras(savedInstanceState);
        bindViews();
        initCameraToolBar();
        if (isFinishing()) return;
        setupToolBar();
        setupContent();
    }

    /**
     * Configures the four measurement inputs with suffix validation and routes their validation to
     * onValidate. The section is then collapsed at once with no animation, so it starts hidden.
     */
    private void setupDimensionsSection()
    {
        // The dimension unit choices come from a string array resource, and a selection reaches
        // onItemSelected through the listener set below.
        List<String> items = Arrays.asList(ResourceHelper.getStringArray(R.array.dimension));
        PopupAdapter<String> adapter = new PopupAdapter<>(items, PopupAdapter.ItemType.STRING);
        weightInput.setSuffix(weightSuffix);
        widthInput.setValidationType(ValidationType.SUFFIX);
        heightInput.setValidationType(ValidationType.SUFFIX);
        depthInput.setValidationType(ValidationType.SUFFIX);
        weightInput.setValidationType(ValidationType.SUFFIX);
        widthInput.setHint(R.string.title_width);
        heightInput.setHint(R.string.title_height);
        depthInput.setHint(R.string.title_depth);
        weightInput.setHint(R.string.title_weight);
        widthInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getWidth()));
        heightInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getHeight()));
        depthInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getDepth()));
        weightInput.setText(DimensionUnits.DIMENSION_FORMAT.format(currentVariant.getWeight()));
        widthInput.setOnValidationListener(this);
        heightInput.setOnValidationListener(this);
        depthInput.setOnValidationListener(this);
        weightInput.setOnValidationListener(this);
        dimensionsDropdown.setAnchorScrollView(scrollView);
        dimensionsDropdown.setPopupWindowAdapter(adapter);
        dimensionsDropdown.setOnDropdownItemClickListener(this);
        dimensionsDropdown.setTitle(R.string.title_dimensions);

        // Same fallback as in fillFields: an unknown or missing unit selects position 0.
        if (!dimensionsDropdown.selectItem(currentVariant.getDimensionsUnit()))
        {
            final int defaultUnitPos = 0;
            dimensionsDropdown.setCurrentItemAtPosition(defaultUnitPos);
        }

        dimensionsButton.setOnClickListener(this);
        // A duration of 0 takes the posted, non-animated branch of animateSection and leaves the
        // wrapper GONE.
        animateDimensions(false, 0);
    }

    private void setupMainSection()
    {
        nameInput.setValidationType(ValidationType.NONE);
        nameInput.setHint(BravaraInputLayout.TITLE_NAME);
        // The name is display only: it is disabled and greyed, and no validation listener is
        // attached to it, so onValidate never receives it.
        AnimationHelper.setInputEnabled(nameInput, false);
        nameInput.getEditText().setTextColor(ResourceHelper.getColor(R.color.main_gray));
        nameInput.setBottomLineEnabled(false);
        skuInput.setValidationType(ValidationType.SKU);
        barcodeInput.setValidationType(ValidationType.BARCODE);
        barcodeInput.setOnBarcodeClickListener(this);
        priceInput.setValidationType(ValidationType.PRICE_NO_ERROR);
        priceInput.setHint(R.string.title_retail_price_excluding_tax);
        priceInput.setPriceCurrency(currencySymbol);
        int warehousesCount = warehouses.size();

        // With no warehouses both per-warehouse wrappers are hidden, and fillFields then finds no
        // children to update.
        if (warehousesCount > 0)
        {
            stockWrapper.setVisibility(View.VISIBLE);
            // Existing children are removed before rebuilding so each warehouse appears exactly
            // once in each wrapper.
            stockWrapper.removeAllViews();
            locationWrapper.setVisibility(View.VISIBLE);
            locationWrapper.removeAllViews();
            Map<Long, WarehouseEntry> warehouseEntriesMap = currentVariant.getWarehouseEntriesMap();

            for (int i = 0; i < warehousesCount; i++)
            {
                final Warehouse warehouse = warehouses.get(i);
                final String warehouseName = warehouse.getName();
                final Long warehouseId = warehouse.getId();
                // The entry is looked up by warehouse id, and both listeners below write straight
                // into this entry object rather than going through onValidate.
                final WarehouseEntry entry = warehouseEntriesMap.get(warehouseId);

                WarehouseCounterView counter = new WarehouseCounterView(this);
                counter.setWarehouseName(warehouseName);
                // The warehouse id tag is what fillFields uses to find the matching entry again.
                counter.setTag(warehouseId);
                counter.setStockQuantity(entry.getQuantity());
                counter.setOnCounterChangeListener(new CounterView.CounterChangeListener()
                {
                    @Override
                    public void onValueChanged(int initialValue, boolean equalsToInitial)
                    {

                    }

                    @Override
                    public void onValueTyped(int value)
                    {
                        // Only typed values are written back; onValueChanged above leaves the
                        // entry untouched.
                        entry.setQuantity(value);
                    }
                });
                stockWrapper.addView(counter);

                BravaraInputLayout locationInput = new BravaraInputLayout(this);
                locationInput.setValidationType(ValidationType.NONE);
                // The sub-location hint format takes the warehouse name as its argument, formatted
                // with Locale.US.
                locationInput.setHint(String.format(Locale.US, subLocationHint, warehouseName));
                locationInput.setTag(warehouseId);
                locationInput.setText(entry.getSubLocation());
                locationInput.setOnValidationListener(new BravaraInputLayout.ValidationListener()
                {
                    @Override
                    public void onValidate(int inputId, String value, boolean isValid)
                    {
                        entry.setSubLocation(value);
                    }
                });
                locationWrapper.addView(locationInput);
            }
        }
        else
        {
            stockWrapper.setVisibility(View.GONE);
            locationWrapper.setVisibility(View.GONE);
        }

        nameInput.setText(currentVariant.getName());
        skuInput.setText(currentVariant.getSku());
        barcodeInput.setText(currentVariant.getBarcode());
        priceInput.setText(DimensionUnits.PRICE_FORMAT.format(currentVariant.getPrice()));
        skuInput.setOnValidationListener(this);
        barcodeInput.setOnValidationListener(this);
        priceInput.setOnValidationListener(this);
    }

    /**
     * The retail price with tax is shown read-only and computed by updateRetailPrice from the
     * price and tax fields right after their values are set. Like dimensions, the section starts
     * collapsed without animation.
     */
    private void setupPricingSection()
    {
        costPriceInput.setValidationType(ValidationType.PRICE_NO_ERROR);
        costPriceInput.setHint(R.string.title_cost_price);
        costPriceInput.setPriceCurrency(currencySymbol);
        costPriceInput.setText(DimensionUnits.PRICE_FORMAT.format(currentVariant.getCostPrice()));
        taxInput.setValidationType(ValidationType.PERCENT);
        taxInput.setHint(R.string.title_tax_rate);
        taxInput.setText(DimensionUnits.PRICE_FORMAT.format(currentVariant.getTax()));
        retailPriceInput.setValidationType(ValidationType.PRICE_NO_ERROR);
        retailPriceInput.setHint(R.string.title_retail_price_with_tax);
        retailPriceInput.setPriceCurrency(currencySymbol);
        AnimationHelper.setInputEnabled(retailPriceInput, false);
        retailPriceInput.getEditText().setTextColor(ResourceHelper.getColor(R.color.main_gray));
        updateRetailPrice();

        costPriceInput.setOnValidationListener(this);
        taxInput.setOnValidationListener(this);
        // retailPriceInput gets the shared listener, but onValidate has no case for its id, so its
        // validation changes nothing in the model.
        retailPriceInput.setOnValidationListener(this);

        otherButton.setOnClickListener(this);
        animateOther(false, 0);
    }

    /**
     * The three sections are built in order, focus is cleared, and scrolling to the top is posted
     * so it runs after the new views have been laid out.
     */
    private void setupContent()
    {
        setupMainSection();
        setupDimensionsSection();
        setupPricingSection();

        View currentFocus = getCurrentFocus();
        if (currentFocus != null)
        {
            currentFocus.clearFocus();
        }

        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * A null argument toggles the section and TRUE or FALSE forces it; 400 ms is the click
     * animation length.
     */
    private void toggleDimensions(Boolean showDimensions)
    {
        animateDimensions(showDimensions, 400);
    }

    private void animateDimensions(final Boolean forceExpand, final long duration)
    {
        animateSection(forceExpand, dimensionsWrapper, dimensionsButton, dimensionsIndicator, duration);
    }

    /**
     * A null forceExpand toggles the section based on whether it is currently GONE. TRUE or FALSE
     * forces expanded or collapsed. The wrapper is measured unconstrained to find the expanded
     * height that the animation targets.
     */
    private void animateSection(final Boolean forceExpand, final View wrapper, final View button, final View indicator, final long duration)
    {
        boolean gone = wrapper.getVisibility() == View.GONE;
        final boolean expand = (forceExpand != null) ? forceExpand : gone;
        // Both specs are UNSPECIFIED, so the wrapper reports its natural content height. For
        // example, 300 px gives an animation of 0 to 300 when expanding or 300 to 0 when
        // collapsing.
        wrapper.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float measuredHeight = wrapper.getMeasuredHeight();
        final int collapsedValue = 0;
        final int expandedValue = (int) measuredHeight;
        final int startVal = expand ? collapsedValue : expandedValue;
        final int endVal = expand ? expandedValue : collapsedValue;
        final ViewGroup.LayoutParams params = wrapper.getLayoutParams();

        // The instant path is posted to run after layout, and rotates the indicator with the same
        // zero duration. Expanding restores WRAP_CONTENT, while collapsing sets height 0 and then
        // GONE.
        if (duration <= 0)
        {
            wrapper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AnimationHelper.rotate(indicator, expand ? 180 : 0, duration, null, false);
                    if (expand)
                    {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    else
                    {
                        params.height = endVal;
                    }
                    wrapper.requestLayout();
                    if (!expand)
                    {
                        wrapper.setVisibility(View.GONE);
                    }
                }
            });
        }
        else
        {
            final ValueAnimator animator = ValueAnimator.ofInt(startVal, endVal);
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    params.height = (Integer) valueAnimator.getAnimatedValue();
                    wrapper.requestLayout();
                }
            });

            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    // The wrapper is made visible at start so an expanding section is shown while
                    // it grows from 0.
                    wrapper.setVisibility(View.VISIBLE);
                    // Button and wrapper are disabled for the length of the animation so a second
                    // click cannot start a competing animation.
                    AnimationHelper.setViewsEnabled(false, button, wrapper);
                    // The indicator turns to 180 degrees for an expanded section and back to 0 for
                    // a collapsed one, over the same duration.
                    AnimationHelper.rotate(indicator, expand ? 180 : 0, duration, null, false);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    AnimationHelper.setViewsEnabled(true, button, wrapper);
                    if (!expand){
                        wrapper.setVisibility(View.GONE);
                    }
                    // After expanding, the height goes back to WRAP_CONTENT so later content
                    // changes are not clipped to the measured pixel height.
                    if (expand){
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        wrapper.requestLayout();
                    }
                }
            });
            animator.setDuration(duration);
            animator.setInterpolator(AnimationHelper.INTERPOLATOR);

            // The animation start is posted to the wrapper's message queue, so it begins on a
            // later UI pass.
            wrapper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    animator.start();
                }
            });
        }
    }

    private void toggleOther(Boolean showOther)
    {
        animateOther(showOther, 400);
    }

    private void animateOther(final Boolean forceExpand, final long duration)
    {
        animateSection(forceExpand, otherWrapper, otherButton, otherIndicator, duration);
    }

    /**
     * Both flags are written into saved state by onSaveInstanceState.
     */
    private boolean productWasChanged = false;
    private boolean productIsChanged = false;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_toolbar_left:
                // The three listeners are passed in the same order as the exit, discard and
                // reset-main titles. Exit restores initialVariant and still returns RESULT_OK with
                // it. Discard restores initialVariant and refreshes the fields, and reset copies
                // mainVariant, clears the edited flag and refreshes the fields.
                getDialogManager().showDialog(R.string.title_choose_action, R.string.title_variant_save_explanation,
                        R.string.title_exit, R.string.title_discard_changes, R.string.title_reset_main, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                currentVariant.rewriteToVariant(initialVariant);
                                Intent data = new Intent();
                                data.putExtra("KEY_CURRENT_VARIANT", currentVariant);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                currentVariant.rewriteToVariant(initialVariant);
                                fillFields();
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                currentVariant.rewriteToVariant(mainVariant);
                                currentVariant.setEdited(false);
                                fillFields();
                            }
                        }, true
                );
                break;

            case R.id.btn_toolbar_right:
                // Saves without a dialog and returns whatever onValidate and the warehouse
                // listeners have written into currentVariant.
                saveVariantAndFinish();
                break;

            case R.id.btn_new_product_variant_dimensions_and_weight:
                toggleDimensions(null);
                break;

            case R.id.btn_new_product_variant_other:
                toggleOther(null);
                break;
        }
    }

    /**
     * Uses the same keys that readIntentExtras reads back when savedInstanceState is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_MAIN_VARIANT", mainVariant);
        outState.putParcelable("KEY_CURRENT_VARIANT", currentVariant);
        outState.putParcelable("KEY_INITIAL_VARIANT", initialVariant);
        outState.putBoolean("KEY_SCANNER_SHOWN", scannerShown);
        outState.putBoolean("KEY_PRODUCT_IS_CHANGED", productIsChanged);
        outState.putBoolean("KEY_PRODUCT_WAS_CHANGED", productWasChanged);
    }

    @Override
    public void onItemSelected(int position, String item, PopupAdapter.ItemType identifier)
    {
        // The chosen unit is stored on the variant and shown as a suffix on width, height and
        // depth; weight keeps its fixed grams suffix.
        final String unit = String.format(Locale.US, DimensionUnits.SUFFIX_FORMAT, " ", item);
        currentVariant.setDimensionsUnit(item);
        widthInput.setSuffix(unit);
        heightInput.setSuffix(unit);
        depthInput.setSuffix(unit);
    }

    @Override
    public void onBarcodeScanned(String code)
    {
        // Only the input text is set here; the model's barcode is written in onValidate under the
        // barcode input's id.
        barcodeInput.setText(code);
    }

    @Override
    public void onScanStopped()
    {
    }

    @Override
    public void onScanStarted()
    {
    }

    @Override
    public void onScannerShown()
    {
        scannerShown = true;
    }

    @Override
    public void onScannerHidden()
    {
        scannerShown = false;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        // Returns early when the activity is destroyed, so blockView is not touched then.
        if (isActivityDestroyed())
        {
            return;
        }
        blockView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {

    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same path as the left toolbar button, so it always opens the
        // choose-action dialog.
        toolBar.getBtnLeft().performClick();
    }

    /**
     * Dispatches by input id. Text fields are copied as is, and numeric fields are parsed with
     * Double.parseDouble before being stored. Price and tax also recompute the retail price; for
     * example, tax 20 with price 10.00 shows 12.00.
     */
    @Override
    public void onValidate(int inputId, String value, boolean isValid)
    {
        switch (inputId){
            case R.id.etxt_new_product_variant_barcode:
                currentVariant.setBarcode(value);
                break;

            case R.id.etxt_new_product_variant_cost_price:
                final double costPrice = Double.parseDouble(value);
                currentVariant.setCostPrice(costPrice);
                break;

            case R.id.etxt_new_product_variant_depth:
                final double depth = Double.parseDouble(value);
                currentVariant.setDepth(depth);
                break;

            case R.id.etxt_new_product_variant_height:
                final double height = Double.parseDouble(value);
                currentVariant.setHeight(height);
                break;

            case R.id.etxt_new_product_variant_price:
                final double price = Double.parseDouble(value);
                currentVariant.setPrice(price);
                updateRetailPrice();
                break;

            case R.id.etxt_new_product_variant_sku:
                currentVariant.setSku(value);
                break;

            case R.id.etxt_new_product_variant_tax:
                final double tax = Double.parseDouble(value);
                currentVariant.setTax(tax);
                updateRetailPrice();
                break;

            case R.id.etxt_new_product_variant_weight:
                final double weight = Double.parseDouble(value);
                currentVariant.setWeight(weight);
                break;

            case R.id.etxt_new_product_variant_width:
                final double width = Double.parseDouble(value);
                currentVariant.setWidth(width);
                break;
        }
    }

    @Override
    public void onBarcodeClick()
    {
        // The barcode input is passed as the clicked view to the camera toolbar's own click
        // handling.
        toolBar.getCameraToolBar().onClick(barcodeInput);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Mirrors onAnimationStart: hides the blocking view unless the activity is already
        // destroyed.
        if (isActivityDestroyed())
        {
            return;
        }
        blockView.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each lifecycle step is forwarded to the camera toolbar after the superclass call: resume
        // here, pause in onPause and release in onDestroy.
        toolBar.getCameraToolBar().resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        toolBar.getCameraToolBar().pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        toolBar.getCameraToolBar().release();
    }
}
