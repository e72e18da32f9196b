/*
 * Shows one product variant of an order being built, with image, title, SKU and inputs for
 * quantity, tax, price and a collapsible discount, and writes each accepted edit back into the
 * ProductVariant before reporting it through ProductChangeListener. Input flows from the
 * BravaraInputLayout validation callbacks into onValidate, which parses the text, applies limits
 * and updates the variant. Discount-type radio changes go through onDiscountTypeSelected and
 * updateDiscountValue. The variant stores the discount as an amount and also records whether the
 * discount section is expanded, so setProduct can restore the row when it is bound again.
 * setProduct must run before any callback, since the handlers and animations read the variant.
 */
package com.bravara.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.data.product.ProductVariant;

import aa.CrashLogger;
import hb.AnimationHelper;
import helpers.DatabaseInit;
import hb.ImageLoader;
import hb.RadioGroupHelper;

import java.util.Arrays;
import java.util.List;

public class NewOrderProductView extends FrameLayout
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        BravaraInputLayout.ValidationListener,
        RadioGroupHelper.SelectionListener {
    private Context context;
    private View deleteButton, discountWrapper, deleteWrapper, divider;
    private TextView titleText, skuCodeText;
    private ImageView imageView;
    private CheckBox discountCheckBox;
    private RadioButton priceRadio, percentRadio;
    private RadioGroupHelper radioGroup;

    private BravaraInputLayout quantityInput, taxInput, priceInput, discountInput;
    /**
     * Read from DatabaseInit's user data once, when each view is constructed, and reused as the
     * currency of the price and discount fields; this initializer runs even in edit mode, before
     * the constructor body.
     */
    private String currencySymbol = DatabaseInit.getUserData().getCurrencySymbol();

    private ProductChangeListener productChangeListener;

    /**
     * Set only by setProduct; onValidate, the discount-type callback, the discount section
     * animations and animateDelete all dereference it.
     */
    private ProductVariant variant;

    public NewOrderProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is inflated, so every view field stays null there.
        if (!isInEditMode()) init(context);
    }

    /**
     * Puts the discount field in the unit of the variant's discount type: its validation type, the
     * currency symbol for PRICE, the matching radio and the displayed value. setProduct calls it
     * after the section state is applied. A type other than PRICE or PERCENT leaves the validation
     * type and radio untouched but still refills the text with the raw amount.
     */
    private void bindDiscountType() {
        // The radio group and validation listeners are detached while the field is refilled so
        // the selection and the programmatic setText are not read back as user edits; both are
        // reattached at the end.
        radioGroup.setListener(null);
        radioGroup.clear();
        discountInput.setOnValidationListener(null);

        switch (variant.getDiscountType()) {
            case PRICE:
                discountInput.setValidationType(BravaraInputLayout.ValidationType.PRICE_NO_ERROR);
                discountInput.setPriceCurrency(currencySymbol);
                radioGroup.select(R.id.rb_new_order_product_view_discount_price);
                break;
            case PERCENT:
                discountInput.setValidationType(BravaraInputLayout.ValidationType.PERCENT);
                radioGroup.select(R.id.rb_new_order_product_view_discount_percent);
                break;
        }
        discountInput.setHint(BravaraInputLayout.TITLE_DISCOUNT);
        // The stored discount is an amount; a PERCENT field shows it as a share of the price.
        discountInput.setText(String.valueOf(variant.getDiscountType() == ProductVariant.DiscountType.PERCENT ? (float) ((variant.getDiscount() / variant.getPrice()) * 100) : variant.getDiscount()));
        discountInput.setOnValidationListener(this);
        radioGroup.setListener(this);
    }

    /**
     * Enables or disables the delete button, discount checkbox and both discount radios together;
     * the animations call this with false when they start and with true when they finish.
     */
    private void setControlsEnabled(boolean enable) {
        AnimationHelper.setViewsEnabled(enable, deleteButton, discountCheckBox, percentRadio, priceRadio);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout with this view as parent; findViews must follow it and
        // setupListeners must follow findViews, because each step reads the fields the previous
        // one fills.
        inflate(context, R.layout.layout_new_order_product_view, this);

        findViews();
        setupListeners();
    }

    private void findViews() {
        imageView = findViewById(R.id.img_new_order_product_view);
        titleText = findViewById(R.id.txt_new_order_product_view_title);
        skuCodeText = findViewById(R.id.txt_new_order_product_view_sku_code);
        quantityInput = findViewById(R.id.etxt_new_order_product_view_quantity);
        taxInput = findViewById(R.id.etxt_new_order_product_view_tax);
        priceInput = findViewById(R.id.etxt_new_order_product_view_price);
        discountInput = findViewById(R.id.etxt_new_order_product_view_discount);
        deleteButton = findViewById(R.id.btn_new_order_product_view_delete);
        discountCheckBox = findViewById(R.id.cb_new_order_product_view_discount);
        discountWrapper = findViewById(R.id.wrapper_new_order_product_view_discount);
        deleteWrapper = findViewById(R.id.wrapper_new_order_product_view_delete);

        priceRadio = findViewById(R.id.rb_new_order_product_view_discount_price);
        percentRadio = findViewById(R.id.rb_new_order_product_view_discount_percent);

        divider = findViewById(R.id.divider_new_order_product_view);
    }

    /**
     * Re-renders the stored discount amount in the newly selected unit without changing the amount
     * itself: with amount 5 and price 20, PRICE shows 5.0 and PERCENT shows 25.0.
     */
    private void updateDiscountValue() {
        final ProductVariant.DiscountType discountType = variant.getDiscountType();

        discountInput.setOnValidationListener(null);
        if (discountType == ProductVariant.DiscountType.PRICE) {
            final float discount = variant.getDiscount();
            discountInput.setValidationType(BravaraInputLayout.ValidationType.PRICE_NO_ERROR);
            discountInput.setText(String.valueOf(discount));
        } else if (discountType == ProductVariant.DiscountType.PERCENT) {
            float convertedDiscount;
            final float price = variant.getPrice();
            convertedDiscount = (float) ((variant.getDiscount() / price) * 100);
            discountInput.setValidationType(BravaraInputLayout.ValidationType.PERCENT);
            discountInput.setText(String.valueOf(convertedDiscount));
        }
        discountInput.setHint(BravaraInputLayout.TITLE_DISCOUNT);
        discountInput.setOnValidationListener(this);
    }

    /**
     * Wires every input and control once after inflation: quantity, tax and price get their
     * validation types, the discount field starts as a currency amount until bindDiscountType sets
     * its real type, and resetDeleteState hides the delete overlay first.
     */
    private void setupListeners() {
        resetDeleteState();
        this.deleteButton.setOnClickListener(this);
        this.discountCheckBox.setOnCheckedChangeListener(this);
        quantityInput.setValidationType(BravaraInputLayout.ValidationType.QTY);
        quantityInput.setOnValidationListener(this);
        taxInput.setValidationType(BravaraInputLayout.ValidationType.PERCENT);
        taxInput.setOnValidationListener(this);

        priceInput.setValidationType(BravaraInputLayout.ValidationType.PRICE_NO_ERROR);
        priceInput.setPriceCurrency(currencySymbol);
        priceInput.setOnValidationListener(this);

        discountInput.setValidationType(BravaraInputLayout.ValidationType.PRICE_NO_ERROR);
        discountInput.setPriceCurrency(currencySymbol);
        discountInput.setHint(BravaraInputLayout.TITLE_DISCOUNT);
        discountInput.setOnValidationListener(this);

        // Groups the two discount radios; their selection arrives in onDiscountTypeSelected.
        radioGroup = RadioGroupHelper.create(Arrays.asList(priceRadio, percentRadio))
                .setListener(this).build();
    }

    /**
     * Expands or collapses the discount wrapper: a null show toggles from the current visibility
     * (GONE means expand), while true or false forces the direction. With animate false the final
     * height and visibility are applied in a posted runnable; otherwise a ValueAnimator drives the
     * height between 0 and the measured content height. Both paths record the result with
     * variant.setFullyExpanded and finish with the controls enabled.
     */
    private void animateDiscountSection(Boolean show, boolean animate) {
        boolean expand = discountWrapper.getVisibility() == View.GONE;

        if (show != null) expand = show;
        // An UNSPECIFIED height spec lets the wrapper report its full content height, which is the
        // expanded target; if it measures 240, expanding animates 0 to 240 and collapsing 240 to
        // 0.
        discountWrapper.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int LARGE_HEIGHT = discountWrapper.getMeasuredHeight();
        final int SMALL_HEIGHT = 0;
        final boolean isNotCollapsed = expand;
        final int initialHeight = expand ? SMALL_HEIGHT : LARGE_HEIGHT;
        final int finalHeight = expand ? LARGE_HEIGHT : SMALL_HEIGHT;
        final ViewGroup.LayoutParams params = discountWrapper.getLayoutParams();
        if (!animate) {
            // Deferred with post, so the change is applied from the view's message queue after
            // this call returns.
            discountWrapper.post(new Runnable() {
                @Override
                public void run() {
                    discountWrapper.setVisibility(View.VISIBLE);
                    // An expanded section keeps WRAP_CONTENT instead of the measured number, so it
                    // follows later content size changes; a collapsed one is set to 0, hidden, and
                    // then reset to WRAP_CONTENT while hidden, so it has no fixed height when
                    // shown again.
                    if (isNotCollapsed) params.height = LayoutParams.WRAP_CONTENT;
                    else params.height = finalHeight;
                    discountWrapper.requestLayout();
                    if (!isNotCollapsed) {
                        discountWrapper.setVisibility(View.GONE);
                        params.height = LayoutParams.WRAP_CONTENT;
                        discountWrapper.requestLayout();
                    }
                    // Stored on the variant so a later setProduct with the same variant restores
                    // this expanded state.
                    variant.setFullyExpanded(isNotCollapsed);
                    setControlsEnabled(true);
                }
            });

        } else {
            // A new animator is built on each call; each frame writes the animated value into the
            // wrapper's height and requests layout.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, finalHeight);
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    params.height = value;
                    discountWrapper.requestLayout();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When finished, a collapsed section is hidden, and both directions return to
                    // WRAP_CONTENT so the height is not left fixed at the last animated value.
                    super.onAnimationEnd(animation);
                    setControlsEnabled(true);
                    if (!isNotCollapsed) discountWrapper.setVisibility(View.GONE);
                    params.height = LayoutParams.WRAP_CONTENT;
                    discountWrapper.requestLayout();
                    variant.setFullyExpanded(isNotCollapsed);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Visible from the first frame, so an expansion from height 0 is drawn as it
                    // grows; the controls stay disabled until onAnimationEnd.
                    discountWrapper.setVisibility(View.VISIBLE);
                    setControlsEnabled(false);
                }
            });
            valueAnimator.setDuration(AnimationHelper.DURATION);
            valueAnimator.setInterpolator(AnimationHelper.INTERPOLATOR);
            // Started through post, like the non-animated branch, so it runs from the message
            // queue after this call returns.
            discountWrapper.post(new Runnable() {
                @Override
                public void run() {
                    valueAnimator.start();
                }
            });
        }
    }

    /**
     * Receives each validated edit by field id, parses the text, writes it to the variant and
     * notifies productChangeListener; text that does not parse is replaced by a default and
     * nothing is stored.
     */
    @Override
    public void onValidate(final int id, String value, boolean isValid) {
        switch (id) {
            // The discount text is read in the unit of the current type but stored as an amount:
            // with price 20 and PERCENT, input 25 stores 5. An amount above the price is not
            // stored; instead the field is overwritten with the cap, 100 for PERCENT or the price
            // for PRICE.
            case R.id.etxt_new_order_product_view_discount:
                try {
                    float newDiscountValue = Float.parseFloat(value);
                    final float price = variant.getPrice();
                    float discount;
                    switch (variant.getDiscountType()) {
                        case PERCENT:
                            // For example, price 20 and input 150 give 30, which exceeds 20, so
                            // the field becomes 100.0.
                            discount = (price * newDiscountValue) / 100;
                            if (discount > price) {
                                discountInput.setText(String.valueOf(100d));
                                return;
                            }
                            break;
                        case PRICE:
                            discount = newDiscountValue;
                            if (discount > price) {
                                discountInput.setText(String.valueOf(price));
                                return;
                            }
                            break;
                        default:
                            // A type other than PERCENT or PRICE stores a discount of 0.
                            discount = 0;
                            break;
                    }
                    variant.setDiscount(discount);
                    if (productChangeListener != null) {
                        productChangeListener.onProductUpdated(variant);
                    }
                } catch (NumberFormatException nfe) {
                    // Text that is not a number, including an empty field, resets the field to 0.0
                    // and leaves the stored discount as it was.
                    nfe.printStackTrace();
                    discountInput.setText(String.valueOf(0d));
                }
                break;
            case R.id.etxt_new_order_product_view_quantity:
                try {
                    // Integer.parseInt rejects decimals such as 2.5 and values outside the int
                    // range; the field then shows the last stored quantity again.
                    int quantity = Integer.parseInt(value);
                    variant.setQuantity(quantity);
                    if (productChangeListener != null) {
                        productChangeListener.onProductUpdated(variant);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    String initialValue = String.valueOf(variant.getQuantity());
                    quantityInput.setText(initialValue);
                    // Places the cursor at the end of the restored text.
                    quantityInput.getEditText().setSelection(initialValue.length());
                }
                break;
            case R.id.etxt_new_order_product_view_tax:
                try {
                    // No range is checked here; any parsable float becomes the tax rate.
                    float tax = Float.parseFloat(value);
                    variant.setTaxRate(tax);
                    if (productChangeListener != null) {
                        productChangeListener.onProductUpdated(variant);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    taxInput.setText(String.valueOf(0d));
                }
                break;
            case R.id.etxt_new_order_product_view_price:
                try {
                    final float price = Float.parseFloat(value);
                    variant.setPrice(price);
                    // Every accepted price resets the discount field to 0.0, since a discount
                    // shown relative to the old price would no longer match the new one.
                    discountInput.setText(String.valueOf(0d));
                    if (productChangeListener != null) {
                        productChangeListener.onProductUpdated(variant);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    // An unparsable price resets both the price and discount fields to 0.0 without
                    // touching the variant.
                    priceInput.setText(String.valueOf(0d));
                    discountInput.setText(String.valueOf(0d));
                }
                break;
        }
    }

    /**
     * A null selection is ignored; otherwise the variant's type changes and updateDiscountValue
     * re-renders the existing amount in the new unit.
     */
    @Override
    public void onDiscountTypeSelected(RadioButton selected, List<RadioButton> allRadios) {
        if (selected == null) return;

        switch (selected.getId()) {
            case R.id.rb_new_order_product_view_discount_price:
                variant.setDiscountType(ProductVariant.DiscountType.PRICE);
                updateDiscountValue();
                break;
            case R.id.rb_new_order_product_view_discount_percent:
                variant.setDiscountType(ProductVariant.DiscountType.PERCENT);
                updateDiscountValue();
                break;
        }
    }

    /**
     * Plays the removal sequence: the delete overlay slides from the left, starting at the negated
     * CrashLogger.getScreenWidth() value, to its normal position, while the variant is flagged as
     * animating deletion and the controls are disabled. When the slide ends,
     * AnimationHelper.animateSection runs on this whole view, and only after that finishes are the
     * controls re-enabled and onProductRemoved reported.
     */
    public void animateDelete() {

        final float fromX = -CrashLogger.getScreenWidth();
        final float toX = 0;

        deleteWrapper.setTranslationX(fromX);
        deleteWrapper.setVisibility(VISIBLE);
        variant.setAnimatingDeletion(true);
        setControlsEnabled(false);
        deleteWrapper.animate()
                .translationX(toX)
                .setInterpolator(AnimationHelper.INTERPOLATOR)
                .setDuration(AnimationHelper.DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AnimationHelper.animateSection(false, NewOrderProductView.this, AnimationHelper.DURATION,
                                500, AnimationHelper.INTERPOLATOR, AnimationHelper.INTERPOLATOR, new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        setControlsEnabled(true);
                                        if (productChangeListener != null) {
                                            NewOrderProductView.this.productChangeListener
                                                    .onProductRemoved(variant);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Undoes the visible end state of animateDelete by showing this view and hiding the delete
     * overlay; setProduct and setupListeners call it before anything else.
     */
    public void resetDeleteState() {
        if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
        if (deleteWrapper.getVisibility() != GONE) deleteWrapper.setVisibility(GONE);
    }

    public void setDividerVisible(boolean visible) {
        this.divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * isChecked is not read; animateDiscountSection with null toggles from the wrapper's current
     * visibility.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cb_new_order_product_view_discount:
                animateDiscountSection(null, true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_new_order_product_view_delete:
                animateDelete();
                break;
        }
    }

    public void setOnProductChangeListener(ProductChangeListener listener) {
        this.productChangeListener = listener;
    }

    /**
     * Binds a variant to this view and restores its saved discount-section state without
     * animation; the same variant object is kept and mutated by later edits.
     */
    public void setProduct(ProductVariant product) {
        resetDeleteState();
        this.variant = product;
        ImageLoader.load(imageView, product.getImageUrl(), R.drawable.ic_img_placeholder);
        setTitle(product.getTitle());
        setTxtSkuCode(product.getSkuCode());
        quantityInput.setText(String.valueOf(product.getQuantity()));
        taxInput.setText(String.valueOf(product.getTaxRate()));
        priceInput.setText(String.valueOf(product.getPrice()));

        // The checkbox listener is detached while its state is set programmatically, so
        // onCheckedChanged does not start an animated toggle.
        discountCheckBox.setOnCheckedChangeListener(null);
        discountCheckBox.setChecked(product.isFullyExpanded());
        // The section jumps straight to the variant's stored state; bindDiscountType then fills
        // the discount field for the variant's type.
        animateDiscountSection(product.isFullyExpanded(), false);
        bindDiscountType();
        discountCheckBox.setOnCheckedChangeListener(this);
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    public void setTxtSkuCode(String txtSkuCode) {
        this.skuCodeText.setText(txtSkuCode);
    }

    /**
     * onProductUpdated follows each accepted edit with the mutated variant; onProductRemoved comes
     * at the end of the delete animation sequence.
     */
    public interface ProductChangeListener {
        void onProductUpdated(ProductVariant variant);

        void onProductRemoved(ProductVariant variant);
    }
}
