/*
 * Panel that slides up from below to show the result of a scan: a stock take's image, title,
 * expected and allocated counts and location, or an empty message when nothing matched.
 * bindStockTake fills the panel and asks setShowed(true) to slide it in; a single ValueAnimator
 * moves translationY between hiddenOffset (value 1) and 0 (value 0). pendingShow holds the state
 * being slid to, and shown is set only when a slide ends. An empty result hides itself 2000 ms
 * after it settles on screen. Tapping a filled result opens the activity's quantity dialog, and a
 * non-zero entry is stored as the stock take's count.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.activities.BaseActivity;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.StockTakeStockEntry;

import hb.ImageLoader;

import java.util.Locale;

public class ScanResultView extends FrameLayout implements Animator.AnimatorListener,ValueAnimator.AnimatorUpdateListener, View.OnClickListener
{
    private ImageView imageView;
    private TextView titleView;
    private TextView locationView;
    private TextView expectedView;
    private TextView allocatedView;
    private View emptyView;
    private View wrapperView;

    private final String expectedFormat = ResourceHelper.getString(R.string.format_scan_result_expected);
    private final String allocatedFormat = ResourceHelper.getString(R.string.format_scan_result_allocated);

    /**
     * Moving the panel down by the camera toolbar height plus two half offsets places it below its
     * shown position.
     */
    private final static float hiddenOffset =
            ResourceHelper.getDimension(R.dimen.toolbar_camera_height)
            + 2.0f * ResourceHelper.getDimension(R.dimen.offset_half);

    private boolean shown;
    private boolean pendingShow;
    private boolean empty;

    private StockTake stockTake;
    private ValueAnimator animator = new ValueAnimator();
    private final Handler handler = new Handler();

    /**
     * Hides only when the panel still shows an empty result, so a real result bound during the
     * delay stays up.
     */
    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(!empty)
                return;

            if(animator.isRunning())
                animator.cancel();

            setShowed(false);
            handler.removeCallbacks(this);
            handler.removeCallbacksAndMessages(null);
        }
    };

    private final OnClickListener dismissClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            setShowed(false);
        }
    };

    private final OnClickListener confirmClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String enteredAmount = getDialog().getInputText();
            // Empty or zero input returns without hiding the panel or storing a count.
            if(TextUtils.isEmpty(enteredAmount) || Integer.valueOf(enteredAmount) == 0)
                return;
            setShowed(false);
            stockTake.setCount(Integer.valueOf(enteredAmount));
        }
    };

    private ErrorDialog getDialog()
    {
        // The view must live in a BaseActivity, whose dialog manager shows the input dialog.
        return ((BaseActivity) getContext()).getDialogManager();
    }

    public interface OnScanResultClickListener
    {
    }

    public ScanResultView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_scan_result, this);

        imageView = findViewById(R.id.img_scan_result);
        titleView = findViewById(R.id.txt_scan_result_title);
        locationView = findViewById(R.id.txt_scan_result_location);
        expectedView = findViewById(R.id.txt_scan_result_expected);
        allocatedView = findViewById(R.id.txt_scan_result_allocated);
        emptyView = findViewById(R.id.txt_scan_result_empty);
        wrapperView = findViewById(R.id.wrapper_scan_result);

        // Each slide takes 200 ms, and this view handles both the lifecycle and the frame updates.
        animator.setDuration(200);
        animator.addListener(this);
        animator.addUpdateListener(this);

        // The panel starts GONE and already moved to its hidden offset, so the first show slides
        // up from below.
        setVisibility(GONE);
        setTranslationY(hiddenOffset);
        setOnClickListener(this);
    }

    public void bindStockTake(Stock stock, StockTake stockTake)
    {
        if(stockTake == null)
        {
            this.stockTake = null;
            this.empty = true;

            // An empty result cannot be tapped, since there is no stock take to count.
            setClickable(false);
            setEnabled(false);

            emptyView.setVisibility(VISIBLE);
            wrapperView.setVisibility(GONE);

            // An empty result replacing one shown or sliding in restarts the hide delay and skips
            // the show animation, since the view is already on screen.
            if(pendingShow)
            {
                handler.removeCallbacks(hideRunnable);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(hideRunnable, 2000);
                return;
            }
        }
        else
        {
            this.stockTake = stockTake;
            empty = false;

            setClickable(true);
            setEnabled(true);

            emptyView.setVisibility(GONE);
            wrapperView.setVisibility(VISIBLE);

            ImageLoader.load(imageView, stockTake.getImageSrc(), R.drawable.ic_img_placeholder);
            titleView.setText(stockTake.getTitle());
            expectedView.setText(String.format(Locale.getDefault(), expectedFormat, stockTake.getExpectedQuantity()));
            allocatedView.setText(String.format(Locale.getDefault(), allocatedFormat, stockTake.getAllocatedQuantity()));
            if(stockTake.getStockTakeStockEntries() != null)
            {
                // Uses the location of the first entry for this warehouse that has a non-empty
                // location, and falls back to the warehouse title otherwise; for example, an entry
                // for another warehouse sets the title, and a following matching entry "R2"
                // replaces it and ends the loop.
                for(StockTakeStockEntry stockTakeStockEntry : stockTake.getStockTakeStockEntries())
                {
                    if(stockTakeStockEntry.getWarehouseId() == stock.getId() && !TextUtils.isEmpty(stockTakeStockEntry.getLocation()))
                    {
                        locationView.setText(stockTakeStockEntry.getLocation());
                        break;
                    }
                    else
                    {
                        locationView.setText(stock.getTitle());
                    }
                }
            }
            else
            {
                locationView.setText(stock.getTitle());
            }
        }
        // setShowed does nothing if the panel is already shown or sliding in, so the new content
        // simply replaces the old in place.
        setShowed(true);
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        // Becomes visible only for a slide in; clicks are blocked during any slide.
        if(pendingShow)
            setVisibility(VISIBLE);

        setClickable(false);
        setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // A finished slide out leaves the panel GONE; clicks return only for a filled result.
        if(!pendingShow)
            setVisibility(GONE);

        // The shown state changes only when the animation ends; setShowed during a slide
        // compares against pendingShow, the state being slid to.
        shown = pendingShow;

        if(!empty)
        {
            setClickable(true);
            setEnabled(true);
        }

        // An empty result that has settled on screen schedules its own hide after 2000 ms.
        if(shown && empty)
            handler.postDelayed(hideRunnable, 2000);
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
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // value 1 means fully hidden and 0 means in place; for example a 200 px hiddenOffset at
        // value 0.25 gives 50 px.
        float translation = hiddenOffset * ((float) animation.getAnimatedValue());
        setTranslationY(translation);
    }

    @Override
    public void onClick(View v)
    {
        // Taps during a slide or on an empty result do nothing; the dialog opens pre-filled with
        // the current count.
        if(animator.isRunning())
            return;

        if(stockTake == null)
            return;

        getDialog().showInputDialog(stockTake.getTitle(),
                ResourceHelper.getString(R.string.title_enter_actual_quantity),
                BravaraInputLayout.ValidationType.QUANTITY,
                String.valueOf(stockTake.getCount()),
                true,
                null,
                ResourceHelper.getString(R.string.title_cancel),
                ResourceHelper.getString(R.string.title_save),
                null,
                dismissClickListener,
                confirmClickListener);
    }

    public void setOnScanResultClickListener(OnScanResultClickListener listener)
    {
    }

    public void setShowed(boolean newState)
    {
        // Asking for the state shown or being slid to does nothing, so repeated calls do not
        // replay the slide.
        if(newState == pendingShow)
            return;

        pendingShow = newState;

        // Showing animates the value from 1 to 0 (hidden to in place), and hiding animates it from
        // 0 to 1.
        if(newState)
            animator.setFloatValues(1.0f, 0.0f);
        else
            animator.setFloatValues(0.0f, 1.0f);

        animator.start();
    }
}
