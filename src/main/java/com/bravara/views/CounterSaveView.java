/*
 * Pairs a CounterView with a spinner button shown inside a sliding wrapper. It listens to the
 * counter and slides the wrapper in when the value moves away from the counter's initial value,
 * then out again when the value returns. While a slide runs, the wrapper and the counter's buttons
 * are disabled, so taps cannot start another change mid-animation.
 */
package com.bravara.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bravara.R;

import hb.AnimationHelper;
import na.DimensionUnits;

public class CounterSaveView extends LinearLayout implements View.OnClickListener, CounterView.CounterChangeListener {
	
	private SpinnerButton spinnerButton;
	private CounterView counterView;
	private View spinnerWrapper;

	public CounterSaveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode())
			return;

		init();
	}
	
	private void init() {
		// Inflates the layout into this view, which the lookups below need to be in place first.
		View.inflate(getContext(), R.layout.layout_counter_save_view, CounterSaveView.this);
		counterView = findViewById(R.id.counter_view);
		spinnerWrapper = findViewById(R.id.wrapper_spinner_button);
		spinnerButton = findViewById(R.id.spinner_button);
		// The wrapper starts hidden, without animation, before the counter listener is attached.
		setWrapperVisible(false, false);
		counterView.setCounterChangeListener(this);
		spinnerButton.setOnBtnClickListener(this);
		setDuplicateParentStateEnabled(false);
		setClipChildren(false);
		setClipToPadding(false);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void onValueChanged(int value, boolean atInitial) {
		// atInitial being true hides the wrapper; false shows it.
		setWrapperVisible(!atInitial, true);
	}

	@Override
	public void onValueTyped(int value) {
		
	}
	
	/**
	 * Show / hide spinner wrapper
	 * 
	 * @param visible
	 * @param animated
	 */
	public void setWrapperVisible(final boolean visible, boolean animated) {
		if (animated) {
			// Returns when the wrapper already matches the request. Because != binds tighter than
			// ^, this is true when visible equals "currently VISIBLE". For example, showing while
			// GONE gives true ^ true = false, so the method proceeds.
			if (visible ^ spinnerWrapper.getVisibility() != VISIBLE)
				return;
			
			// A GONE wrapper is turned INVISIBLE so it can be measured and take part in layout
			// before sliding in.
			if (spinnerWrapper.getVisibility() == GONE)
				spinnerWrapper.setVisibility(INVISIBLE);
			
			// Measuring with an unbounded width gives the wrapper's natural width even while it is
			// not laid out; the zero height spec is also unspecified.
			spinnerWrapper.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			
			float width = spinnerWrapper.getMeasuredWidth() + DimensionUnits.OFFSET;
			// Showing slides translationX from width + OFFSET down to 0, and hiding slides from 0
			// up to that offset, so the wrapper moves in and out from the right.
			final ValueAnimator animator = ValueAnimator.ofFloat(visible ? width : 0, visible ? 0 : width);
			
			animator.removeAllUpdateListeners();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					spinnerWrapper.setTranslationX(value);
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					AnimationHelper.setViewEnabled(spinnerWrapper, false);
					counterView.setButtonsClickable(false);
					spinnerWrapper.setVisibility(VISIBLE);
				};
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					AnimationHelper.setViewEnabled(spinnerWrapper, true);
					counterView.setButtonsClickable(true);
					// Only a hide ends in GONE; a show leaves the wrapper VISIBLE at translation
					// 0.
					if (!visible)
						spinnerWrapper.setVisibility(GONE);
				};
			});
			animator.setDuration(AnimationHelper.DURATION);
			animator.setInterpolator(visible ? AnimationHelper.SHOW_INTERPOLATOR : AnimationHelper.HIDE_INTERPOLATOR);
			
			// The start is posted, so it runs after the current message and the visibility change
			// above has a chance to take effect first.
			post(new Runnable() {
				@Override
				public void run() {
					animator.start();
				}
			});
		}
		else {
			spinnerWrapper.setVisibility(visible ? VISIBLE : GONE);
			// Clears any offset left by an earlier animated hide so the wrapper shows in place.
			if (visible)
				spinnerWrapper.setTranslationX(0);
		}
	}
	
	/* Setters */
	
	public void setOnCounterSaveChangeListener(
			OnCounterSaveChangeListener onCounterValueChangeListener) {
	}
	
	public void setOnCounterSaveClickListener(
			OnCounterSaveClickListener onCounterSaveClickListener) {
	}

	/* Getters */
	
	public CounterView getCounterView() {
		return counterView;
	}
	
	public OnCounterSaveClickListener getOnCounterSaveClickListener() {
		return null;
	}

	public SpinnerButton getSpinnerButton() {
		return spinnerButton;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	/* Save Click Interface */

	public static interface OnCounterSaveClickListener {

	}
	
	/* Change Interface */

	public static interface OnCounterSaveChangeListener {

	}
	
}
