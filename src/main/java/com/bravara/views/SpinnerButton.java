/*
 * Shows a text button that, when tapped, animates into a progress wheel and back, using an inner
 * view switcher whose two children are the text button and the spinner view. A tap on either child
 * asks animateTo for the other state and then calls the matching user listener. animateTo attaches
 * animation listeners that start or stop the wheel and hide the content while the switch runs.
 * setSpinning decides whether the spinner view accepts taps at all, and the measured size is kept
 * for callers.
 */
package com.bravara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.bravara.R;
import hb.AnimationHelper;

public class SpinnerButton extends ViewSwitcher implements View.OnClickListener {

    /**
     * Optional callbacks run after the built-in switch when the text button or the spinner is
     * tapped; either may be null.
     */
    private View.OnClickListener onBtnClickListener, onSpinnerClickListener;
    private ViewSwitcher viewSwitcher;
    private TextView btnText;
    private View btnSpin;
    private Context context;
    private ProgressWheel progressWheel;

    /**
     * Last size reported by onSizeChanged; both stay 0 until the first layout.
     */
    private int viewWidth, viewHeight;
    /**
     * When true the spinner view is clickable and setContentVisible may show it again; changed
     * only through setSpinning.
     */
    private boolean spinning = false;

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    private void initView(Context context) {
        this.context = context;

        // Inflates layout_spinner_button as children of this view; findViews must come after,
        // since the ids only resolve once inflated.
        inflate(context, R.layout.layout_spinner_button, this);
        findViews();
        setupListeners();
    }

    private void findViews() {
        viewSwitcher = findViewById(R.id.vs_spinner_button);
        btnText = findViewById(R.id.btn_spinner_button);
        btnSpin = findViewById(R.id.btn_spinner_button_spin);
        progressWheel = findViewById(R.id.pw_spinner_button);
    }

    private void setupListeners() {
        btnText.setOnClickListener(this);
        // Starts with the spinner not clickable and no spinner listener; the wheel itself never
        // takes taps, so clicks land on btnSpin.
        setSpinning(false, null);
        AnimationHelper.setClickable(progressWheel, false);
    }

    /**
     * Hiding applies to the switcher, the text and the spinner view, but showing restores the
     * spinner view only while spinning; for example visible=true with spinning=false leaves
     * btnSpin hidden, while visible=false hides it whatever spinning is.
     */
    public void setContentVisible(boolean visible) {
        AnimationHelper.setVisible(visible, viewSwitcher, btnText);
        if (spinning && visible || !visible) {
            AnimationHelper.setVisible(visible, btnSpin);
        }
    }

    /**
     * The spinner view is clickable only when spinning is true, and the listener argument is
     * stored only on the false branch, so setSpinning(true, x) keeps the spinner listener set
     * earlier. The click listener is bound to this view each time so taps reach onClick.
     */
    public void setSpinning(boolean spinning, View.OnClickListener onSpinnerClickListener) {
        this.spinning = spinning;
        if (spinning) {
            AnimationHelper.setClickable(btnSpin, true);
        } else {
            AnimationHelper.setClickable(btnSpin, false);
            setOnSpinnerClickListener(onSpinnerClickListener);
        }
        btnSpin.setOnClickListener(this);
    }

    /**
     * Switches the inner switcher to the state's view with that state's animations, and does
     * nothing for null or when that view is already shown; showNext moves to the following child,
     * so the early return is what keeps it from advancing when the target is current.
     */
    public void animateTo(SpinnerState state) {
        if (state == null) {
            return;
        }

        if (viewSwitcher.getCurrentView().getId() == state.viewId) {
            return;
        }

        // Loaded fresh on each call, so the listeners set below apply only to this switch.
        Animation inAnim = AnimationUtils.loadAnimation(context, state.inAnim);
        Animation outAnim = AnimationUtils.loadAnimation(context, state.outAnim);

        // Going to the spinner: the wheel starts as the spinner comes in, the content is hidden
        // during the move and shown again at the end.
        if (state.viewId == SpinnerState.SPINNER.viewId) {
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    progressWheel.spin();
                    setContentVisible(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setContentVisible(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (state.viewId == SpinnerState.BTN.viewId) {
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setContentVisible(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressWheel.stopSpinning();
                    setContentVisible(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        viewSwitcher.setInAnimation(inAnim);
        viewSwitcher.setOutAnimation(outAnim);
        viewSwitcher.showNext();
    }

    public TextView getBtnText() {
        return btnText;
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void showButton() {
        animateTo(SpinnerState.BTN);
    }

    public void showSpinner() {
        animateTo(SpinnerState.SPINNER);
    }

    /**
     * Each tap switches to the other child first, then calls the user callback with the tapped
     * view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_spinner_button:
                showSpinner();

                if (onBtnClickListener != null) {
                    onBtnClickListener.onClick(v);
                }
                break;

            case R.id.btn_spinner_button_spin:
                showButton();

                if (onSpinnerClickListener != null) {
                    onSpinnerClickListener.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setOnBtnClickListener(View.OnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public void setOnSpinnerClickListener(View.OnClickListener onSpinnerClickListener) {
        this.onSpinnerClickListener = onSpinnerClickListener;
    }

    public void setText(String text) {
        btnText.setText(text);
    }

    public void setText(int resId) {
        btnText.setText(resId);
    }

    /**
     * Each state pairs the id of the child to show with the animation for that child coming in and
     * the one for the child leaving; animateTo compares viewId with the current child's id.
     */
    public enum SpinnerState {
        BTN(R.id.btn_spinner_button, R.anim.button_save_btn_in, R.anim.button_save_load_out),
        SPINNER(R.id.btn_spinner_button_spin, R.anim.button_save_load_in, R.anim.button_save_btn_out),
        ;
        public final int viewId;
        public final int inAnim;
        public final int outAnim;

        SpinnerState(int viewId, int inAnim, int outAnim) {
            this.viewId = viewId;
            this.inAnim = inAnim;
            this.outAnim = outAnim;
        }
    }
}
