/*
 * Shows one product variant's stock in one warehouse and lets the user change its physical level
 * with a counter, then save it. Counter changes slide a save button in or out. Typed values
 * recompute the available count and, when stock-change reasons are required, open a reason dialog
 * whose confirmation is kept in pendingChange. A click on the save button sends the level and any
 * pending reason through PickingApi.updateStock, and the callback runs finishStockUpdate, which
 * commits the counter and plays a "stock updated" banner. The banner's progress is stored on the
 * stock entry, so animateStockUpdated can resume it later, for example from onDismiss. The saving
 * and dialogOpen flags make onValueTyped ignore input while a save or a reason dialog is in
 * progress.
 */
package com.bravara.views;

import storage.Prefs;
import aa.CrashLogger;
import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravara.R;
import com.bravara.activities.BaseActivity;
import com.bravara.activities.ProductDetailsActivity;
import com.bravara.app.BravaraApp;
import com.bravara.data.StockEntryChangeReasons;
import com.bravara.data.product.ProductDetailsStockEntry;
import com.bravara.data.product.ProductDetailsVariant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import hb.AnimationHelper;
import helpers.DatabaseInit;
import hb.UserAccess;

import api.PickingApi;

import na.DimensionUnits;

import java.util.Locale;

public class ProductView extends FrameLayout implements View.OnClickListener, CounterView.CounterChangeListener, DialogInterface.OnDismissListener
{
    public static final int ANIMATION_DURATION = AnimationHelper.DURATION;
    /**
     * One banner cycle is a slide in, a slide out and a 2000 ms hold between them; for example a
     * 300 ms duration gives 300 * 2 + 2000 = 2600 ms.
     */
    public static final int ANIMATION_CYCLE = ANIMATION_DURATION * 2 + 2000;
    
    private Context context;
    private ImageView productImage;
    private Button editButton;
    private TextView titleView;
    private TextView skuView;
    private TextView locationView;
    private TextView countView;
    private CounterView counterView;
    private SpinnerButton spinnerButton;
    private View dividerView;
    private View spinnerWrapper;
    private View stockUpdatedWrapper;
    private ProductDetailsVariant variant;
    private long warehouseId;
    private ProductDetailsStockEntry stockEntry;
    private StockEntryProvider stockEntryProvider;
    private boolean showKitTitle;

    /**
     * Prefix made from the kit title and ". " through DimensionUnits.CONCAT_FORMAT; setStockCounts
     * passes it as the first format argument only when showKitTitle is true, and passes ""
     * otherwise.
     */
    private final String kitTitleFormat = String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, ResourceHelper.getString(R.string.title_kit), ". ");
    private final String availableFormat = ResourceHelper.getString(R.string.format_available_allocated);

    /**
     * Reason chosen in the last confirmed dialog; the save sends its id and notes, and sends null
     * for both while this is null.
     */
    private StockAdjustment pendingChange;

    /**
     * saving is true from the save click until a callback handles the result, and dialogOpen is
     * true while a reason dialog is up; either one makes onValueTyped return at once.
     */
    private boolean saving = false;
    Boolean dialogOpen = false;

    public interface OnItemChangeListener
    {
    }

    /**
     * Reason-backed change waiting to be sent with the next save.
     */
    public class StockAdjustment
    {
        private long idSellable;
        private long warehouseId;
        private int reasonId;
        private String notes;

        public StockAdjustment(long idSellable, long warehouseId, int reasonId, String notes)
        {
            this.idSellable = idSellable;
            this.warehouseId = warehouseId;
            this.reasonId = reasonId;
            this.notes = notes;
        }

        public String getNotes()
        {
            return notes;
        }

        public int getReasonId()
        {
            return reasonId;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StockAdjustment that = (StockAdjustment) o;

            // Two adjustments are equal when sellable, warehouse and reason all match; the notes
            // are not compared.
            return !(idSellable != that.idSellable || warehouseId != that.warehouseId || reasonId != that.reasonId);

        }
    }
    
    public ProductView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init(context);
    }    
    
    private ProductDetailsActivity getProductDetailsActivity()
    {
        // Returns null when the view sits in any other activity, so callers must check the result.
        if(context instanceof ProductDetailsActivity)
            return (ProductDetailsActivity) context;
        else
            return null;
    }

    public boolean isSpinnerVisible()
    {
        return spinnerWrapper.getVisibility() == VISIBLE;
    }

    public void setCount(final int newValue)
    {
        // Animates the counter to the new value, then refreshes its colours and button enabled
        // states to match.
        counterView.animateToValue(newValue, false);
        counterView.updateTextColors();
        counterView.updateButtonStates();
    }

    public void setOnItemChangeListener(OnItemChangeListener listener)
    {
    }

    public void setInitialValue(int newValue)
    {
        counterView.setInitialValue(newValue);
    }

    public void setSKU(final String sku)
    {
        // TextUtils.isEmpty treats null as empty, so a null or "" SKU hides the row rather than
        // showing blank text.
        if(!TextUtils.isEmpty(sku))
        {
            skuView.setVisibility(View.VISIBLE);
            skuView.setText(sku);
        }
        else
            skuView.setVisibility(View.GONE);
    }

    /**
     * Passing false blocks the counter buttons and typing and hides the save button's content;
     * true restores all three.
     */
    public void setSpinnerState(Boolean newState)
    {
        counterView.setButtonsClickable(newState);
        counterView.setEditable(newState);
        spinnerButton.setContentVisible(newState);
    }

    public void setTitle(final String title)
    {
        if(!TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        else
            titleView.setVisibility(View.GONE);
    }

    public void setStockCounts(int available, int allocated)
    {
        // Fills availableFormat with the optional kit prefix, the available count and the
        // allocated count, in that order; for example 7 and 3 fill the two numeric slots with 7
        // and 3.
        this.countView.setText(String.format(Locale.US, availableFormat, showKitTitle ? kitTitleFormat : "", available, allocated));
    }

    /**
     * Plays or resumes the banner from the progress fraction stored on the entry.
     */
    public void animateStockUpdated(final ProductDetailsStockEntry entry)
    {
        final float fraction = entry.getAnimationFraction();
        // A fraction of 0 or at least 1 means no banner is in progress, so the banner is parked
        // one screen width to the left and hidden.
        if (fraction >= 1 || fraction <= 0)
        {
            entry.setAnimationFraction(0);
            stockUpdatedWrapper.setTranslationX(-CrashLogger.getScreenWidth());
            stockUpdatedWrapper.setVisibility(View.GONE);
            return;
        }

        // edge is the share of the cycle taken by one slide, and edgeEnd is where the slide out
        // begins; with a 2600 ms cycle and 300 ms slides, edge is about 0.115 and edgeEnd about
        // 0.885.
        final float edge = ((float) ANIMATION_DURATION / ANIMATION_CYCLE);
        final float edgeEnd = 1 - edge;
        final ValueAnimator animator = ValueAnimator.ofFloat(fraction, 1);
        // Only the remaining part of the cycle is played; a fraction of 0.5 in a 2600 ms cycle
        // gives 1300 ms.
        animator.setDuration((long) (ANIMATION_CYCLE * (1 - fraction)));
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (float)animation.getAnimatedValue();
                float translation;
                // The progress is written back on each frame so a later call can resume from the
                // same point.
                entry.setAnimationFraction(value);
                if (value < edge)
                {

                    // Slide in: as value goes from 0 to edge, the interpolator input falls from 1
                    // to 0, moving the banner in from the left edge.
                    translation = -CrashLogger.getScreenWidth() * AnimationHelper.slideInterpolator.getInterpolation(1 - (value / edge));
                    stockUpdatedWrapper.setTranslationX(translation);
                }
                else if(value >= edge && value < edgeEnd)
                {
                    // Hold phase: the banner is pinned at 0, and visibility and translation are
                    // set only when they differ, to avoid redundant view updates on each frame.
                    if(stockUpdatedWrapper.getVisibility() != VISIBLE)
                        stockUpdatedWrapper.setVisibility(VISIBLE);

                    if(stockUpdatedWrapper.getTranslationX() != 0)
                        stockUpdatedWrapper.setTranslationX(0);
                }
                else if(value >= edgeEnd)
                {
                    // Slide out: the interpolator input rises from 0 to 1 as value goes from
                    // edgeEnd to 1, moving the banner back off to the left.
                    translation = -CrashLogger.getScreenWidth() * AnimationHelper.slideInterpolator.getInterpolation((value - edgeEnd) / edge);
                    stockUpdatedWrapper.setTranslationX(translation);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                // The counter buttons and save button stay disabled for the whole banner.
                setControlsEnabled(false);
                stockUpdatedWrapper.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                setControlsEnabled(true);
                // The fraction is reset to 0 so a later animateStockUpdated call for this entry
                // sees no banner in progress and returns early.
                entry.setAnimationFraction(0);
                stockUpdatedWrapper.setVisibility(View.GONE);
            }
        });
        // post defers the start to the view's message queue instead of starting inside the current
        // call.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                animator.start();
            }
        });
    }

    /**
     * Unlike setSpinnerState, this leaves counter typing untouched and only toggles the buttons
     * and the save button's content.
     */
    private void setControlsEnabled(boolean enabled)
    {
        counterView.setButtonsClickable(enabled);
        spinnerButton.setContentVisible(enabled);
    }

    @Override
    public void onClick(View v)
    {
        // Save click: the controls are locked first so a second save cannot start while this one
        // is sent.
        if (v.getId() == R.id.btn_spinner_button)
        {
            setControlsEnabled(false);
            counterView.hideKeyboardAndClearFocus();
            // Without a session the connection error is shown and the controls are restored, so
            // the user can retry.
            if (!BravaraApp.hasSession())
            {
                ((BaseActivity) context).showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION);
                setControlsEnabled(true);
                spinnerButton.showButton();
                return;
            }
            stockEntry.setSaving(true);
            // The warehouse and level are captured at click time; finishStockUpdate compares the
            // captured warehouse with the current one to tell whether the view has since moved to
            // another warehouse.
            final long idWarehouse = warehouseId;
            final int stockLevel = counterView.getCurrentValue();
            saving = true;

            // The reason id is sent as a string; with no pending change, both the reason and the
            // notes go as null.
            PickingApi.updateStock(stockEntry.getIdSellable(), idWarehouse, stockLevel, stockEntry.getTempLocation(), stockEntry.isInfinite(), pendingChange != null ? Integer.toString(pendingChange.getReasonId()) : null, pendingChange != null ? pendingChange.getNotes() : null,
             new Callback<Void>()
            {
                @Override
                public void onResponse(final Call<Void> call, Response<Void> response)
                {
                    // An error status is a failed update, not a saved level.
                    if (!response.isSuccessful())
                    {
                        onFailure(call, new Exception(response.message()));
                        return;
                    }
                    // Nothing on the view is touched once the hosting activity is destroyed.
                    if (!(context == null || ((BaseActivity)context).isActivityDestroyed())) {
                        finishStockUpdate(true, stockLevel, idWarehouse);
                        stockEntry.setTempReasonId(-1);
                        stockEntry.setTempNotes("");
                        // The reason was sent with this save; a later save asks for a new one.
                        pendingChange = null;
                        saving = false;
                    }
                }

                @Override
                public void onFailure(final Call<Void> call, final Throwable t)
                {
                    // On failure the request error goes to the activity, and the counter keeps the
                    // unsaved value.
                    if (!(context == null || ((BaseActivity)context).isActivityDestroyed()))
                        {
                            finishStockUpdate(false, stockLevel, idWarehouse);
                            ((BaseActivity) context).handleRequestError(call, t);
                            saving = false;
                        }

                }
               }
             );
        }
    }

    /**
     * Applies the save result to the entry of the warehouse that was saved, which may differ from
     * the warehouse shown now.
     */
    private void finishStockUpdate(boolean completed, int stockLevel, long idWarehouse)
    {
        ProductDetailsStockEntry entry = variant.getWarehousesData().get(idWarehouse);
        // When the view now shows another warehouse, only the data and controls are updated, and
        // no slide or banner plays for the saved warehouse.
        if(idWarehouse != warehouseId)
        {
            if(completed)
                entry.setPhysicalStockLevel(stockLevel);

            entry.setSaving(false);
            setControlsEnabled(true);
            return;
        }
        if(completed)
        {
            // commitCurrentValue is called before the save button slides away, and the banner then
            // starts at 0.01, since a fraction of 0 would make animateStockUpdated return without
            // animating.
            counterView.commitCurrentValue();
            entry.setPhysicalStockLevel(stockLevel);
            spinnerButton.showButton();
            slideSpinnerWrapper(false, true);
            entry.setAnimationFraction(0.01f);
            animateStockUpdated(entry);
        }
        else
        {
            spinnerButton.showButton();
        }
        setControlsEnabled(true);
        entry.setSaving(false);
    }
    
    private void init(Context context)
    {
        this.context = context;
        // The layout is inflated straight into this frame, so the findViewById calls in bindViews
        // look inside it.
        inflate(context, R.layout.layout_product_view, this);    
        bindViews();

        setSoundEffectsEnabled(false);
    }    
    
    private void bindViews()
    {
        productImage = findViewById(R.id.img_product_view);
        editButton = findViewById(R.id.btn_edit_variant);
        titleView = findViewById(R.id.txt_product_view_title);
        skuView = findViewById(R.id.txt_product_view_sku);
        locationView = findViewById(R.id.txt_product_view_location);
        countView = findViewById(R.id.txt_product_view_count);
        counterView = findViewById(R.id.counter_product_view);
        spinnerButton = findViewById(R.id.sb_product_view);
        dividerView = findViewById(R.id.divider_product_view);
        spinnerWrapper = findViewById(R.id.wrapper_product_view_sb);
        stockUpdatedWrapper = findViewById(R.id.wrapper_product_view_stock_updated);

        // View-only users see no counter, save button or count text.
        if(UserAccess.INSTANCE.isViewOnly())
        {
            counterView.setVisibility(View.GONE);
            spinnerButton.setVisibility(View.GONE);
            countView.setVisibility(GONE);
        }
    }

    private void slideSpinnerWrapper(final boolean appear, boolean animate)
    {
        if(animate)
        {
            // Returns when the wrapper is already in the requested state, for example appear true
            // while it is VISIBLE; an INVISIBLE wrapper counts as hidden.
            if(!(appear ^ isSpinnerVisible()))
                return;

            // A GONE wrapper is made INVISIBLE so it takes part in layout before sliding.
            if(spinnerWrapper.getVisibility() == GONE)
                spinnerWrapper.setVisibility(View.INVISIBLE);

            // Measured unconstrained to get its natural width; offset is that width plus
            // DimensionUnits.OFFSET, so at that translation the wrapper is pushed past its own
            // width.
            spinnerWrapper.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.UNSPECIFIED);
            final float offset = spinnerWrapper.getMeasuredWidth() + DimensionUnits.OFFSET;
            // Appearing slides from offset to 0, and hiding slides from 0 to offset.
            final ValueAnimator animator = ValueAnimator.ofFloat(appear ? offset : 0, appear ? 0 : offset);
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float value = (float) animation.getAnimatedValue();
                    spinnerWrapper.setTranslationX(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                    // The wrapper and counter buttons are disabled while the wrapper moves; at the
                    // end both are re-enabled, and a hidden wrapper becomes GONE.
                    AnimationHelper.setViewEnabled(spinnerWrapper, false);
                    counterView.setButtonsClickable(false);
                    spinnerWrapper.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    AnimationHelper.setViewEnabled(spinnerWrapper, true);
                    counterView.setButtonsClickable(true);
                    if (!appear) {
                        spinnerWrapper.setVisibility(GONE);
                    }
                }
            });
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(appear ? AnimationHelper.SHOW_INTERPOLATOR : AnimationHelper.HIDE_INTERPOLATOR);

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    animator.start();
                }
            });
        }
        else
        {
            // The non-animated path sets the final state at once and clears any leftover
            // translation when showing.
            spinnerWrapper.setVisibility(appear ? VISIBLE : GONE);
            if(appear)
                spinnerWrapper.setTranslationX(0);
        }
    }

    @Override
    public void onValueChanged(int newValue, boolean atInitial)
    {
        // The save button shows while the counter differs from its initial value, in either
        // direction, and hides when it returns to it.
        slideSpinnerWrapper(!atInitial, true);
    }

    @Override
    public void onValueTyped(int newValue) {
        // Typed input is ignored entirely while a reason dialog or a save is in progress, so no
        // second dialog opens over the first.
        if (dialogOpen || saving) {//while a reason dialog is open or a save is running, do nothing
            return;
        }

        int newPhysicalLevel = newValue;
        int allocated = stockEntry.getAllocatedStockLevel();
        // Available is the typed physical level minus the allocated level; for example 10 typed
        // with 4 allocated shows 6 available.
        int newAvailable = newPhysicalLevel - allocated;

        stockEntry.setTempPhysicalValue(newPhysicalLevel);
        stockEntry.setAvailableStockLevel(newAvailable);

        setStockCounts(newAvailable, allocated);
        StockEntryChangeReasons changeReasons = (StockEntryChangeReasons) Prefs.getObject("StockEntryChangeReasons");
        // Without the reason requirement, or without cached reasons in Prefs, the counts are
        // updated but no reason is asked for.
        if (!DatabaseInit.getUserData().isStockChangeReasonRequired() || changeReasons == null) {
            return;
        }


        // Returning to the saved level drops any chosen reason; a change in either direction asks
        // for a reason only when none is stored yet (tempReasonId is -1), so further typing keeps
        // the first reason.
        if (newPhysicalLevel == stockEntry.getPhysicalStockLevel()) {
            stockEntry.setTempReasonId(-1);
            stockEntry.setTempNotes(null);
        }
        else if (newPhysicalLevel > stockEntry.getPhysicalStockLevel() && stockEntry.getTempReasonId() == -1)
        { //increasing quantity
            StockAdjustmentReasonDialog dialog = new StockAdjustmentReasonDialog();
            dialog.setIncrease(true);
            dialogOpen = true;

            dialog.setListener(new StockAdjustmentReasonDialog.ReasonListener() {
                @Override
                public void onCancel(DialogFragment dialog) {
                    // Cancel puts the counter, counts and entry back to the saved physical level
                    // and forgets any reason, so nothing unjustified can be saved.
                    stockEntry.setTempPhysicalValue(stockEntry.getPhysicalStockLevel());
                    setCount(stockEntry.getPhysicalStockLevel());
                    setStockCounts(stockEntry.getPhysicalStockLevel() - stockEntry.getAllocatedStockLevel(), stockEntry.getAllocatedStockLevel());
                    counterView.updateTextColors();
                    stockEntry.setTempReasonId(-1);
                    stockEntry.setTempNotes("");
                    pendingChange = null;
                    dialogOpen = false;
                }

                @Override
                public void onConfirm(DialogFragment dialog, int reasonId, String notes) {
                    stockEntry.setTempReasonId(reasonId);
                    stockEntry.setTempNotes(notes);
                    dialogOpen = false;
                    // Confirm stores the reason on the entry and builds the pending change that
                    // the next save will send.
                    pendingChange = new StockAdjustment(stockEntry.getIdSellable(), warehouseId, reasonId, notes);
                }
            });

            // The context must be a BaseActivity, whose fragment manager hosts the dialog.
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "StockAdjustmentReasonDialog");

        }
        else if (newPhysicalLevel < stockEntry.getPhysicalStockLevel() && stockEntry.getTempReasonId() == -1) { //decreasing quantity
            StockAdjustmentReasonDialog dialog = new StockAdjustmentReasonDialog();
            dialog.setIncrease(false);
            dialogOpen = true;

            dialog.setListener(new StockAdjustmentReasonDialog.ReasonListener() {
                @Override
                public void onCancel(DialogFragment dialog) {
                    // Same revert as the increase case: saved level restored, reason cleared.
                    stockEntry.setTempPhysicalValue(stockEntry.getPhysicalStockLevel());
                    setCount(stockEntry.getPhysicalStockLevel());
                    setStockCounts(stockEntry.getPhysicalStockLevel() - stockEntry.getAllocatedStockLevel(), stockEntry.getAllocatedStockLevel());
                    counterView.updateTextColors();
                    stockEntry.setTempReasonId(-1);
                    stockEntry.setTempNotes("");
                    pendingChange = null;
                    dialogOpen = false;
                }

                @Override
                public void onConfirm(DialogFragment dialog, int reasonId, String notes) {
                    stockEntry.setTempReasonId(reasonId);
                    stockEntry.setTempNotes(notes);
                    dialogOpen = false;
                    pendingChange = new StockAdjustment(stockEntry.getIdSellable(), warehouseId, reasonId, notes);
                }

            });

            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "StockAdjustmentReasonDialog");
        }

    }

    public SpinnerButton getBtnSpinner()
    {
        return spinnerButton;
    }

    public CounterView getCounterView()
    {
        return counterView;
    }

    public View getWrapperStockUpdated()
    {
        return stockUpdatedWrapper;
    }

    /**
     * When a dialog closes, the banner for the provider's entry is resumed from its stored
     * fraction; a null provider or entry ends in a caught NullPointerException that is only
     * printed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        try
        {
            animateStockUpdated(stockEntryProvider.getStockEntry());
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }
}
