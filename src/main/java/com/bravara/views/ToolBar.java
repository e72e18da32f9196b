/*
 * Draws the app's top bar: three square icon slots, an animated title and a switcher between the
 * normal row and a search text field. Each slot keeps its icon resource and click listener in
 * fields; setIconButton and hideView update them and then apply the change at once or animate the
 * icon's size through a ValueAnimator, with createIconListener setting the final enabled and
 * visible state. Taps routed to this view are handled by the slot's current icon, giving back,
 * hamburger, search and cancel icons built-in behaviour. Entering search mode saves the slots and
 * title into LastNormalState and leaving restores them, while field text and editor events are
 * passed on to the search watcher and search listener.
 */
package com.bravara.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import aa.ResourceHelper;
import com.bravara.R;
import com.bravara.activities.BaseActivity;
import com.bravara.activities.MainActivity;
import com.bravara.app.BravaraApp;
import com.bravara.data.NavigationDestination;
import hb.AnimationHelper;
import nb.BarcodeInputListener;
import nb.CameraToolBar;
import common.BaseFragment;

public class ToolBar extends FrameLayout implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {
    /**
     * Read from resources when the class loads; iconSize equals the bar height, so each full-size
     * icon is a square as tall as the bar.
     */
    public static final int toolbarHeight = (int) ResourceHelper.getDimension(R.dimen.toolbar_height);
    public static final int titlePadding = (int) ResourceHelper.getDimension(R.dimen.offset);
    public static final int iconSize = toolbarHeight;

    private Context context;

    private ImageView btnLeft, btnMiddle, btnRight;
    private MyTextSwitcher titleSwitcher;
    private EditText searchEditText;
    private ViewSwitcher modeSwitcher;
    private boolean searchMode;
    private String lastTitle;

    private Animator.AnimatorListener iconsAnimListener;
    /**
     * -1 marks an empty slot; hideView resets a slot to it, and onClick and updateLeftNavigation
     * switch on these values.
     */
    private Integer leftIconRes = -1, rightIconRes = -1, middleIconRes = -1;
    /**
     * Kept per slot so createIconListener can enable a button after an animation only when its
     * slot has a listener.
     */
    private View.OnClickListener leftClickListener, rightClickListener, middleClickListener;
    private TextWatcher searchWatcher;
    private SearchModeListener searchToggleListener;
    private BarcodeScannerListener barcodeListener;
    private CameraToolBar cameraToolBar;
    private boolean hardwareKeyboard = false;
    /**
     * Created during field initialisation, after the icon fields, so its first snapshot holds -1
     * for every slot.
     */
    private final LastNormalState lastNormalState = new LastNormalState();
    /**
     * Read when the title factory makes each view, so a later setTextSize only affects views made
     * after it.
     */
    private float textSize = ResourceHelper.getDimension(R.dimen.text_20);
    private final int textColor = ResourceHelper.getColor(R.color.main_white);

    /**
     * Builds the single-line, end-ellipsized title views for the title switcher, padded on the
     * left by titlePadding.
     */
    private final ViewSwitcher.ViewFactory titleFactory = new ViewSwitcher.ViewFactory() {
        public View makeView() {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setPadding(titlePadding, 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            return textView;
        }
    };

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Updates the slot's icon and listener, then takes one of three paths: animated and not
     * visible grows the icon from nothing; animated, visible and with a new icon runs swapIcon;
     * anything else snaps the button to full size, enabled and opaque. For example a GONE right
     * button set to ic_search with animate=true takes the first path, and a visible ic_search
     * changed to ic_cancel with animate=true takes the second.
     */
    private void setIconButton(ImageView button, View.OnClickListener clickListener, int iconResId, boolean animate) {
        int oldIcon = 0;
        switch (button.getId()) {
            case R.id.btn_toolbar_left:
                oldIcon = leftIconRes;
                leftIconRes = iconResId;
                // A left slot change must update the drawer lock, since only the hamburger icon
                // unlocks it.
                updateLeftNavigation();
                leftClickListener = clickListener;
                break;

            case R.id.btn_toolbar_middle:
                oldIcon = middleIconRes;
                middleIconRes = iconResId;
                middleClickListener = clickListener;
                break;

            case R.id.btn_toolbar_right:
                oldIcon = rightIconRes;
                rightIconRes = iconResId;
                rightClickListener = clickListener;
                break;
        }

        // Taken before the button is changed; when the icon is the same, the immediate path skips
        // reloading the image.
        boolean iconsEquals = (oldIcon == iconResId);
        boolean btnVisible = (button.getVisibility() == View.VISIBLE);

        button.setOnClickListener(clickListener);

        if (animate && !btnVisible) {
            button.setImageResource(iconResId);
            animateIconSize(button, true);
        } else if (animate && btnVisible && !iconsEquals) {
            swapIcon(button, iconResId);
        } else {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            button.setAlpha(1f);
            // Clears margins an earlier size animation may have left, so the button fills the full
            // iconSize square.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            marginParams.setMargins(0, 0, 0, 0);
            marginParams.width = marginParams.height = iconSize;
            button.setLayoutParams(marginParams);
            button.requestLayout();

            if (!iconsEquals) {
                button.setImageResource(iconResId);
            }
        }
    }

    /**
     * Needs findViews to have run; registers this view as text watcher and editor listener so
     * field events pass through the forwarding methods below.
     */
    private void initAnimations() {
        setBackgroundResource(R.color.main_blue);

        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);

        titleSwitcher.setFactory(titleFactory);

        titleSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.toolbar_title_in));
        titleSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.toolbar_title_out));
        modeSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.toolbar_search_in));
        modeSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.toolbar_search_out));
    }

    /**
     * Acts only when hosted by MainActivity: the hamburger icon unlocks the drawer, and any other
     * value, -1 included, locks and closes it.
     */
    private void updateLeftNavigation() {
        if (context != null && context instanceof MainActivity) {
            if (leftIconRes == R.drawable.ic_hamburger) {
                ((MainActivity) context).unlockDrawer();
            } else {
                ((MainActivity) context).lockDrawer();
                ((MainActivity) context).closeDrawer();
            }
        }
    }

    /**
     * At start the button is shown but disabled so it ignores taps mid-animation; at the end it is
     * enabled only if its slot now has a listener, and becomes GONE after a hide. The optional
     * iconsAnimListener hears the same start and end.
     */
    private AnimatorListenerAdapter createIconListener(final View button, final boolean show) {
        return new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);

                if (iconsAnimListener != null) {
                    iconsAnimListener.onAnimationStart(animation);
                }
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boolean buttonEnabled = false;

                switch (button.getId()) {
                    case R.id.btn_toolbar_left:
                        buttonEnabled = leftClickListener != null;
                        break;

                    case R.id.btn_toolbar_middle:
                        buttonEnabled = middleClickListener != null;
                        break;

                    case R.id.btn_toolbar_right:
                        buttonEnabled = rightClickListener != null;
                        break;
                }

                button.setEnabled(buttonEnabled);
                button.setVisibility(show ? View.VISIBLE : View.GONE);

                if (iconsAnimListener != null) {
                    iconsAnimListener.onAnimationEnd(animation);
                }
            }
        };
    }

    /**
     * Views must be found before initAnimations, which uses them; in the layout editor a preview
     * title is shown.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.layout_toolbar, this);

        findViews();
        initAnimations();

        if (isInEditMode()) {
            setTitle(R.string.title_preview_tool_bar);
        }
    }

    private void findViews() {
        btnLeft = findViewById(R.id.btn_toolbar_left);
        btnMiddle = findViewById(R.id.btn_toolbar_middle);
        btnRight = findViewById(R.id.btn_toolbar_right);
        searchEditText = findViewById(R.id.etxt_toolbar_search);
        modeSwitcher = findViewById(R.id.vs_toolbar_mode);
        titleSwitcher = findViewById(R.id.txt_toolbar_title);
    }

    @SuppressLint("NewApi")
    private void animateIconSize(final View button, final boolean show) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(show ? 0 : iconSize, show ?
                iconSize : 0);
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                // The margin fills the gap on each side so the slot keeps an iconSize footprint
                // and the icon stays centred; with iconSize 56 and val 20 the margin is 18, and 20
                // + 2 × 18 = 56.
                int margin = (int) ((iconSize - val) / 2f);
                // Clamped to the 0 to 1 range because the fraction is used as alpha directly.
                float alpha = Math.max(0, Math.min(valueAnimator.getAnimatedFraction(), 1));

                layoutParams.width = layoutParams.height = (int) val;
                marginParams.setMargins(margin, margin, margin, margin);
                button.setAlpha(show ? alpha : 1 - alpha);
                button.requestLayout();
            }
        });
        valueAnimator.addListener(createIconListener(button, show));
        valueAnimator.setDuration(AnimationHelper.DURATION);
        valueAnimator.setInterpolator(show ? AnimationHelper.SHOW_INTERPOLATOR : AnimationHelper.HIDE_INTERPOLATOR);
        // Started from a posted runnable, so it begins on a later turn of the UI thread's message
        // queue rather than inside the caller.
        post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });
    }

    @SuppressLint("NewApi")
    private void swapIcon(final ImageView button, final int newIconRes) {
        button.setAlpha(1f);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 1);
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.LayoutParams buttonLayoutParams = button.getLayoutParams();
            ViewGroup.MarginLayoutParams buttonMarginLayoutParams = (ViewGroup.MarginLayoutParams)
                    buttonLayoutParams;

            boolean drawableSwapped = false;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = valueAnimator.getAnimatedFraction();
                float val = iconSize * AnimationHelper.SWAP_INTERPOLATOR.getInterpolation(alpha);
                int margin = (int) ((iconSize - val) / 2f);

                // the new drawable is set once, halfway through the animation
                if (alpha >= 0.5f && !drawableSwapped) {
                    drawableSwapped = true;
                    button.setImageResource(newIconRes);
                }

                buttonLayoutParams.width = buttonLayoutParams.height = (int) val;
                buttonMarginLayoutParams.setMargins(margin, margin, margin, margin);

                button.requestLayout();
            }
        });
        // Uses the show listener, so the button ends VISIBLE and is enabled only if its slot has a
        // listener.
        valueAnimator.addListener(createIconListener(button, true));
        valueAnimator.setDuration(500);
        post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });
    }

    public void setCameraMode(boolean add, boolean animate, BarcodeInputListener barcodeInputListener) {
        setCameraModeWithCallback(add, animate, barcodeInputListener, null);
    }

    /**
     * Passes straight to cameraToolBar, which exists only after initCameraToolBar has run;
     * setCameraMode passes a null camera listener.
     */
    public void setCameraModeWithCallback(boolean add, boolean animate, BarcodeInputListener barcodeInputListener, CameraToolBar.CameraListener cameraListener) {
        cameraToolBar.setCameraMode(add, animate);
        cameraToolBar.setBarcodeInputListener(barcodeInputListener);
        cameraToolBar.setCameraListener(cameraListener);
    }

    /**
     * Resets the camera bar first, then attaches the given listeners.
     */
    public void resetCameraMode(BarcodeInputListener barcodeInputListener, CameraToolBar.CameraListener cameraListener) {
        cameraToolBar.reset();
        cameraToolBar.setBarcodeInputListener(barcodeInputListener);
        cameraToolBar.setCameraListener(cameraListener);
    }

    public void setLeftButton(View.OnClickListener clickListener, int iconResId, boolean animate) {
        setIconButton(btnLeft, clickListener, iconResId, animate);
    }

    public void hideLeftButton(boolean animate) {
        hideView(btnLeft, animate);
    }

    public void setMiddleButton(View.OnClickListener clickListener, int iconResId, boolean animate) {
        setIconButton(btnMiddle, clickListener, iconResId, animate);
    }

    public void hideMiddleButton(boolean animate) {
        hideView(btnMiddle, animate);
    }

    public void setRightButton(View.OnClickListener clickListener, int iconResId, boolean animate) {
        setIconButton(btnRight, clickListener, iconResId, animate);
    }

    public void hideRightButton(boolean animate) {
        hideView(btnRight, animate);
    }

    /**
     * Puts the search icon on the right slot with this view as listener, so a tap opens search
     * mode through onClick; the watcher and listener are kept for the search field.
     */
    public void setSearchButton(boolean animate, TextWatcher searchWatcher, SearchModeListener
            searchToggleListener) {
        this.searchWatcher = searchWatcher;
        this.searchToggleListener = searchToggleListener;
        setIconButton(btnRight, this, R.drawable.ic_search, animate);
    }

    public void setTitle(int titleResId) {
        setTitleRes(titleResId, false);
    }

    public void setTitle(String title) {
        setTitleText(title, false);
    }

    /**
     * With animated true the switcher's in and out animations run through setText, while
     * setCurrentText replaces the text without them. The title is stored in lastTitle for
     * LastNormalState.save.
     */
    public void setTitleRes(int titleResId, boolean animated) {
        titleSwitcher.setVisibility(View.VISIBLE);
        if (animated) {
            titleSwitcher.setText(titleResId);
        } else {
            titleSwitcher.setCurrentText(titleResId);
        }
        lastTitle = ResourceHelper.getString(titleResId);
    }

    public void setTitleText(String title, boolean animated) {
        titleSwitcher.setVisibility(View.VISIBLE);
        if (animated) {
            titleSwitcher.setText(title);
        } else {
            titleSwitcher.setCurrentText(title);
        }
        lastTitle = title;
    }

    public void setTitleForClass(Class<? extends BaseFragment> clazz) {
        setTitleText(NavigationDestination.findTitleByClass(clazz), false);
    }

    /**
     * Unlike setTitleForClass, keeps the current title when the class has no non-empty title.
     */
    public void setTitleByClassAnimated(Class<? extends BaseFragment> clazz, boolean animated) {
        String title = NavigationDestination.findTitleByClass(clazz);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title, animated);
        }
    }

    /**
     * Field text changes reach the current searchWatcher, if any; with it null they go nowhere.
     */
    public void afterTextChanged(Editable editable) {
        if (searchWatcher != null) {
            searchWatcher.afterTextChanged(editable);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (searchWatcher != null) {
            searchWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    public ImageView getBtnLeft() {
        return btnLeft;
    }

    public ImageView getBtnMiddle() {
        return btnMiddle;
    }

    public ImageView getBtnRight() {
        return btnRight;
    }

    public CameraToolBar getCameraToolBar() {
        return cameraToolBar;
    }

    public EditText getEtxtSearch() {
        return searchEditText;
    }

    public LastNormalState getLastNormalState() {
        return lastNormalState;
    }

    public String getLastNormalStateTitle() {
        return lastTitle;
    }

    public BarcodeScannerListener getOnBarcodeScannerListener() {
        return barcodeListener;
    }

    public MyTextSwitcher getTextSwitcher() {
        return titleSwitcher;
    }

    public float getToolBarHeight() {
        return toolbarHeight;
    }

    public void initCameraToolBar() {
        cameraToolBar = new CameraToolBar(this);
    }

    /**
     * Handles taps by the slot's current icon, and only for slots whose listener is this view,
     * such as those set by setBackButton, setHamburgerLeftButton and setSearchButton. On the left,
     * back returns through MainActivity or finishes another BaseActivity, and hamburger toggles
     * the drawer. On the right, search opens and cancel closes search mode, then the search
     * listener is told.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_left:
                switch (leftIconRes) {
                    case R.drawable.ic_back:
                        if (context != null) {
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).navigateBack();
                            } else if (context instanceof BaseActivity) {
                                ((BaseActivity) context).finish();
                            }
                        }
                        break;

                    case R.drawable.ic_hamburger:
                        if (context != null && context instanceof MainActivity) {
                            ((MainActivity) context).toggleDrawer();
                        }
                        break;
                }
                break;

            case R.id.btn_toolbar_right:
                switch (rightIconRes) {
                    case R.drawable.ic_search:
                        setSearchModeEnabled(true);
                        if (searchToggleListener != null) {
                            searchToggleListener.onSearchModeOpen(view);
                        }
                        break;

                    case R.drawable.ic_cancel:
                        setSearchModeEnabled(false);
                        if (searchToggleListener != null) {
                            searchToggleListener.onSearchModeClose(view);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter on a key event or the IME done action submits; false is returned so the event is
        // not consumed and the editor's own handling still runs.
        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_DONE)
                && searchToggleListener != null) {
            searchToggleListener.onSearchSubmit();
        }

        return false;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchWatcher != null) {
            searchWatcher.onTextChanged(s, start, before, count);
        }
    }

    /**
     * While set, losing focus makes the search field take it back at once; passing false installs
     * nothing.
     */
    public void setAlwaysRequestFocus(boolean requestFocus) {
        if (requestFocus) {
            getEtxtSearch().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        getEtxtSearch().requestFocus();
                    }
                }
            });
        }
    }

    public void setBackButton(Activity activity) {
        setBackButton(false);
    }

    /**
     * Shows the back icon on the left with this view as listener, so onClick handles the tap.
     */
    public void setBackButton(boolean animate) {
        setIconButton(btnLeft, this, R.drawable.ic_back, animate);
    }

    public void setButtonsEnabled(boolean enabled) {
        btnLeft.setEnabled(enabled);
        btnMiddle.setEnabled(enabled);
        btnRight.setEnabled(enabled);
    }

    public void setHamburgerLeftButton(boolean animate) {
        setIconButton(btnLeft, this, R.drawable.ic_hamburger, animate);
    }

    public void setHardwareKeyboard(boolean hardwareKeyboard) {
        this.hardwareKeyboard = hardwareKeyboard;
    }

    public boolean isHardwareKeyboard() {
        return hardwareKeyboard;
    }

    /**
     * Resets the slot to empty before hiding, so createIconListener finds no listener and leaves
     * the button disabled. A button already GONE is not animated, and the immediate path also
     * detaches its click listener.
     */
    public void hideView(View view, boolean animate) {
        switch (view.getId()) {
            case R.id.btn_toolbar_left:
                leftIconRes = -1;
                updateLeftNavigation();
                leftClickListener = null;
                break;

            case R.id.btn_toolbar_middle:
                middleIconRes = -1;
                middleClickListener = null;
                break;

            case R.id.btn_toolbar_right:
                rightIconRes = -1;
                rightClickListener = null;
                break;
        }

        if (animate && view.getVisibility() != View.GONE) {
            animateIconSize(view, false);
        } else {
            view.setVisibility(View.GONE);
            view.setEnabled(false);
            view.setOnClickListener(null);
        }
    }

    /**
     * Receives the start and end of every icon size and swap animation.
     */
    public void setIconsListenerAdapter(Animator.AnimatorListener listener) {
        iconsAnimListener = listener;
    }

    public void setInputMethodListener(boolean enable) {

    }

    public void setOnBarcodeScannerListener(BarcodeScannerListener listener) {
        barcodeListener = listener;
    }

    public void setOnSearchToggleClickListener(SearchModeListener listener) {
        searchToggleListener = listener;
    }

    /**
     * Returns early when the flag already matches or the switcher already shows the matching
     * child, where child 1 is the search field. For example enabling with searchMode false and
     * child 0 goes ahead, and enabling a second time returns at once.
     */
    public void setSearchModeEnabled(boolean enabled) {
        boolean alreadyEnabled = searchMode == enabled;
        boolean alreadySwitched = (modeSwitcher.getDisplayedChild() == 1) == enabled;

        if (alreadyEnabled || alreadySwitched) {
            return;
        }

        searchMode = enabled;
        if (enabled) {
            // Saved before any slot changes so the snapshot holds the normal buttons and title.
            // The left search icon has no listener, so it ends disabled, and the right cancel icon
            // sends taps back to onClick.
            lastNormalState.save();
            setLeftButton(null, R.drawable.ic_search, true);
            hideMiddleButton(true);
            setRightButton(this, R.drawable.ic_cancel, true);
            modeSwitcher.setDisplayedChild(1);
            searchEditText.setSelection(0);
            BravaraApp.showKeyboard(searchEditText);
        } else {
            // Restore runs first so the normal title and buttons are back before the field is
            // cleared; clearing the text still reaches the searchWatcher.
            lastNormalState.restore();
            searchEditText.setText("");
            BravaraApp.hideKeyboardAndClearFocus(searchEditText);
            modeSwitcher.setDisplayedChild(0);
        }
    }

    public void setSearchTextWatcher(TextWatcher searchWatcher) {
        this.searchWatcher = searchWatcher;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setToolBarEnabled(boolean enabled) {
        btnLeft.setEnabled(enabled);
        btnRight.setEnabled(enabled);
        btnMiddle.setEnabled(enabled);
    }

    public interface BarcodeScannerListener {

        void onBarcodeScanned(String barcode);
    }

    /**
     * Snapshot of one icon slot: whether it was visible, its icon resource and its listener.
     */
    public class ButtonSlot {

        private boolean visible;
        private Integer iconRes;
        private View.OnClickListener clickListener;

        public ButtonSlot(boolean visible, Integer iconRes, View.OnClickListener clickListener) {
            this.visible = visible;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }

    }

    /**
     * Holds the normal-mode slots at index 0 left, 1 middle and 2 right, plus the title, to carry
     * them through search mode.
     */
    public class LastNormalState {

        private final ButtonSlot[] buttonStates;
        private String lastTitle;

        public LastNormalState() {
            buttonStates = new ButtonSlot[]{new ButtonSlot(false, leftIconRes, null), new
                    ButtonSlot(false, middleIconRes, null), new ButtonSlot(false, rightIconRes,
                    null)};
        }

        /**
         * Reapplies the snapshot without animation. Left and right are hidden when they were saved
         * hidden, but the middle slot is only ever shown again, so one saved hidden stays as
         * search mode left it, hidden.
         */
        public void restore() {
            setTitleText(lastNormalState.lastTitle, false);
            if (lastNormalState.buttonStates[0].visible) {
                setLeftButton(lastNormalState.buttonStates[0].clickListener, lastNormalState
                        .buttonStates[0].iconRes, false);
            } else {
                hideLeftButton(false);
            }
            if (lastNormalState.buttonStates[1].visible) {
                setMiddleButton(lastNormalState.buttonStates[1].clickListener, lastNormalState
                        .buttonStates[1].iconRes, false);
            }
            if (lastNormalState.buttonStates[2].visible) {
                setRightButton(lastNormalState.buttonStates[2].clickListener, lastNormalState
                        .buttonStates[2].iconRes, false);
            } else {
                hideRightButton(false);
            }
        }

        /**
         * Copies each slot's live icon, listener and visibility, and the current title.
         */
        public void save() {
            buttonStates[0].visible = btnLeft.getVisibility() == View.VISIBLE;
            buttonStates[0].iconRes = leftIconRes;
            buttonStates[0].clickListener = leftClickListener;
            buttonStates[1].visible = btnMiddle.getVisibility() == View.VISIBLE;
            buttonStates[1].iconRes = middleIconRes;
            buttonStates[1].clickListener = middleClickListener;
            buttonStates[2].visible = btnRight.getVisibility() == View.VISIBLE;
            buttonStates[2].iconRes = rightIconRes;
            buttonStates[2].clickListener = rightClickListener;
            lastTitle = ToolBar.this.lastTitle;
        }

        /**
         * Lets callers change what restore will show for the left or right slot while search mode
         * is on.
         */
        public void setLeftState(boolean visible, Integer iconRes, View.OnClickListener listener) {
            buttonStates[0].visible = visible;
            buttonStates[0].iconRes = iconRes;
            buttonStates[0].clickListener = listener;
        }

        public void setRightState(boolean visible, Integer iconRes, View.OnClickListener listener) {
            buttonStates[2].visible = visible;
            buttonStates[2].iconRes = iconRes;
            buttonStates[2].clickListener = listener;
        }
    }

    /**
     * Open and close are called after the mode has switched; submit follows Enter or the done
     * action.
     */
    public interface SearchModeListener {

        void onSearchModeOpen(View view);

        void onSearchModeClose(View view);

        void onSearchSubmit();
    }
}
