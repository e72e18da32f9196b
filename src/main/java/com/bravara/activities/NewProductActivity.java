/*
 * Runs the screen for entering a new product: general fields, dimensions, pricing, per-warehouse
 * stock and sub-location, photos and options that generate variants. The product and its main
 * variant are one shared model. Each field edit is written to the main variant and copied to every
 * variant not marked edited. Option changes rebuild the variant list from size, color and custom
 * option values. Saving creates the product on the server, uploads the photos one after another,
 * then sends one stock request per server variant and warehouse, and finishes with RESULT_OK when
 * the last one succeeds.
 */
package com.bravara.activities;

import static com.bravara.views.BravaraInputLayout.ValidationType.BARCODE;
import static com.bravara.views.BravaraInputLayout.ValidationType.NONE;
import static com.bravara.views.BravaraInputLayout.ValidationType.PERCENT;
import static com.bravara.views.BravaraInputLayout.ValidationType.PRICE_NO_ERROR;
import static com.bravara.views.BravaraInputLayout.ValidationType.SKU;
import static com.bravara.views.BravaraInputLayout.ValidationType.SUFFIX;

import aa.ImageEncoder;
import aa.ResourceHelper;
import aa.ScrollTouchHelper;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.Warehouse;
import com.bravara.data.product.ProductDetails;
import com.bravara.data.product.ProductDetailsVariant;
import com.bravara.data.product.new_product.NewProduct;
import com.bravara.data.product.new_product.Option;
import com.bravara.data.product.new_product.Variant;
import com.bravara.data.product.new_product.WarehouseEntry;
import com.bravara.utils.CustomLinearLayoutManager;
import com.bravara.utils.ScrollableLinearLayoutManager;
import com.bravara.views.CounterView;
import com.bravara.views.DropdownView;
import com.bravara.views.ErrorDialog;
import com.bravara.views.OptionView;
import com.bravara.views.ToolBar;
import com.bravara.views.BravaraInputLayout;
import com.bravara.views.BravaraInputLayout.BarcodeClickListener;
import com.bravara.views.BravaraInputLayout.ValidationListener;
import com.bravara.views.WarehouseCounterView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import hb.AnimationHelper;
import helpers.DatabaseInit;
import hb.FeatureFlags;
import hb.Logger;
import hb.Navigator;
import hb.PhotoUtils;
import hb.ScannerHelper;
import hb.SoundPlayer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ka.PopupAdapter;
import ka.OptionsAdapter;
import ka.VariantsAdapter;

import na.DimensionUnits;

import nb.BarcodeInputListener;
import nb.CameraToolBar;

import api.PickingApi;

public class NewProductActivity extends BaseActivity implements OnClickListener,
        PopupAdapter.OnItemClickListener<String>, VariantsAdapter.Listener,
        OptionView.OptionChangeListener, BarcodeClickListener,
        OptionView.OptionClickListener, ValidationListener, CameraToolBar.CameraListener,
        AnimatorListener, BarcodeInputListener {

    private final String logTag = "NewProductActivity";
    /**
     * Built-in size and color labels, trimmed, which applyOptionChange refuses as names for a
     * custom option. They are read when the activity object is constructed, before onCreate runs.
     */
    private final String[] sizeAndColorNames = new String[] {
            ResourceHelper.getString(R.string.title_select_sizes_xsmall).trim(),
            ResourceHelper.getString(R.string.title_select_sizes_small).trim(),
            ResourceHelper.getString(R.string.title_select_sizes_medium).trim(),
            ResourceHelper.getString(R.string.title_select_sizes_large).trim(),
            ResourceHelper.getString(R.string.title_select_sizes_xlarge).trim(),
            ResourceHelper.getString(R.string.title_select_colors_black).trim(),
            ResourceHelper.getString(R.string.title_select_colors_grey).trim(),
            ResourceHelper.getString(R.string.title_select_colors_white).trim(),
            ResourceHelper.getString(R.string.title_select_colors_red).trim(),
            ResourceHelper.getString(R.string.title_select_colors_yellow).trim(),
            ResourceHelper.getString(R.string.title_select_colors_blue).trim(),
            ResourceHelper.getString(R.string.title_select_colors_green).trim(),
            ResourceHelper.getString(R.string.title_select_colors_orange).trim(),
            ResourceHelper.getString(R.string.title_select_colors_brown).trim(),
            ResourceHelper.getString(R.string.title_select_colors_pink).trim(),
            ResourceHelper.getString(R.string.title_select_colors_purple).trim()
    };
    /**
     * Used only as probes for indexOf in applyOptionChange to find the listed size and color
     * options; setupViews gives them their types before any lookup runs.
     */
    private final Option sizeOption = new Option(),
                         colorOption = new Option();
    /**
     * Suffix for the weight input only; the width, height and depth suffixes come from the unit
     * picked in the dimensions dropdown, in onItemSelected.
     */
    private final String unitSuffix = String.format(Locale.US, DimensionUnits.SUFFIX_FORMAT, " ",
                                 ResourceHelper.getString(R.string.title_g)),
                         subLocationHint = ResourceHelper.getString(R.string.format_sub_location);
    /**
     * Read once, when the activity is constructed, and shown on all three price inputs.
     */
    private final String currencySymbol = DatabaseInit.getUserData().getCurrencySymbol();
    private ViewGroup photosWrapper,
                      stockWrapper,
                      locationWrapper;
    private RecyclerView optionsRecyclerView,
                         variantsRecyclerView;
    private BravaraInputLayout nameInput,
                             skuInput,
                             priceInput,
                             depthInput,
                             weightInput,
                             widthInput,
                             heightInput,
                             costPriceInput,
                             barcodeInput,
                             taxInput,
                             retailPriceInput;
    private View dimensionsButton,
                 dimensionsIndicator,
                 dimensionsWrapper,
                 otherIndicator,
                 otherWrapper,
                 addOptionsButton,
                 addOptionsIndicator,
                 addOptionsWrapper,
                 addAnotherOptionButton,
                 variantsWrapper,
                 otherButton;
    /**
     * Same object as product.getMainVariant(); holds the values typed into the form and is cloned
     * for each newly generated variant.
     */
    private Variant mainVariant;
    private NewProduct product;
    private DropdownView<String> unitDropdown;
    private ScannerHelper scannerHelper;
    private ScrollTouchHelper scrollTouchHelper;
    /**
     * Holds two counts in turn: first the photos still to upload, then a fresh counter of stock
     * requests still pending.
     */
    private AtomicInteger pendingUploadCount;
    /**
     * hadRequestError is cleared at the start of each save and set by any failed request.
     * productWasChanged is the changed state the toolbar shows now; productIsChanged is the latest
     * state read from the product.
     */
    private boolean hadRequestError,
                    productWasChanged = false,
                    productIsChanged = false,
                    scannerShown = false;
    /**
     * Server copy of the product once creation succeeded. While it is non-null, a repeated save
     * skips creation and resumes with the uploads.
     */
    private ProductDetails createdProduct;
    /**
     * Once true, startUploads goes straight to the stock step, so photos that were already sent
     * are not uploaded again on a retry.
     */
    private Boolean imagesSent = false;
    private View rootView,
                 blockView;
    private ToolBar toolBar;
    private List<Warehouse> warehouses;
    private ScrollView scrollView;
    private OptionsAdapter optionsAdapter;
    private VariantsAdapter variantsAdapter;
    /**
     * Left toolbar button while there are unsaved changes. Its dialog either finishes without
     * saving or calls saveProduct.
     */
    private final OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Exit action finishes the activity and drops the edits; the Save action runs the
            // normal save path.
            getDialogManager().showDialog(R.string.title_you_have_unsaved_changes, null, R.string.title_exit, null,
                    R.string.title_save, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    },
                    null, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveProduct();
                        }
                    }, true);
        }
    };
    /**
     * Right toolbar button shown while the product differs from its initial state.
     */
    private final OnClickListener saveListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            saveProduct();
        }
    };

    /**
     * Derives the read-only retail price from the price and the tax rate. Example: price 10 and
     * tax 20 give 10 * (20 * 0.01 + 1) = 12. If either field does not parse as a number, the
     * exception is caught and the retail field keeps its old text.
     */
    private void recalculatePriceWithTax() {
        try {
            double priceValue = Double.parseDouble(priceInput.getCurrentText()),
                   taxValue = Double.parseDouble(taxInput.getCurrentText()),
                   priceWithTax = priceValue * (taxValue * 0.01 + 1);
            retailPriceInput.setText(DimensionUnits.PRICE_FORMAT.format(priceWithTax));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates a renamed option, carries the rename into the variant names, then rebuilds the
     * whole variant list from the current options. Passing null skips the validation and rename
     * steps and only rebuilds the list, as after the option editor returns.
     */
    private void applyOptionChange(Option changedOption) {
        // Calculating variants
        List<Variant> variants = product.getVariants();
        List<Option> options = product.getOptions();

        // 1. Current option changes
        if (changedOption != null) {
            // An option's name is its first value. savedValue is the last name that was accepted,
            // used both to restore a refused name and to find variant names to rename.
            String currentValue = changedOption.getValues().get(0),
                   savedValue = changedOption.getSavedValue();
            boolean valueIsEmpty = TextUtils.isEmpty(currentValue),
                    valueExists = false,
                    valueIsReserved = false;
            // The changed option is compared only with the other options; equality here is
            // Option.equals.
            for (Option option : options) {
                // Checking value duplicates with other parent options
                if (!option.equals(changedOption)) {
                    // Checking other options, exactly options with user's currentValue and fixedType
                    boolean optionIsFixedType = option.isFixedType();
                    // For a fixed-type option, the typed name clashes if it equals any of that
                    // option's values. An empty name never clashes this way.
                    if (!valueIsEmpty && optionIsFixedType) {
                        for (String optionValue : option.getValues()) {
                            if (optionValue.equals(currentValue)) {
                                valueExists = true;
                                break;
                            }
                        }
                    }
                    // Checking other options, fixedType or custom with currentValue and savedValue
                    if (valueExists || (!optionIsFixedType && option.getSavedValue().equals(currentValue))) {
                        // Value is a duplicate. Restoring the old name to savedValue.
                        valueIsReserved = !valueIsEmpty;
                        // A non-empty name that clashes is replaced by the previous accepted name.
                        if (valueIsReserved) {
                            changedOption.getValues().set(0, savedValue);
                        }
                        Toast.makeText(this, valueIsEmpty
                                ? "Empty option is already defined. This will be cleared out."
                                : "Option with value " + currentValue + " is already defined. Previous name was restored.",
                                Toast.LENGTH_SHORT).show();
                        // Stops at the first clash, so at most one toast comes from this loop.
                        break;
                    }
                }
            }
            // Checking value duplicates with known parent names
            if (!valueExists) {
                // Only reached when no fixed-type option value matched. A name equal to a built-in
                // size or color label is refused in the same way, and the previous name is put
                // back.
                for (String sizeAndColorName : sizeAndColorNames) {
                    if (currentValue.equals(sizeAndColorName)) {
                        valueIsReserved = !valueIsEmpty;
                        if (valueIsReserved) {
                            // Value is a duplicate. Restoring the old name to savedValue.
                            changedOption.getValues().set(0, savedValue);
                            Toast.makeText(this, "Option with value " + currentValue +
                                    " is reserved. Previous name was restored.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
            // savedValue moves forward only for accepted names, so a refused name never becomes
            // the base for a later restore or rename.
            if (!valueIsReserved) {
                changedOption.setSavedValue(currentValue);
            }
            // 2. Replacing variant names which were equal to old (known) name, unless the new name
            // was refused
            if (!valueIsReserved && !valueIsEmpty && !TextUtils.isEmpty(savedValue) && !currentValue.equals(savedValue)) {
                for (Variant variant : variants) {
                    if (variant.getName().endsWith(savedValue)) {
                        variant.setName(variant.getName()
                                .replaceAll(Pattern.quote(savedValue) + "\\z", Matcher.quoteReplacement(currentValue)));
                    }
                }
            }
            // Redraws the option rows so a restored name shows at once.
            optionsAdapter.refresh();
        }
        // 3. Processing size and color options
        int sizeOptionIndex = options.indexOf(sizeOption),
            colorOptionIndex = options.indexOf(colorOption);
        // A listed size option takes part only when hasRealData reports real values.
        Option listedSizeOption = null;
        boolean sizeDefined = false;
        if (sizeOptionIndex > -1) {
            listedSizeOption = options.get(sizeOptionIndex);
            sizeDefined = listedSizeOption.hasRealData();
        }

        // newVariantNames is the ordered, duplicate-free list of names the variant list will
        // match. sizeAndColorNamesList holds the parent names that custom values are appended to.
        List<String> newVariantNames = new ArrayList<>(),
                     sizeAndColorNamesList = new ArrayList<>();
        String newValue, oldValue;
        List<String> sizeValues, colorValues, optionValues;
        int sizeAndColorCount, variantNameCount;

        // Colors form the outer loop and sizes the inner loop. Example: sizes S, M and colors Red,
        // Blue give "S Red", "M Red", "S Blue", "M Blue". Empty values are skipped. Without a
        // defined size, each color name is a parent on its own.
        if (colorOptionIndex > -1) {
            // processing sub options of Colors
            colorValues = options.get(colorOptionIndex).getValues();
            for (String colorValue : colorValues) {
                if (!TextUtils.isEmpty(colorValue)) {
                    // Adding size options
                    if (sizeDefined) {
                        sizeValues = listedSizeOption.getValues();
                        for (String sizeValue : sizeValues) {
                            if (!TextUtils.isEmpty(sizeValue)) {
                                sizeAndColorNamesList.add(new StringBuilder(sizeValue)
                                        .append(" ").append(colorValue).toString());
                            }
                        }
                    } else {
                        sizeAndColorNamesList.add(colorValue);
                    }
                }
            }
        }

        // Adding parent size with no color options
        if (sizeAndColorNamesList.isEmpty() && sizeDefined) {
            sizeValues = listedSizeOption.getValues();
            for (String sizeValue : sizeValues) {
                if (!TextUtils.isEmpty(sizeValue)) {
                    sizeAndColorNamesList.add(sizeValue);
                }
            }
        }

        // Parent names come first in the final list, ahead of any custom combinations.
        newVariantNames.addAll(sizeAndColorNamesList);

        // Each custom option is combined only with the size and color parents, never with another
        // custom option. Two custom options therefore add two separate sets of names, not a cross
        // product. Fixed-type options were already handled above.
        for (Option option : options) {
            if (option.isFixedType()) { continue; }
            optionValues = option.getValues();
            sizeAndColorCount = sizeAndColorNamesList.size();
            for (String value : optionValues) {
                if (!TextUtils.isEmpty(value)) {
                    if (sizeAndColorCount > 0) {
                        for (String parentValue : sizeAndColorNamesList) {
                            newValue = String.format(Locale.US, DimensionUnits.VARIANT_NAME_FORMAT, parentValue, value);
                            variantNameCount = newVariantNames.size();
                            boolean containsValue = false;
                            // Linear duplicate check, so a combination repeated across custom
                            // options is listed once.
                            for (int i = 0; i < variantNameCount; i++) {
                                oldValue = newVariantNames.get(i);
                                if (oldValue.equals(newValue)) {
                                    containsValue = true;
                                    break;
                                }
                            }
                            if (!containsValue) {
                                newVariantNames.add(newValue);
                            }
                        }
                    } else {
                        // Without any size or color parent, each custom value is a variant name on
                        // its own.
                        if (!newVariantNames.contains(value)) {
                            newVariantNames.add(value);
                        }
                    }
                }
            }
        }

        // Preserving items with edited name
        List<Variant> variantsToReplace = new ArrayList<>();
        // One probe variant is reused for every lookup. The match depends on Variant.equals with
        // only the name set.
        Variant variant = new Variant();
        Variant newVariant;
        int i;
        for (String newVariantName : newVariantNames) {
            // Finding an old variant with the same name (leaving unique ones)
            variant.setName(newVariantName);
            i = variants.indexOf(variant);
            // A new name gets a clone of the main variant, so it starts with the current form
            // values.
            if (i < 0) {
                newVariant = mainVariant.clone();
                newVariant.setName(newVariantName);
            } else {
                newVariant = variants.get(i);
                // An existing variant keeps its data; a variant marked edited also keeps its own
                // name.
                if (!newVariant.isEdited()) {
                    newVariant.setName(newVariantName);
                }
            }
            variantsToReplace.add(newVariant);
        }

        // Variants whose names were not generated this time are dropped. Clearing and refilling
        // keeps the same list object that variantsAdapter reads from.
        variants.clear();
        variants.addAll(variantsToReplace);

        variantsAdapter.notifyDataSetChanged();
        // The variants section is hidden while no variant exists.
        variantsWrapper.setVisibility(product.getVariants().size() == 0
            ? View.GONE : View.VISIBLE);

        updateChangedState();
    }

    /**
     * Toolbar for an unchanged product: back button only.
     */
    private void setupBackToolbar() {
        toolBar.setBackButton(true);
        toolBar.hideMiddleButton(true);
        toolBar.hideRightButton(true);
    }

    /**
     * Starts or resumes the save chain: createProduct, then startUploads, then uploadNextImage for
     * each photo, then sendVariantStocks, which issues sendWarehouseStock requests until the last
     * one finishes the activity.
     */
    private void saveProduct() {
        // A blank name stops the save; the dialog's action opens the keyboard on the name field.
        if (TextUtils.isEmpty(mainVariant.getName())) {
            getDialogManager().showDialog(R.string.title_error_name_blank, null,
                    R.string.title_enter_name, null, R.string.title_got_it,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BravaraApp.showKeyboard(nameInput.getEditText());
                        }
                    }, null, null, true);
            return;
        }
        // Cleared so that only failures from this attempt affect how progress is dismissed.
        hadRequestError = false;
        if (BravaraApp.hasSession() || isActivityDestroyed()) {
            showLoadingDialog();
            // On a retry after a successful create, createdProduct is already set, so the uploads
            // resume without creating the product again.
            if (createdProduct == null) {
                createProduct();
            } else {
                startUploads();
            }
        } else {
            // No session: the connection error is shown and any loading dialog is closed.
            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
            dismissProgress();
        }
    }

    /**
     * The options adapter works on the product's own options list, so its additions and edits
     * change the model directly.
     */
    private void setupOptionsSection() {
        optionsRecyclerView.setHasFixedSize(false);
        optionsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        optionsRecyclerView.setLayoutManager(linearLayoutManager);
        optionsAdapter = new OptionsAdapter(product.getOptions());
        optionsAdapter.setOptionChangeListener(this);
        optionsAdapter.setOptionClickListener(this);
        optionsAdapter.setAnchorScrollView(scrollView);
        optionsRecyclerView.setAdapter(optionsAdapter);

        addOptionsButton.setOnClickListener(this);
        addAnotherOptionButton.setOnClickListener(this);

        // Starts collapsed, with no animation.
        setOptionsExpanded(false, 0);
    }

    /**
     * Fills the dimension inputs from the main variant and wires the unit dropdown. The section
     * starts collapsed.
     */
    private void setupDimensionsSection() {
        // 1. Dimension dropdown and inputs
        List<String> units = Arrays.asList(ResourceHelper.getStringArray(R.array.dimension));
        PopupAdapter<String> unitAdapter = new PopupAdapter<>(units, PopupAdapter.ItemType.STRING);

        // The weight suffix is fixed here; the dropdown never changes it.
        weightInput.setSuffix(unitSuffix);

        widthInput.setValidationType(SUFFIX);
        heightInput.setValidationType(SUFFIX);
        depthInput.setValidationType(SUFFIX);
        weightInput.setValidationType(SUFFIX);

        widthInput.setHint(R.string.title_width);
        heightInput.setHint(R.string.title_height);
        depthInput.setHint(R.string.title_depth);
        weightInput.setHint(R.string.title_weight);

        // The same number format is used for all four dimension values taken from the main
        // variant.
        NumberFormat nf = DimensionUnits.DIMENSION_FORMAT;
        widthInput.setText(nf.format(mainVariant.getWidth()));
        heightInput.setText(nf.format(mainVariant.getHeight()));
        depthInput.setText(nf.format(mainVariant.getDepth()));
        weightInput.setText(nf.format(mainVariant.getWeight()));

        widthInput.setOnValidationListener(this);
        heightInput.setOnValidationListener(this);
        depthInput.setOnValidationListener(this);
        weightInput.setOnValidationListener(this);

        unitDropdown.setAnchorScrollView(scrollView);
        unitDropdown.setPopupWindowAdapter(unitAdapter);
        unitDropdown.setOnDropdownItemClickListener(this);
        unitDropdown.setTitle(R.string.title_dimensions);
        // If the stored unit is not in the list, the first unit is shown instead.
        if (!unitDropdown.selectItem(mainVariant.getDimensionsUnit())) {
            unitDropdown.setCurrentItemAtPosition(0);
        }

        // 2. Setting on click listener for the section
        dimensionsButton.setOnClickListener(this);
        setDimensionsExpanded(false, 0);
    }

    /**
     * Sets validation types and hints for name, SKU, barcode and price, and builds one stock
     * counter and one sub-location input per warehouse.
     */
    private void setupGeneralSection() {
        nameInput.setValidationType(NONE);
        nameInput.setHint(BravaraInputLayout.TITLE_NAME);

        skuInput.setValidationType(SKU);
        barcodeInput.setValidationType(BARCODE);
        barcodeInput.setOnBarcodeClickListener(this);
        priceInput.setValidationType(PRICE_NO_ERROR);
        priceInput.setHint(R.string.title_retail_price_excluding_tax);
        priceInput.setPriceCurrency(currencySymbol);

        // Each warehouse adds a counter view and a sub-location input, both tagged with the
        // warehouse id. Both wrappers are emptied first, so a repeated call does not duplicate
        // rows.
        int warehousesCount = warehouses.size();
        if (warehousesCount > 0) {
            stockWrapper.setVisibility(View.VISIBLE);
            stockWrapper.removeAllViews();
            locationWrapper.setVisibility(View.VISIBLE);
            locationWrapper.removeAllViews();
            // Relies on the main variant's map holding an entry for every warehouse id;
            // createWarehouseEntries builds such a map for a new product.
            final Map<Long, WarehouseEntry> warehouseEntriesMap = mainVariant.getWarehouseEntriesMap();
            String warehouseName;
            BravaraInputLayout subLocationInputLayout;
            // The manual stock adjustment permission from the stored user data is passed to every
            // counter.
            Boolean hasUpdatePermission = DatabaseInit.getUserData().getPermissions().getManualStockAdjustments();
            for (int i = 0; i < warehousesCount; i++) {
                final Warehouse warehouse = warehouses.get(i);
                warehouseName = warehouse.getName();
                final Long id = warehouse.getId();

                // 1. Creating warehouse stock quantity entry
                final WarehouseEntry entry = warehouseEntriesMap.get(id);
                final WarehouseCounterView counterView = new WarehouseCounterView(this);
                counterView.setWarehouseName(warehouseName);
                counterView.setTag(id);
                counterView.setStockQuantity(entry.getQuantity());
                counterView.setHasUpdatePermissions(hasUpdatePermission);
                // A typed quantity updates only the main variant's entry for this warehouse; it is
                // not copied to other variants.
                counterView.setOnCounterChangeListener(new CounterView.CounterChangeListener() {

                    @Override
                    public void onValueChanged(int initialValue, boolean equalsToInitial) { }

                    @Override
                    public void onValueTyped(int newValue) {
                        entry.setQuantity(newValue);
                        updateChangedState();
                    }
                });
                stockWrapper.addView(counterView);

                // 2. Creating warehouse location entry
                subLocationInputLayout = new BravaraInputLayout(this);
                subLocationInputLayout.setValidationType(NONE);
                subLocationInputLayout.setHint(String.format(Locale.US, subLocationHint, warehouseName));
                subLocationInputLayout.setTag(id);
                subLocationInputLayout.setText(entry.getSubLocation());
                // A sub-location is written to the main variant and copied into the same
                // warehouse's entry of every variant not marked edited.
                subLocationInputLayout.setOnValidationListener(new ValidationListener() {
                    @Override
                    public void onValidate(int viewId, String subLocationValue, boolean success) {
                        entry.setSubLocation(subLocationValue);

                        for (Variant variant : product.getVariants()) {
                            if (!variant.isEdited()) {
                                variant.getWarehouseEntriesMap().get(id).setSubLocation(subLocationValue);
                            }
                        }

                        updateChangedState();
                    }
                });
                locationWrapper.addView(subLocationInputLayout);
            }
        } else {
            stockWrapper.setVisibility(View.GONE);
            locationWrapper.setVisibility(View.GONE);
        }

        nameInput.setText(mainVariant.getName());
        skuInput.setText(mainVariant.getSku());
        barcodeInput.setText(mainVariant.getBarcode());

        // Price is shown with the shared price format; input listeners are attached after the
        // initial texts are set.
        priceInput.setText(DimensionUnits.PRICE_FORMAT.format(mainVariant.getPrice()));
        nameInput.setOnValidationListener(this);
        skuInput.setOnValidationListener(this);
        barcodeInput.setOnValidationListener(this);
        priceInput.setOnValidationListener(this);
    }

    /**
     * The scanner helper gets the product and the photos wrapper, and later receives activity and
     * permission results.
     */
    private void initScanner() {
        scannerHelper = new ScannerHelper(this, product, photosWrapper);
    }

    /**
     * Sets up the cost price, tax and derived retail price inputs. The section starts collapsed.
     */
    private void setupPricingSection() {
        costPriceInput.setValidationType(PRICE_NO_ERROR);
        costPriceInput.setHint(R.string.title_cost_price);
        costPriceInput.setPriceCurrency(currencySymbol);
        costPriceInput.setText(DimensionUnits.PRICE_FORMAT.format(mainVariant.getCostPrice()));

        taxInput.setValidationType(PERCENT);
        taxInput.setHint(R.string.title_tax_rate);
        taxInput.setText(DimensionUnits.PRICE_FORMAT.format(mainVariant.getTax()));

        retailPriceInput.setValidationType(PRICE_NO_ERROR);
        retailPriceInput.setHint(R.string.title_retail_price_with_tax);
        retailPriceInput.setPriceCurrency(currencySymbol);
        // Retail price is disabled and greyed because recalculatePriceWithTax derives it.
        AnimationHelper.setInputEnabled(retailPriceInput, false);
        retailPriceInput.getEditText().setTextColor(ResourceHelper.getColor(R.color.main_gray));

        // Shows the retail price for the restored or default values before any edit.
        recalculatePriceWithTax();

        costPriceInput.setOnValidationListener(this);
        taxInput.setOnValidationListener(this);
        retailPriceInput.setOnValidationListener(this);

        otherButton.setOnClickListener(this);
        setOtherExpanded(false, 0);
    }

    /**
     * Cancel goes through cancelListener's unsaved-changes dialog.
     */
    private void showCancelButton() {
        toolBar.setLeftButton(cancelListener, R.drawable.ic_cancel, true);
    }

    /**
     * Save calls saveProduct directly.
     */
    private void showSaveButton() {
        toolBar.setRightButton(saveListener, R.drawable.ic_save, true);
    }

    /**
     * Builds all sections in order once the views are bound. The scanner is set up first, the
     * options section before the variants list, and updateChangedState last, so the toolbar
     * matches a product restored from saved state.
     */
    private void setupViews() {
        scrollTouchHelper = new ScrollTouchHelper(rootView);
        // Returning false lets the scroll view still handle the touch; the helper only decides
        // whether the keyboard should close.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (scrollTouchHelper.shouldHideKeyboard()) {
                    BravaraApp.hideKeyboard(NewProductActivity.this);
                }
                return false;
            }
        });
        // Types must be set before the options adapter and applyOptionChange look up these probes.
        sizeOption.setType("Size");
        colorOption.setType("Color");
        initScanner();
        setupGeneralSection();
        setupDimensionsSection();
        setupPricingSection();
        setupOptionsSection();
        setupVariantsList();
        updateChangedState();
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        // Posted so the scroll to the top runs after the first layout, not before it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // Runs after setupGeneralSection made the stock wrapper visible, so the flag wins.
        if (FeatureFlags.INSTANCE.hideStockQuantities()) {
            stockWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolling of the variants list is disabled, so it scrolls together with the outer
     * ScrollView.
     */
    private void setupVariantsList() {
        variantsRecyclerView.setHasFixedSize(false);
        variantsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ScrollableLinearLayoutManager linearLayoutManager = new ScrollableLinearLayoutManager(this);
        linearLayoutManager.setScrollEnabled(false);
        variantsRecyclerView.setLayoutManager(linearLayoutManager);
        variantsAdapter = new VariantsAdapter(product.getVariants());
        variantsAdapter.setListener(this);
        variantsRecyclerView.setAdapter(variantsAdapter);
        variantsWrapper.setVisibility(product.getVariants().size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Passing null toggles the current state; 400 ms is the animated duration.
     */
    private void toggleOptionsAnimated(Boolean expand) {
        setOptionsExpanded(expand, 400L);
    }

    /**
     * Must run before any setup method, since all of them use these fields.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root_view_new_product);
        toolBar = findViewById(R.id.toolbar);
        blockView = findViewById(R.id.block);
        scrollView = findViewById(R.id.sv_new_product);
        stockWrapper = findViewById(R.id.wrapper_new_product_stock_qty);
        photosWrapper = findViewById(R.id.wrapper_new_product_add_photos);
        nameInput = findViewById(R.id.etxt_new_product_name);
        skuInput = findViewById(R.id.etxt_new_product_sku);
        barcodeInput = findViewById(R.id.etxt_new_product_barcode);
        priceInput = findViewById(R.id.etxt_new_product_price);
        dimensionsButton = findViewById(R.id.btn_new_product_dimensions_and_weight);
        dimensionsIndicator = findViewById(R.id.img_new_product_dimensions_and_weight_indicator);
        dimensionsWrapper = findViewById(R.id.wrapper_new_product_dimensions_and_weight);
        unitDropdown = findViewById(R.id.dv_new_product_dimensions_and_weight);
        widthInput = findViewById(R.id.etxt_new_product_width);
        heightInput = findViewById(R.id.etxt_new_product_height);
        depthInput = findViewById(R.id.etxt_new_product_depth);
        weightInput = findViewById(R.id.etxt_new_product_weight);
        otherButton = findViewById(R.id.btn_new_product_other);
        otherIndicator = findViewById(R.id.img_new_product_other_indicator);
        otherWrapper = findViewById(R.id.wrapper_new_product_other);
        locationWrapper = findViewById(R.id.wrapper_new_product_location);
        costPriceInput = findViewById(R.id.etxt_new_product_cost_price);
        taxInput = findViewById(R.id.etxt_new_product_tax);
        retailPriceInput = findViewById(R.id.etxt_new_product_retail_price);
        addOptionsButton = findViewById(R.id.btn_new_product_add_options);
        addOptionsIndicator = findViewById(R.id.img_new_product_add_options_indicator);
        addOptionsWrapper = findViewById(R.id.wrapper_new_product_add_options);
        addAnotherOptionButton = findViewById(R.id.btn_new_product_add_another_option);
        optionsRecyclerView = findViewById(R.id.rv_new_product_options);
        variantsWrapper = findViewById(R.id.wrapper_new_product_variants);
        variantsRecyclerView = findViewById(R.id.rv_new_product_variants);
    }

    /**
     * Passing a null forceExpand toggles the options section.
     */
    private void setOptionsExpanded(Boolean forceExpand, long duration) {
        animateSectionVisibility(forceExpand, addOptionsWrapper, addOptionsButton, addOptionsIndicator, duration);
    }

    private void toggleDimensionsAnimated(Boolean expand) {
        setDimensionsExpanded(expand, 400L);
    }

    private void setDimensionsExpanded(Boolean forceExpand, long duration) {
        animateSectionVisibility(forceExpand, dimensionsWrapper, dimensionsButton, dimensionsIndicator, duration);
    }

    /**
     * Expands or collapses a section by animating its layout height. A null forceExpand means
     * expand when the content is gone. The content is measured at its natural height. Example:
     * with a measured height of 300, expanding animates 0 to 300 and then sets WRAP_CONTENT, so
     * later changes inside can resize it. A duration of zero or less jumps to the end state.
     */
    private void animateSectionVisibility(Boolean forceExpand, final View content,
                                          final View button, final View indicator,
                                          final long duration) {
        final boolean isExpanded = forceExpand == null
                ? content.getVisibility() == View.GONE
                : forceExpand;
        // A raw 0 width spec equals an UNSPECIFIED spec, so the content reports its full height
        // regardless of its parent.
        content.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final float measuredHeight = content.getMeasuredHeight();
        final int initialHeight = isExpanded ? 0 : (int) measuredHeight;
        final int targetHeight = isExpanded ? (int) measuredHeight : 0;
        final ViewGroup.LayoutParams params = content.getLayoutParams();
        if (duration <= 0) {
            // Posted so it applies after any pending layout of the content.
            content.post(new Runnable() {
                @Override
                public void run() {
                    // The indicator turns to 180 degrees for an expanded section and back to 0 for
                    // a collapsed one.
                    AnimationHelper.rotate(indicator, isExpanded ? 180 : 0, duration, null, false);
                    if (isExpanded) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        params.height = targetHeight;
                    }
                    content.requestLayout();
                    if (!isExpanded) {
                        content.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // The animator moves the layout height between the start and target heights.
            final ValueAnimator animator = ValueAnimator.ofInt(initialHeight, targetHeight);
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    params.height = (Integer) valueAnimator.getAnimatedValue();
                    content.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // Made visible at the start in both directions, so a collapsing section stays
                    // drawn while it shrinks.
                    content.setVisibility(View.VISIBLE);
                    // The button and content are disabled until the animation ends, so a second
                    // tap cannot start an overlapping animation.
                    AnimationHelper.setViewsEnabled(false, button, content);
                    AnimationHelper.rotate(indicator, isExpanded ? 180 : 0, duration, null, false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    AnimationHelper.setViewsEnabled(true, button, content);
                    if (!isExpanded) {
                        content.setVisibility(View.GONE);
                    }
                    // An expanded section ends at WRAP_CONTENT instead of the fixed measured
                    // height.
                    if (isExpanded) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        content.requestLayout();
                    }
                }
            });
            animator.setDuration(duration);
            animator.setInterpolator(AnimationHelper.INTERPOLATOR);
            // Started on a post so it runs after the current layout pass.
            content.post(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            });
        }
    }

    private void toggleOtherAnimated(Boolean expand) {
        setOtherExpanded(expand, 400L);
    }

    /**
     * Passing a null forceExpand toggles the pricing section.
     */
    private void setOtherExpanded(Boolean forceExpand, long duration) {
        animateSectionVisibility(forceExpand, otherWrapper, otherButton, otherIndicator, duration);
    }

    /**
     * Uploads one photo and, on success, calls itself again until the counter reaches zero, so
     * only one upload runs at a time. Example: with 3 photos, the counter 3 drops to 2, giving
     * index 3 - 1 - 2 = 0; the next calls pick index 1, then 2.
     */
    private void uploadNextImage() {
        String nextPhotoPath = product.getPhotos().get(product.getPhotos().size() - 1
                - pendingUploadCount.decrementAndGet());    // get unloaded photos from back

        final File photo = new File(nextPhotoPath);
        PhotoUtils.prepare(photo);
        // The photo is prepared, loaded scaled and encoded to Base64 before being attached to the
        // created product's id.
        String base64Photo = ImageEncoder.toBase64(SoundPlayer.loadScaledImage(photo, 1024, 30, this));
        Logger.debug(logTag, "Encoded image length" + base64Photo.length());

        PickingApi.uploadImage(base64Photo, createdProduct.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Results that arrive after the activity was destroyed are ignored.
                if (isActivityDestroyed()) { return; }
                // A non-2xx response is passed to onFailure, so both error kinds go through
                // handleRequestError.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // If an earlier request in this save failed, the loading dialog is closed here.
                if (hadRequestError) {
                    dismissProgress();
                }
                // All photos were uploaded but do not layout before finishing
                if (pendingUploadCount.get() == 0) {
                    imagesSent = true;
                    // Sending stock entries (wrapped into Variants)
                    sendVariantStocks();
                } else {
                    uploadNextImage();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (isActivityDestroyed()) { return; }

                // A failure stops the chain. pendingUploadCount was already decremented for this
                // photo, so a retry starts again from startUploads.
                hadRequestError = true;
                handleRequestError(call, t, null);
            }
        });
    }

    /**
     * Creates the product from the whole model. On success, the response is kept and the upload
     * chain starts.
     */
    private void createProduct() {
        PickingApi.createProduct(product, new Callback<ProductDetails>() {
            @Override
            public void onResponse(Call<ProductDetails> call, Response<ProductDetails> response) {
                if (isActivityDestroyed()) { return; }
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Kept so a later retry skips creation; it is also saved in the instance state.
                createdProduct = response.body();
                Logger.debug(logTag, createdProduct.toString());
                startUploads();
            }

            @Override
            public void onFailure(Call<ProductDetails> call, Throwable t) {
                if (isActivityDestroyed()) { return; }

                hadRequestError = true;
                handleRequestError(call, t, null);
            }
        });
    }

    /**
     * One empty entry per known warehouse. The TreeMap keeps them ordered by warehouse id, which
     * is the order the stock requests are sent in.
     */
    private Map<Long, WarehouseEntry> createWarehouseEntries() {
        Map<Long, WarehouseEntry> entries = new TreeMap<>();
        for (Warehouse wh : warehouses) {
            entries.put(wh.getId(), new WarehouseEntry());
        }
        return entries;
    }

    /**
     * Warehouses are always reloaded from the local database. A saved product, server copy,
     * scanner flag and images flag come back only from saved state. Otherwise, a fresh product is
     * created with a warehouse entry map for its main variant.
     */
    private void restoreState(Bundle savedInstanceState) {
        warehouses = DatabaseInit.getWarehouses();
        if (savedInstanceState != null) {
            product = savedInstanceState.getParcelable("KEY_NEW_PRODUCT");
            scannerShown = savedInstanceState.getBoolean("KEY_SCANNER_SHOWN");
            createdProduct = savedInstanceState.getParcelable("KEY_CREATED_PRODUCT");
            imagesSent = savedInstanceState.getBoolean("KEY_IMAGES_SENT");
        }
        if (product == null) {
            product = new NewProduct();
            // Only a fresh product gets new entries; a restored product keeps its own.
            product.getMainVariant().setWarehouseEntriesMap(createWarehouseEntries());
        }
        // Set after the product is known, so mainVariant always belongs to the current product.
        mainVariant = product.getMainVariant();
    }

    /**
     * Matches each server variant to a local variant by its subtitle, using Variant equality on
     * name only. Unmatched ones use the main variant. It then sends one stock request per
     * warehouse entry, all at once. Example: 2 server variants and 3 warehouses set the counter to
     * 6.
     */
    private void sendVariantStocks() {
        // 1. Getting data
        List<Variant> variants  = product.getVariants();
        List<ProductDetailsVariant> serverVariants =
                createdProduct.getProductDetailsVariants();
        int variantsCount = serverVariants.size();
        if (variantsCount > 0 && warehouses.size() > 0) {
            Variant lookupVariant = new Variant(),
                    variantToSend;
            ProductDetailsVariant productDetailsVariant;
            int i, j;
            // The counter is set before any request is sent, so early responses cannot reach zero
            // too soon. The count assumes each sent variant's map has one entry per warehouse.
            pendingUploadCount = new AtomicInteger(warehouses.size() * variantsCount);

            for (i = 0; i < variantsCount; i++) {
                productDetailsVariant = serverVariants.get(i);
                lookupVariant.setName(productDetailsVariant.getSubTitle());
                j = variants.indexOf(lookupVariant);
                variantToSend = j >= 0 ? variants.get(j) : mainVariant;
                Logger.debug(logTag, "name = " + lookupVariant.getName() +
                        ", index = " + j + ", variant to send = " + variantToSend);
                for (Entry<Long, WarehouseEntry> stockEntry : variantToSend.getWarehouseEntriesMap().entrySet()) {
                    sendWarehouseStock(productDetailsVariant.getId(), stockEntry.getKey(), stockEntry.getValue());
                }
            }
        } else {
            dismissProgress();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Updates the toolbar only when the changed state flips. XOR is true only when the two flags
     * differ. While the scanner is shown, the toolbar is in camera mode, so the wanted buttons are
     * also stored in its last normal state for when the scanner closes.
     */
    private void updateChangedState() {
        productIsChanged = product.isProductChanged();
        if (productWasChanged ^ productIsChanged) {  // If there is some difference
            productWasChanged = productIsChanged;
            if (productIsChanged) {
                // Showing toolbar buttons
                if (!scannerShown) {
                    showCancelButton();
                    showSaveButton();
                } else {
                    showCancelButton();
                    ToolBar.LastNormalState state = toolBar.getLastNormalState();
                    state.setLeftState(true, R.drawable.ic_cancel, cancelListener);
                    state.setRightState(true, R.drawable.ic_save, saveListener);
                }
                // The middle button stays hidden in the changed state.
                toolBar.hideMiddleButton(true);
            } else {
                // Returning initial (unchanged) toolbar state
                if (!scannerShown) {
                    // Back to the initial layout: back button only.
                    setupBackToolbar();
                } else {
                    toolBar.setBackButton(true);
                    ToolBar.LastNormalState state = toolBar.getLastNormalState();
                    state.setLeftState(true, R.drawable.ic_back, toolBar);
                    state.setRightState(false, -2, toolBar);
                }
            }
        }
    }

    /**
     * Photos go first, then stock. With no photos, or once they were all sent, the stock step
     * starts at once.
     */
    private void startUploads() {
        int photosSize = product.getPhotos().size();
        if (photosSize > 0 && !imagesSent) {
            // The counter starts at the photo total; uploadNextImage decrements it before each
            // upload.
            pendingUploadCount = new AtomicInteger(photosSize);
            uploadNextImage();
        } else {
            imagesSent = true;
            sendVariantStocks();
        }
    }

    /**
     * Hides the loading dialog only when one is shown, so repeated calls do nothing.
     */
    private void dismissProgress() {
        if (isLoadingShown()) {
            hideLoadingDialog();
        }
    }

    /**
     * The camera toolbar must exist before initToolbar resets camera mode and before the lifecycle
     * methods call into it.
     */
    private void setupCameraToolBar() {
        toolBar.initCameraToolBar();
        toolBar.getCameraToolBar().attach(this, null);
    }

    @Override
    public void onScanStarted() {
    }

    /**
     * The barcode field's scan button opens the camera toolbar against that field.
     */
    @Override
    public void onBarcodeClick() {
        toolBar.getCameraToolBar().onClick(barcodeInput);
    }

    /**
     * Starts with the title and a back button only; the activity is the camera and icon listener.
     */
    public void initToolbar() {
        toolBar.setTitle(R.string.title_new_product);
        toolBar.setBackButton(this);
        toolBar.hideMiddleButton(true);
        toolBar.hideRightButton(true);
        toolBar.resetCameraMode(this, this);
        toolBar.setIconsListenerAdapter(this);
    }

    @Override
    public void onScanStopped() {
        // Ignoring this
    }

    /**
     * Writes a validated field value to the main variant and copies it to every variant not marked
     * edited. Example: a price of "12.5" sets 12.5 on the main variant and each unedited variant,
     * then recomputes the retail price. The name is trimmed and stays on the main variant only,
     * since variant names come from options.
     */
    @Override
    public void onValidate(int viewId, String newValue, boolean success) {
        switch (viewId) {
            case R.id.etxt_new_product_name:
                mainVariant.setName(newValue.trim());
                break;
            case R.id.etxt_new_product_sku:
                mainVariant.setSku(newValue);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setSku(newValue);
                    }
                }
                break;
            case R.id.etxt_new_product_barcode:
                mainVariant.setBarcode(newValue);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setBarcode(newValue);
                    }
                }
                break;
            case R.id.etxt_new_product_price:
                double price = Double.parseDouble(newValue);
                mainVariant.setPrice(price);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setPrice(price);
                    }
                }
                // Price and tax both feed the retail price, so both recompute it.
                recalculatePriceWithTax();
                break;
            case R.id.etxt_new_product_cost_price:
                double costPrice = Double.parseDouble(newValue);
                mainVariant.setCostPrice(costPrice);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setCostPrice(costPrice);
                    }
                }
                break;
            case R.id.etxt_new_product_tax:
                double tax = Double.parseDouble(newValue);
                mainVariant.setTax(tax);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setTax(tax);
                    }
                }
                recalculatePriceWithTax();
                break;
            case R.id.etxt_new_product_width:
                double width = Double.parseDouble(newValue);
                mainVariant.setWidth(width);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setWidth(width);
                    }
                }
                break;
            case R.id.etxt_new_product_height:
                double height = Double.parseDouble(newValue);
                mainVariant.setHeight(height);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setHeight(height);
                    }
                }
                break;
            case R.id.etxt_new_product_depth:
                double depth = Double.parseDouble(newValue);
                mainVariant.setDepth(depth);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setDepth(depth);
                    }
                }
                break;
            case R.id.etxt_new_product_weight:
                double weight = Double.parseDouble(newValue);
                mainVariant.setWeight(weight);
                for (Variant variant : product.getVariants()) {
                    if (!variant.isEdited()) {
                        variant.setWeight(weight);
                    }
                }
                break;
        }
        // Runs after every field, so the toolbar follows any change.
        updateChangedState();
    }

    /**
     * Later updateChangedState calls change the visible toolbar again instead of only its stored
     * normal state.
     */
    @Override
    public void onScannerHidden() {
        scannerShown = false;
    }

    @Override
    public void onOptionClicked(Option option) {
        // The editor receives the option together with the full options list; its result comes
        // back through onActivityResult.
        Navigator.openOptionEditor(this, option, (ArrayList<Option>) product.getOptions());
    }

    @Override
    public void onOptionChanged(Option option) {
        applyOptionChange(option);
    }

    @Override
    public void onVariantEditRequested(Variant variant) {
        // The editor gets the main variant along with the variant being edited.
        Navigator.openVariantEditor(this, mainVariant, variant);
    }

    /**
     * Sends one stock quantity and sub-location for a variant in a warehouse. Each success
     * decrements the shared counter, and the response that brings it to zero closes progress and
     * finishes with RESULT_OK. A failure leaves the counter unchanged, so the activity does not
     * finish.
     */
    public void sendWarehouseStock(long variantId, long warehouseId, final WarehouseEntry entry) {
        PickingApi.updateStock(variantId, warehouseId, entry.getQuantity(), entry.getSubLocation(),
                false, null, null, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isActivityDestroyed()) { return; }
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // If another request in this save already failed, the loading dialog is closed.
                if (hadRequestError) {
                    dismissProgress();
                }

                // All variants were uploaded but do not layout before finishing
                if (pendingUploadCount.decrementAndGet() == 0) {
                    dismissProgress();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (isActivityDestroyed()) { return; }

                hadRequestError = true;
                handleRequestError(call, t, null);
            }
        });
    }

    @Override
    public void onScannerShown() {
        // While shown, updateChangedState records toolbar changes in its last normal state.
        scannerShown = true;
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        // A scanned code goes into the barcode field.
        barcodeInput.setText(barcode);
    }

    /**
     * The scanner helper sees every result, including cancelled ones, before the result code
     * check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (scannerHelper != null) {
            scannerHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode != RESULT_OK) { return; }

        switch (requestCode) {
            case Navigator.REQUEST_VARIANT_EDITOR: {
                if (data == null) { return; }

                // The returned variant replaces the listed one that equals it, so the editor must
                // return a variant that equals one already in the list.
                Variant currentVariant = data.getParcelableExtra("KEY_CURRENT_VARIANT");
                List<Variant> variants = product.getVariants();
                variants.set(variants.indexOf(currentVariant), currentVariant);
                variantsAdapter.notifyDataSetChanged();
            } break;

            case Navigator.REQUEST_OPTION_EDITOR: {
                if (data == null) { return; }

                // The edited option replaces its equal in the list, and the variant list is
                // rebuilt with no rename check, since null is passed.
                Option option = data.getParcelableExtra("KEY_OPTION");
                List<Option> options = product.getOptions();
                options.set(options.indexOf(option), option);
                optionsAdapter.notifyDataSetChanged();
                applyOptionChange(null);
            } break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    /**
     * While an animation reported to this activity runs, blockView is shown; when it ends, it is
     * hidden again. Both steps are skipped once the activity is destroyed.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (isActivityDestroyed()) { return; }

        blockView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (isActivityDestroyed()) { return; }

        blockView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back acts like the left toolbar button, which is either the plain back action or the
        // unsaved-changes dialog.
        toolBar.getBtnLeft().performClick();
    }

    /**
     * The three section headers toggle their sections; the add-another button appends an option
     * row through the adapter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_product_dimensions_and_weight:
                toggleDimensionsAnimated(null);
                break;
            case R.id.btn_new_product_other:
                toggleOtherAnimated(null);
                break;
            case R.id.btn_new_product_add_options:
                toggleOptionsAnimated(null);
                break;
            case R.id.btn_new_product_add_another_option:
                optionsAdapter.addOption();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the model must exist before the views are filled, and the camera toolbar
        // must exist before initToolbar resets camera mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product);
        restoreState(savedInstanceState);
        bindViews();
        setupCameraToolBar();
        initToolbar();
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera toolbar follows the activity's lifecycle: release here, pause in onPause,
        // resume in onResume.
        toolBar.getCameraToolBar().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        toolBar.getCameraToolBar().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (scannerHelper != null) {
            // Permission results are forwarded to the scanner helper, the same way activity
            // results are.
            scannerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolBar.getCameraToolBar().resume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the product, the server copy if any, and the flags that restoreState reads back,
        // so a recreated activity can resume a save part way through.
        super.onSaveInstanceState(savedInstanceState);
        if (scannerHelper != null) {
            scannerHelper.onSaveInstanceState(savedInstanceState);
        }
        savedInstanceState.putParcelable("KEY_NEW_PRODUCT", product);
        if (createdProduct != null) {
            savedInstanceState.putParcelable("KEY_CREATED_PRODUCT", createdProduct);
        }
        savedInstanceState.putBoolean("KEY_IMAGES_SENT", imagesSent);
        savedInstanceState.putBoolean("KEY_SCANNER_SHOWN", scannerShown);
        savedInstanceState.putBoolean("KEY_PRODUCT_IS_CHANGED", productIsChanged);
        savedInstanceState.putBoolean("KEY_PRODUCT_WAS_CHANGED", productWasChanged);
    }

    @Override
    public void onItemSelected(int position, String item, PopupAdapter.ItemType mode) {
        // The picked unit becomes the suffix for width, height and depth, is stored on the main
        // variant and is copied to every unedited variant; weight keeps its own suffix.
        String suffix = String.format(Locale.US, DimensionUnits.SUFFIX_FORMAT, " ", item);
        mainVariant.setDimensionsUnit(item);
        widthInput.setSuffix(suffix);
        heightInput.setSuffix(suffix);
        depthInput.setSuffix(suffix);
        for (Variant variant : product.getVariants()) {
            if (!variant.isEdited()) {
                variant.setDimensionsUnit(item);
            }
        }
    }
}
