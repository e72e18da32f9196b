/*
 * A number picker made of minus and plus buttons around a switcher of editable text fields. It
 * keeps an integer currentValue inside an inclusive range. Values arrive in three ways: button
 * taps step by one with an animation, typed text is parsed and clamped in afterTextChanged, and
 * callers use setCount, setInitialValue or commitCurrentValue. initialValue is the saved baseline:
 * text equal to it is gray, and CounterChangeListener hears when the value moves onto or off it.
 * reset detaches the field listeners, and rebindListeners attaches them again.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravara.R;

import hb.AnimationHelper;
import na.DimensionUnits;

public class CounterView extends LinearLayout implements View.OnClickListener, OnBackDoneEditText.OnBackDoneListener, View.OnFocusChangeListener, TextWatcher {

	private Context context;
	private MyTextSwitcher counterSwitcher;
	private View btnMinus;
	private View btnPlus;
	private CounterChangeListener counterChangeListener;
	private OnClickListener minusClickListener, plusClickListener;
	private View requestCounter;
	/**
	 * previousValue holds the value from before the last setCurrentValue, and parse failures fall
	 * back to it. currentValue starts at 1 and is moved to 0 by setupListeners during
	 * construction.
	 */
	private int initialValue = 0, currentColor = DEFAULT_TEXT_COLOR, currentValue = 1, previousValue = 0;
	/**
	 * Inclusive bounds, with index 0 as the minimum and index 1 as the maximum.
	 */
	private int[] valueRange = { 0, 999 };
	
	/**
	 * Resolved once, when the class is initialized.
	 */
	public static final int DEFAULT_TEXT_COLOR = ResourceHelper.getColor(R.color.main_grayish_brown);
	public static final int GRAY_TEXT_COLOR = ResourceHelper.getColor(R.color.main_gray);
	public static final long ANIMATION_DURATION = AnimationHelper.DURATION;

	public CounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void resetInitialValue() {
		// Puts the baseline one below the minimum, so no in-range value counts as initial; for
		// example, a range of 0..999 gives an initialValue of -1. The current value is then
		// redrawn without animation.
		initialValue = valueRange[0] - 1;
		animateToValue(currentValue, false);
	}

	public void rebindListeners() {
		setupEditTexts();
		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
	}

	public void setEditable(boolean usable) {
		// A button at its range limit is passed as null in place of the view, so it is left out
		// when the others are enabled.
		boolean forbidMinus = usable && currentValue <= valueRange[0];
		boolean forbidPlus = usable && currentValue >= valueRange[1];
		AnimationHelper.setViewsEnabled(usable, forbidMinus ? null : btnMinus, forbidPlus ? null : btnPlus, counterSwitcher, counterSwitcher.getChildAt(0), counterSwitcher.getChildAt(1));
		// apply gray color
		if (!usable) {
			// Disabled fields are forced gray whether or not they hold the initial value.
			int count = counterSwitcher.getChildCount();
			for (int i=0; i<count; i++) {
				((EditText) counterSwitcher.getChildAt(i)).setTextColor(GRAY_TEXT_COLOR);
			}
		}
	}

	private void init(Context context) {
		this.context = context;
		View.inflate(context, R.layout.layout_counter, this);
		findViews();
		setupListeners();
	}
	
	/**
	 * sets the initial value range, where min <= value <= max
	 * @param min
	 * @param max
	 */
	public void setRange(int min, int max){
		// An inverted range is ignored and the old one is kept. The current value is not clamped
		// to the new range here.
		if (min > max){
			return;
		}		
		valueRange[0] = min;
		valueRange[1] = max;
	}

	private void findViews() {
		counterSwitcher = findViewById(R.id.ts_counter);
		btnMinus = findViewById(R.id.btn_counter_minus);
		btnPlus = findViewById(R.id.btn_counter_plus);
		requestCounter = findViewById(R.id.request_counter);
	}
	
	/**
	 * Checks if the current value is within the range
	 */
	private boolean isValueInRange(){
		return currentValue >= valueRange[0] && currentValue <= valueRange[1];
	}

	private void setupListeners() {
		setupEditTexts();
		btnMinus.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		animateToValue(0, false);
	}

	private void setupEditTexts() {
		int count = counterSwitcher.getChildCount();
		((TransitionDrawable) counterSwitcher.getBackground()).setCrossFadeEnabled(true);
		for (int i=0; i<count; i++) {
			OnBackDoneEditText edit = (OnBackDoneEditText) counterSwitcher.getChildAt(i);
			edit.addTextChangedListener(this);
			edit.setOnFocusChangeListener(this);
			edit.setOnBackDoneListener(this);
		}
		clearAllFocus();
	}

	private void updateText() {
		EditText editText = (EditText) counterSwitcher.getCurrentView();
		String currText = String.valueOf(currentValue);
		// Setting the text goes through the text watcher, so afterTextChanged runs again. The
		// canonical digits then match and stay in range, so no further rewrite happens.
		editText.setText(currText);
		// Keeps the cursor at the end while the user is typing.
		if (editText.hasFocus())
			editText.setSelection(currText.length());
	}
	
	private void setCurrentValue(int value) {
		previousValue = currentValue;
		currentValue = value;
	}

	public boolean isAtInitialValue() {
		return initialValue == currentValue;
	}

	public void reset() {
		int count = counterSwitcher.getChildCount();
		clearAllFocus();
		for (int i=0; i<count; i++) {
			OnBackDoneEditText edit = (OnBackDoneEditText) counterSwitcher.getChildAt(i);
			edit.clearTextWatchers();
			edit.setOnFocusChangeListener(null);
			edit.setOnBackDoneListener(null);
			edit.setText(DimensionUnits.DEFAULT_TEXT);
		}
		// The watchers were removed above, so setting DEFAULT_TEXT is not parsed into
		// currentValue. Range and baseline are then pinned to 999 and the control is disabled.
		setRange(999, 999);
		setInitialValue(999);
		updateTextColors();
		setEditable(false);
	}

	public void hideKeyboardAndClearFocus() {
		if (counterSwitcher == null){ 
			return;
		} 
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(counterSwitcher.getCurrentView().getApplicationWindowToken(), 0);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Moves focus onto requestCounter so the text fields lose it before the posted clearing
		// runs.
		requestCounter.requestFocus();
		
		clearAllFocus();
	}
	
	private void clearAllFocus(){
		// Posted, so the clearing runs only after the current event has been handled.
		post(new Runnable() {
    		@Override
    		public void run() {
    			int count = counterSwitcher.getChildCount();
    			for (int i=0; i<count; i++) {
    				View child = counterSwitcher.getChildAt(i);
    				if (child != null) {
    					child.clearFocus();
    				}
    			}
    			View childInFocus = getFocusedChild();
    			if (childInFocus != null){
    				childInFocus.clearFocus();
    			}
    			clearFocus(); 
    		}
		});
	}

	// [IMPORTANT:] use setCount(int count) for animation
	
	public void animateToValue(int destValue, boolean animated) {
		// Targets outside the range are dropped. An animated call to the current value is also
		// dropped, while a non-animated one still rewrites the text; resetInitialValue and
		// setInitialValue rely on that to refresh the display.
		if (destValue < valueRange[0] || destValue > valueRange[1] || animated && currentValue == destValue) {
			return;
		}
		
		// The direction is taken before currentValue changes and picks the plus or minus
		// animations.
		boolean up = destValue > currentValue;
		setCurrentValue(destValue);
		
		if (animated) {
			counterSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, up ? R.anim.counter_plus_in : R.anim.counter_minus_in));
			counterSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, up ? R.anim.counter_plus_out : R.anim.counter_minus_out));
			counterSwitcher.setText(String.valueOf(currentValue));
		}	
		else {
			counterSwitcher.setCurrentText(String.valueOf(currentValue));
		}
	}

	// [IMPORTANT:] use commitCurrentValue() for saving entered value
	
	public void setInitialValue(int value) {
		// The value is clamped into range: with a range of 0..999, 1500 stores 999 and -3 stores
		// 0.
		initialValue = Math.max(valueRange[0], Math.min(valueRange[1], value));
		animateToValue(currentValue, false);
	}

	public void commitCurrentValue() {
		// Makes the current value the new baseline, then redraws it without animation.
		animateToValue(initialValue = currentValue, false);
	}

	public void setCount(int destValue) {
		animateToValue(destValue, true);
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public int getInitialValue() {
		return initialValue;
	}

	public View getBtnMinus() {
		return btnMinus;
	}

	public View getBtnPlus() {
		return btnPlus;
	}

	public void setCounterChangeListener(CounterChangeListener counterChangeListener) {
		this.counterChangeListener = counterChangeListener;
	}

	public void updateTextColors() {
		boolean atInitial = isAtInitialValue();
		// Gray marks the baseline; any other value gets the default color.
		int newColor = atInitial ? GRAY_TEXT_COLOR : DEFAULT_TEXT_COLOR;
		boolean changed = currentColor != newColor;
		currentColor = newColor;
		// The listener fires only when the color flips, which means the value has moved onto or
		// off the baseline. It receives the baseline, not the current value.
		if (changed && counterChangeListener != null) {
			counterChangeListener.onValueChanged(initialValue, atInitial);
		}
		int count = counterSwitcher.getChildCount();
		for (int i=0; i<count; i++) {
			EditText edit = (EditText) counterSwitcher.getChildAt(i);
			// Plus signs are stripped before each field's text is compared to the baseline.
			String text = edit.getText().toString().replaceAll("\\+", "");
			edit.setTextColor(text.equals(String.valueOf(initialValue)) ? GRAY_TEXT_COLOR : DEFAULT_TEXT_COLOR);
		}
	}

	public void setButtonsClickable(boolean clickable) {
		AnimationHelper.setViewsClickable(clickable, btnMinus, btnPlus, counterSwitcher, counterSwitcher.getChildAt(0), counterSwitcher.getChildAt(1));
	}

	public void setOnMinusClickListener(OnClickListener onClickListener) {
		this.minusClickListener = onClickListener;
	}

	public void setOnPlusClickListener(OnClickListener onClickListener) {
		this.plusClickListener = onClickListener;
	}

	public void updateButtonStates(){				
		AnimationHelper.setViewEnabled(btnMinus, currentValue > valueRange[0]);
		AnimationHelper.setViewEnabled(btnPlus, currentValue < valueRange[1]);
	}

	/* Events */

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
	@Override
	public void setPressed(boolean pressed) {
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		// An emptied field snaps to the minimum, and its text is rewritten.
		if (TextUtils.isEmpty(editable)) {
			setCurrentValue(valueRange[0]);
			updateText();	
		}
		else {
			String text = editable.toString();
			// Only 0 or a number without leading zeros passes as it is. Anything else keeps just
			// its digits, loses leading zeros and is clamped. For example, "0042" becomes 42, "00"
			// becomes 0 and "-5" becomes 5.
			if (!text.matches("0|[1-9]{1}\\d*")) {
				String digits = text.replaceAll("\\D", "").replaceFirst("(?<=\\A\\-?)(0+)(?=[^\\.])", "");
				try {
					// A digit-free string such as "abc", or one too long for an int, fails to
					// parse and restores previousValue. previousValue itself stays as it was in
					// that case.
					setCurrentValue(Math.max(valueRange[0], Math.min(Integer.parseInt(digits), valueRange[1])));
				} 
				catch (NumberFormatException e) {
					currentValue = previousValue;
				}
				updateText();
			}
			else {
				try {
					setCurrentValue(Integer.parseInt(text));
					if (!isValueInRange()){
						// Example: with a range of 0..999, typing "1200" clamps to 999 and
						// rewrites the text.
						setCurrentValue(Math.max(valueRange[0], Math.min(currentValue, valueRange[1])));
						updateText();
					}
				} catch (NumberFormatException e) {
					currentValue = previousValue;
					updateText();
				}
			}
		}
		// The listener gets the value after clamping, before colors and button states are
		// refreshed.
		if (counterChangeListener != null) {
			counterChangeListener.onValueTyped(currentValue);
		}
		updateTextColors();
		updateButtonStates();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden and focus cleared, then the value steps down by one with
		// animation. animateToValue ignores a step below the minimum, yet the buttons still lock
		// and the minus listener still receives the click.
		case R.id.btn_counter_minus:
			hideKeyboardAndClearFocus();
			setCount(currentValue - 1);
			lockButtonsFor(ANIMATION_DURATION);
			if (minusClickListener != null) {
				minusClickListener.onClick(v);
			}
			break;

		case R.id.btn_counter_plus:
			hideKeyboardAndClearFocus();
			setCount(currentValue + 1);
			lockButtonsFor(ANIMATION_DURATION);
			if (plusClickListener != null) {
				plusClickListener.onClick(v);
			}
			break;
		}
	}

	private void lockButtonsFor(long duration) {
		// A zero-to-one animator used only as a timer: the buttons become unclickable when it
		// starts and clickable again when it ends.
		ValueAnimator animator = ValueAnimator.ofInt(0, 1);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				setButtonsClickable(false);
			}
			@Override public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				setButtonsClickable(true);
			}
		});
		animator.start();
	}

	@Override public void onFocusChange(View v, boolean hasFocus) {
		Drawable drawable = counterSwitcher.getBackground();
		if (drawable == null){
			return;
		}
		TransitionDrawable background = (TransitionDrawable) drawable;
		// Checks the visible field rather than v, so the highlight follows whichever switcher
		// child is shown.
		if (counterSwitcher.getCurrentView().hasFocus()) {
			background.startTransition((int) ANIMATION_DURATION);
		}
		else {
			background.reverseTransition((int) ANIMATION_DURATION);
		}
	}

	@Override public void onDone() {
		hideKeyboardAndClearFocus();
	}

	@Override public void onBack() {
		hideKeyboardAndClearFocus();
	}

	/* Change Interface */
	
	public static interface CounterChangeListener {

		/**
		 * Called from updateTextColors with the baseline and a flag for whether the current value
		 * equals it.
		 */
		void onValueChanged(int initialValue, boolean equalsToInitial);
		/**
		 * Called after every text edit with the parsed and clamped value.
		 */
		void onValueTyped(int value);

	}
	
}
