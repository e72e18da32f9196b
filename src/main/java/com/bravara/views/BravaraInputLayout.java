/*
 * Wraps a Material TextInputLayout around an EditText and checks, and for numeric types rewrites,
 * what the user types according to a ValidationType chosen with setValidationType (NONE until
 * then). Each text change runs afterTextChanged, which calls validate. validate dispatches to one
 * validator that updates the shared fields currentText, empty and errorText and may rewrite the
 * field with this watcher detached. Then afterTextChanged shows the error, flips the bottom-line
 * ViewSwitcher between its two children, and reports the result to the ValidationListener. Taps on
 * the right-hand icon are routed by the icon's resource id to password toggling, search or barcode
 * callbacks.
 */
package com.bravara.views;

import aa.EmailValidator;
import aa.ResourceHelper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.material.textfield.TextInputLayout;
import com.bravara.R;
import com.bravara.app.BravaraApp;

import hb.InputFilters;
import na.DimensionUnits;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The layout registers itself on its own EditText as text watcher, focus listener, IME-back
 * listener and, once a right icon is set, touch listener, so all input events come back to this
 * one object.
 */
public class BravaraInputLayout extends TextInputLayout implements View.OnFocusChangeListener, EditTextBackEvent.OnImeBackListener, View.OnTouchListener, TextWatcher {
    /**
     * Resolved once when the class is loaded; onTouch adds it to the EditText's right edge when
     * deciding whether a tap hit the right icon.
     */
    private static final float ICON_OFFSET = ResourceHelper.getDimension(R.dimen.offset);
    /**
     * Kept in fields so setShowEmptyLineAsError can switch the bottom line without animation and
     * then put these animations back.
     */
    private final Animation inAnimation;
    private final Animation outAnimation;
    private EditTextFocusChangeListener editTextFocusChangeListener;
    private SearchClickListener searchClickListener;
    private BarcodeClickListener barcodeClickListener;
    private ValidationListener validationListener;
    private ViewSwitcher bottomLineSwitcher;
    private ValidationType validationType;
    private Drawable leftIcon, rightIcon;
    /**
     * currentText is the value as the last validator left it: without the currency prefix for
     * price types, without the suffix for PERCENT and SUFFIX, and clamped for QTY; the decimal
     * validators compare its length with the new text to tell a deletion from an insertion.
     */
    private String priceCurrency, suffix, currentText;
    private String errorText, hintText;
    /**
     * empty is set from the raw text in validate, and validatePercent and validateDecimalPrice may
     * overwrite it after cleaning; valid holds the result of the last validation and stays false
     * until the first text change.
     */
    private boolean empty, valid;
    private boolean passwordVisible;
    private boolean showEmptyLineAsError;
    /**
     * Resource id of the current right icon; onTouch switches on it to pick the action for a tap.
     */
    private int rightIconRes;
    private View requestView;
    /**
     * Inclusive [minimum, maximum] used only by validateQty; defaults to 0 and 1000000.
     */
    private int[] quantityRange;
    /**
     * Read once in initViews, so an id set later on this view is not seen by the listeners that
     * receive it.
     */
    private int viewId;

    /**
     * Both constructors set the same defaults before initViews, because initViews registers the
     * text watcher and a switch on a null validationType would throw a NullPointerException on the
     * first text change.
     */
    public BravaraInputLayout(Context context) {
        super(context);

        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vil_plate_in);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vil_plate_out);
        showEmptyLineAsError = false;

        priceCurrency = "";
        suffix = "";
        currentText = "";
        validationType = ValidationType.NONE;
        quantityRange = new int[]{0, 1000000};

        initViews();
    }

    public BravaraInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vil_plate_in);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vil_plate_out);
        showEmptyLineAsError = false;

        priceCurrency = "";
        suffix = "";
        currentText = "";
        validationType = ValidationType.NONE;
        quantityRange = new int[]{0, 1000000};

        initViews();
    }

    private void initViews() {
        // Inflation must come first: getEditText and findViewById below return nothing until the
        // layout's children exist.
        inflate(getContext(), R.layout.layout_input_layout, this);

        viewId = getId();

        setHintTextAppearance(R.style.EditTextHint);
        setHintAnimationEnabled(true);
        // With true, the overriding setErrorEnabled below only passes the flag to the superclass;
        // errorText is untouched.
        setErrorEnabled(true);

        getEditText().addTextChangedListener(this);
        getEditText().setOnFocusChangeListener(this);
        // The cast below requires the inflated EditText to be an EditTextBackEvent and throws
        // ClassCastException otherwise; its IME-back callback lets onImeBack drop focus when the
        // keyboard is dismissed.
        getEditText().setCursorVisible(true);
        ((EditTextBackEvent) getEditText()).setOnEditTextImeBackListener(this);

        // Reflection reaches the superclass's private mErrorView to resize and recolour the error
        // text; if the field is missing or not yet created, the exception is swallowed and the
        // default styling stays.
        try {
            Field errorView = TextInputLayout.class.getDeclaredField("mErrorView");
            errorView.setAccessible(true);
            TextView text = (TextView) errorView.get(this);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(R.dimen.text_12));
            text.setTextColor(DimensionUnits.ERROR_TEXT_COLOR);
        } catch (Exception e) {
        }

        // Child 0 of the switcher is the normal line and child 1 the error line, as chosen in
        // afterTextChanged and setShowEmptyLineAsError.
        bottomLineSwitcher = findViewById(R.id.vs_input_layout);
        bottomLineSwitcher.setInAnimation(inAnimation);
        bottomLineSwitcher.setOutAnimation(outAnimation);

        // this view takes the focus when the input gives it up
        requestView = findViewById(R.id.request);
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Moves the caret to index currentText.length(), which for price fields counts only the number
     * and not the currency prefix in front of it.
     */
    public void showKeyboard() {
        BravaraApp.showKeyboardOption(getEditText(), true);
        getEditText().setSelection(currentText.length());
    }

    /**
     * MAIL and PASSWORD fields need this call to show their message, because afterTextChanged
     * stores their error without displaying it.
     */
    public void showError() {
        setError(errorText);
    }

    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        resetFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Runs after every edit. Validation first updates currentText, empty and errorText, and the
     * display and listener steps below read those fields.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        valid = validate(editable.toString());

        // For MAIL and PASSWORD the message is held back until showError, so it does not flash
        // while the user is still typing.
        if (validationType != ValidationType.MAIL && validationType != ValidationType.PASSWORD) {
            setError(errorText);
        }

        // The normal line is shown for valid text, or for empty text unless empty counts as an
        // error. For example, a QUANTITY field (showEmptyLineAsError true) cleared to "" gives
        // valid false and empty true, so shouldShowOffLine is false and the error line (child 1)
        // is shown.
        boolean shouldShowOffLine = (valid || (!showEmptyLineAsError && empty));

        // A ViewSwitcher holds two children, so showNext toggles between them; it is called only
        // when the wanted child is not already shown, which avoids replaying the animation.
        if (bottomLineSwitcher.getCurrentView() != bottomLineSwitcher.getChildAt(shouldShowOffLine ? 0 : 1)) {
            bottomLineSwitcher.showNext();
        }

        // The listener gets the cleaned currentText, not the raw editable, so price and percent
        // listeners never see the prefix or suffix.
        if (validationListener != null) {
            validationListener.onValidate(viewId, currentText, valid);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * empty is taken from the raw text before dispatch; the mail, password, SKU and
     * verification-code validators read it. Types without a case fall to default, return false and
     * leave currentText as it was.
     */
    private boolean validate(String text) {
        empty = TextUtils.isEmpty(text);

        switch (validationType) {
            case PASSWORD:
                return validatePassword(text);
            case MAIL:
                return validateMail(text);
            case NAME:
                return validateAnyText(text);
            case FIRST_NAME:
                return validateFirstOrLastName(text);
            case LAST_NAME:
                return validateFirstOrLastName(text);
            case PRICE:
                return validatePrice(text);
            case PRICE_NO_ERROR:
                return validateDecimalPrice(text);
            case INTEGER:
                currentText = text;
                return true;
            case PERCENT:
                return validatePercent(text);
            case SUFFIX:
                return validatePercent(text);
            case QUANTITY:
                return validateQuantity(text);
            case QTY:
                return validateQty(text);
            case PHONE:
                return validatePhone(text);
            case SEARCH_NAME:
                return validateAnyText(text);
            case SKU:
                return validateSku(text);
            case BARCODE:
                return validateBarcode(text);
            case NONE:
                return validateNone(text);
            case VERIFICATION_CODE:
                return validateVerificationCode(text);
            default:
                break;
        }

        return false;
    }

    /**
     * Only empty text or exactly "0" is rejected, with ERROR_ZERO_QUANTITY stored; any other text,
     * such as "5", clears the stored error and is valid.
     */
    private boolean validateQuantity(String text) {
        currentText = text;

        if (TextUtils.isEmpty(text) || (text.length() == 1 && text.charAt(0) == '0')) {
            setErrorHint(ERROR_ZERO_QUANTITY);
            return false;
        } else {
            setErrorHint(null);
            return true;
        }
    }
    /**
     * Serves PERCENT and SUFFIX. It strips the suffix (used as a regex in replaceAll), then
     * returns the number with at most five integer digits and two decimals, writes it back
     * followed by the suffix and places the caret. Empty input becomes "0" with the caret at 1.
     * Text that InputFilters.matchesDecimal rejects (arguments 5, 0, 2) is rebuilt from its digits
     * and dots.
     */
    private boolean validatePercent(String text) {
        int selection = getEditText().getSelectionStart();
        String cleanString = text.trim().replaceAll(suffix, "");
        int minSelection = Math.min(selection, cleanString.length());
        empty = TextUtils.isEmpty(cleanString);

        if (!empty) {
            if (!InputFilters.matchesDecimal(cleanString, 5, 0, 2)) {
                // Drops every character that is neither a digit nor a dot, so "1a2%" becomes "12".
                String filteredString = cleanString.replaceAll("[\\D&&[^\\.]]", "");

                empty = TextUtils.isEmpty(filteredString);

                if (!TextUtils.isEmpty(filteredString)) {
                    StringBuilder sb = new StringBuilder(filteredString);
                    char firstChar = filteredString.charAt(0);

                    // A leading '0' or '.' followed only by digits, with the caret in the first
                    // two places, is turned into "0." plus the rest: for example, "05" with the
                    // caret at 1 and currentText "0" becomes "0.5" with the caret at 2. If the
                    // text got shorter than currentText, which means a deletion, it is left alone
                    // and the caret goes to 0.
                    if (minSelection < 2 && (firstChar == '0' || firstChar == '.') && filteredString.substring(1).matches("\\d+")) {
                        if (currentText.length() > filteredString.length()) {
                            selection = 0;
                        } else {
                            sb.replace(0, 1, "0.");
                            filteredString = sb.toString();
                            selection = 2;
                        }
                    } else if (minSelection == 2 && firstChar == '0' && filteredString.length() > 1 && filteredString.charAt(1) == '0') {
                        sb.insert(1, ".");
                        filteredString = sb.toString();
                        selection = priceCurrency.length() + filteredString.length();
                    }

                    // Moves the caret left by the number of leading zeros the next line removes:
                    // "007" with the caret at 3 loses "00", so the caret goes to 1.
                    selection -= filteredString.length() - filteredString.replaceAll("(?<=\\A\\-?)(0+)(?=[^\\.])", "").length();

                    // The first pattern strips leading zeros unless a dot follows them, and the
                    // second writes "0." for a bare or zero-led dot: "00.5" becomes "0.5", and
                    // ".5" becomes "0.5".
                    filteredString = filteredString.replaceAll("(?<=\\A\\-?)(0+)(?=[^\\.])", "").replaceAll("(?<=\\A\\-?)(0*)\\.", "0.");

                    int indexOfDecimal = filteredString.indexOf(".");

                    // Without a dot only the integer cap applies: "1234567" is cut to "12345".
                    if (indexOfDecimal == -1) {
                        if (filteredString.length() > 5) {
                            filteredString = filteredString.substring(0, 5);
                        }
                    } else {
                        // Every dot is removed and one is put back at the first dot's position,
                        // capped at 5, and then the fraction is cut to two digits. For example,
                        // "123456.789" becomes "12345.67", and "1.2.3" becomes "1.23".
                        filteredString = filteredString.replaceAll("\\.", "");

                        sb = new StringBuilder(filteredString.replaceAll("\\.", ""));

                        if (indexOfDecimal > 5) {
                            sb.insert(5, ".");
                            indexOfDecimal = 5;
                        } else {
                            sb.insert(indexOfDecimal, ".");
                        }

                        filteredString = sb.toString();

                        if (filteredString.length() - 1 - indexOfDecimal > 2) {
                            filteredString = filteredString.substring(0, indexOfDecimal + 1 + 2);
                        }
                    }
                } else {
                    // Nothing was left after filtering, so the field falls back to "0".
                    filteredString = "0";
                    selection = 1;
                }

                cleanString = filteredString;
            }
        } else {
            cleanString = "0";
            selection = 1;
        }

        currentText = cleanString;

        // The result is invalid only while the number ends in a dot, as in "12.": indexOf gives 2
        // and length - 1 is 2; text without a dot gives -1 and counts as valid.
        boolean valid = cleanString.indexOf(".") != currentText.length() - 1;

        // Detaching the watcher keeps the setText below from calling afterTextChanged again from
        // inside this validation; it is re-attached right after the caret is placed.
        getEditText().removeTextChangedListener(this);

        getEditText().setText(String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, currentText, suffix));
        // The caret is clamped to the number's length, so it never lands in the suffix.
        getEditText().setSelection(Math.max(0, Math.min(selection, currentText.length())));

        getEditText().addTextChangedListener(this);

        return valid;
    }

    /**
     * Serves PRICE_NO_ERROR. It follows validatePercent step for step, with a seven-digit integer
     * cap and the currency as a prefix. selection is the caret measured from the end of the
     * prefix, and newSelection is the absolute caret that is finally set. For example, with
     * currency "$", emptying the field gives "$0" with the caret at 2.
     */
    private boolean validateDecimalPrice(String text) {
        int selection = getEditText().getSelectionStart() - priceCurrency.length();
        int newSelection = getEditText().getSelectionStart();

        // The currency symbol is removed as plain text, so a symbol such as "$" is removed too.
        String cleanString = text.replace(priceCurrency, "");

        empty = TextUtils.isEmpty(cleanString);

        if (empty) {
            cleanString = "0";
            newSelection = priceCurrency.length() + 1;
        } else {
            if (!InputFilters.matchesDecimal(cleanString, 7, 0, 2)) {
                String filteredString = cleanString.replaceAll("[\\D&&[^\\.]]", "");

                empty = TextUtils.isEmpty(filteredString);

                if (!TextUtils.isEmpty(filteredString)) {
                    StringBuilder sb = new StringBuilder(filteredString);
                    char firstChar = filteredString.charAt(0);

                    // Same rule as in validatePercent, but the caret targets are shifted by the
                    // prefix length: "$05" typed with the number-relative caret at 1 becomes
                    // "$0.5" with the caret at 3.
                    if (selection < 2 && (firstChar == '0' || firstChar == '.') && filteredString.substring(1).matches("\\d+")) {
                        if (currentText.length() > filteredString.length()) {
                            newSelection = priceCurrency.length();
                        } else {
                            sb.replace(0, 1, "0.");
                            filteredString = sb.toString();
                            newSelection = 2 + priceCurrency.length();
                        }
                    } else if (selection == 2 && firstChar == '0' && filteredString.length() > 1 && filteredString.charAt(1) == '0') {
                        sb.insert(1, ".");
                        filteredString = sb.toString();
                        newSelection = priceCurrency.length() + filteredString.length();
                    }

                    newSelection -= filteredString.length() - filteredString.replaceAll("(?<=\\A\\-?)(0+)(?=[^\\.])", "").length();

                    filteredString = filteredString.replaceAll("(?<=\\A\\-?)(0+)(?=[^\\.])", "").replaceAll("(?<=\\A\\-?)(0*)\\.", "0.");

                    int indexOfDecimal = filteredString.indexOf(".");

                    // The integer part is capped at seven digits here: "12345678" is cut to
                    // "1234567", and "12345678.9" becomes "1234567.9".
                    if (indexOfDecimal == -1) {
                        if (filteredString.length() > 7) {
                            filteredString = filteredString.substring(0, 7);
                        }
                    } else {
                        filteredString = filteredString.replaceAll("\\.", "");

                        sb = new StringBuilder(filteredString.replaceAll("\\.", ""));

                        if (indexOfDecimal > 7) {
                            sb.insert(7, ".");
                            indexOfDecimal = 7;
                        } else {
                            sb.insert(indexOfDecimal, ".");
                        }

                        filteredString = sb.toString();

                        if (filteredString.length() - 1 - indexOfDecimal > 2) {
                            filteredString = filteredString.substring(0, indexOfDecimal + 1 + 2);
                        }
                    }

                    cleanString = filteredString;
                } else {
                    cleanString = "0";
                    newSelection = priceCurrency.length() + 1;
                }
            }
        }

        currentText = cleanString;

        // As in validatePercent, only a trailing dot such as "3." makes the value invalid.
        boolean valid = cleanString.indexOf(".") != currentText.length() - 1;

        getEditText().removeTextChangedListener(this);

        getEditText().setText(String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, priceCurrency, currentText));
        // The lower bound of the clamp keeps the caret out of the currency prefix, and the upper
        // bound keeps it within the new text.
        getEditText().setSelection(Math.max(priceCurrency.length(), Math.min(newSelection, getEditText().getText().length())));

        getEditText().addTextChangedListener(this);

        return valid;
    }

    private boolean validatePrice(String text) {
        // PRICE delegates formatting to InputFilters.formatPrice. An empty field shows the
        // blank-price error and stays empty.
        String cleanString = text.replace(priceCurrency, "");

        boolean valid = true;

        // Unlike the decimal validators, an empty PRICE field is not replaced with "0"; it is
        // marked invalid, and afterTextChanged both shows the error and switches to the error
        // line.
        empty = TextUtils.isEmpty(cleanString);

        if (empty) {
            setErrorHint(ERROR_PRICE_BLANK);
            valid = false;
            currentText = "";
        } else {
            currentText = InputFilters.formatPrice(cleanString);
            setErrorHint(null);
        }

        getEditText().removeTextChangedListener(this);

        // The caret is computed before setText changes the text, from the old caret clamped
        // between the prefix length and the prefix plus the length of the unformatted input.
        int newSelectedPosition = Math.max(priceCurrency.length(), Math.min(cleanString.length() + priceCurrency.length(), getEditText().getSelectionStart()));

        getEditText().setText(String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, priceCurrency, currentText));
        getEditText().setSelection(newSelectedPosition);

        getEditText().addTextChangedListener(this);

        // Strips the currency once more after display, so getCurrentText and the
        // ValidationListener receive the value without it.
        currentText = currentText.replace(priceCurrency, "");

        return valid;
    }

    private boolean validateVerificationCode(String text) {
        // Valid only when non-empty with at least six characters. A short code such as "123"
        // stores ERROR_INVALID_VERIFICATION_CODE; an empty field is invalid but stores no message.
        boolean valid = !empty && text.length() >= 6;

        setErrorHint(!valid && !empty ? ERROR_INVALID_VERIFICATION_CODE : null);

        currentText = text;

        return valid;
    }

    private boolean validateMail(String mail) {
        // EmailValidator.isValid decides the format. As with the verification code, an empty
        // address is invalid but stores no message, and only non-empty invalid text gets
        // ERROR_INVALID_MAIL.
        final boolean valid = !empty && EmailValidator.isValid(mail);

        String message = null;

        if (!valid && !empty) {
            message = ERROR_INVALID_MAIL;
        }

        setErrorHint(message);

        currentText = mail;

        return valid;
    }

    private boolean validateAnyText(String text) {
        currentText = text;
        return true;
    }

    /**
     * Shared by FIRST_NAME and LAST_NAME: the text is invalid as soon as the prohibited-symbols
     * pattern finds any match, and the stored message follows that result.
     */
    private boolean validateFirstOrLastName(String text) {
        currentText = text;

        boolean hasProhibitedSymbols = DimensionUnits.PROHIBITED_SYMBOLS_PATTERN.matcher(text).find();

        if (hasProhibitedSymbols) {
            setErrorHint(ERROR_PROHIBITED_SYMBOLS);
        } else {
            setErrorHint(null);
        }

        return !hasProhibitedSymbols;
    }

    /**
     * Empty SKU text skips the pattern check and counts as valid; only a match on non-empty text
     * is rejected.
     */
    private boolean validateSku(String text) {
        currentText = text;

        boolean hasProhibitedSymbols = false;

        if (empty) {
            setErrorHint(null);
        } else if (DimensionUnits.PROHIBITED_SYMBOLS_PATTERN.matcher(text).find()) {
            setErrorHint(ERROR_PROHIBITED_SYMBOLS);
            hasProhibitedSymbols = true;
        } else {
            setErrorHint(null);
        }

        return !hasProhibitedSymbols;
    }

    private boolean validateBarcode(String text) {
        currentText = text;
        setErrorHint(null);
        return true;
    }

    /**
     * Serves QTY. Plain digits without a leading zero whose value lies in 1..maximum are accepted
     * untouched. Anything else is rewritten into the range and written back, and the result is
     * true only when the final value was above the minimum before clamping.
     */
    private boolean validateQty(String text) {
        try {
            // "0" passes this pattern but fails qty > 0, so it takes the rewrite path below, where
            // it stays "0" and the method returns false.
            if (!TextUtils.isEmpty(text) && text.matches("0|[1-9]{1}\\d*")) {
                int qty = Integer.parseInt(text);
                if (qty > 0 && qty < quantityRange[1] + 1) {
                    currentText = String.valueOf(qty);
                    return true;
                }
            }

            getEditText().removeTextChangedListener(this);

            boolean isWrong = false;
            boolean validation = false;

            int previousLength = text.length();

            // Non-digits are stripped first, then leading zeros, keeping the last one: "-5"
            // becomes "5", and "000" becomes "0".
            text = text.replaceAll("\\D", "");
            text = text.replaceAll("(?<=\\A)(0+)(?=[^\\.])", "");

            int currentLength = text.length();

            if (TextUtils.isEmpty(text)) {
                isWrong = true;
                currentText = String.valueOf(quantityRange[0]);
            } else {
                int val = Integer.parseInt(text);
                // Values are clamped to quantityRange: "1500000" becomes "1000000", with isWrong
                // set and the method still returning true.
                isWrong = val < quantityRange[0];
                boolean isMore = val > quantityRange[1];
                validation = val > quantityRange[0];

                if (isWrong) {
                    val = quantityRange[0];
                } else if (isMore) {
                    val = quantityRange[1];
                }

                currentText = String.valueOf(val);

                isWrong = isWrong || isMore;
            }

            getEditText().setText(currentText);

            // The caret jumps to the end only when the value was clamped or characters were
            // removed.
            if (isWrong || previousLength != currentLength) {
                getEditText().setSelection(currentText.length());
            }

            getEditText().addTextChangedListener(this);

            return validation;
        } catch (NumberFormatException e) {
            return validateQty(String.valueOf(quantityRange[0]));
        }
    }

    private boolean validatePhone(String text) {
        currentText = text;

        return true;
    }

    /**
     * Empty passwords are invalid with no message; non-empty ones shorter than four characters,
     * such as "abc", store ERROR_PASSWORD_BIGGER; four or more characters are valid.
     */
    private boolean validatePassword(String password) {
        currentText = password;

        boolean valid;

        String message = null;

        if (empty) {
            valid = false;
        } else {
            if (password.length() < 4) {
                valid = false;
                message = ERROR_PASSWORD_BIGGER;
            } else {
                valid = true;
            }
        }

        setErrorHint(message);

        return valid;
    }

    private boolean validateNone(String text) {
        currentText = text;
        return true;
    }

    /**
     * Returns early when no error is shown, so a field without an error is not touched.
     */
    public void clearError() {
        if (TextUtils.isEmpty(getError())) {
            return;
        }

        setError(null);
    }

    /**
     * Redraws the EditText with the stored left and right icons at their intrinsic sizes; the top
     * and bottom drawables are cleared.
     */
    public void refreshIcons() {
        getEditText().setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null);
    }

    public String getCurrentText() {
        return currentText;
    }

    public EditTextFocusChangeListener getOnEditTextFocusChangeListener() {
        return editTextFocusChangeListener;
    }

    public ValidationListener getOnValidationListener() {
        return validationListener;
    }

    private void togglePasswordVisibility() {
        // The casts require rightIcon to be a TransitionDrawable, which setRightIcon prepares for
        // ic_password. The 200 ms transition runs forward when the text is revealed and in reverse
        // when it is masked again.
        if (passwordVisible) {
            ((TransitionDrawable) rightIcon).reverseTransition(200);
            getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisible = false;
        } else {
            ((TransitionDrawable) rightIcon).startTransition(200);
            getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisible = true;
        }

        // After each switch the typeface is reset to Typeface.DEFAULT and the caret goes to the
        // end of the text.
        getEditText().setTypeface(Typeface.DEFAULT);
        getEditText().setSelection(getEditText().getText().length());
    }

    /**
     * Reports whether the EditText holds any text, not whether it has input focus; before the
     * EditText exists, the superclass answer is used.
     */
    @Override
    public boolean isFocused() {
        if (getEditText() == null) {
            return super.isFocused();
        } else {
            return !TextUtils.isEmpty(getEditText().getText());
        }
    }

    /**
     * The external listener is told first. For PERCENT and PRICE_NO_ERROR, a zero value is cleared
     * when focus arrives, and on leaving the value is formatted with
     * DimensionUnits.DECIMAL_FORMAT. Both setText calls pass through afterTextChanged and the
     * validator like typed input. If currentText does not parse, the trace is printed and the text
     * is left as is.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (editTextFocusChangeListener != null) {
            editTextFocusChangeListener.onEditTextFocus(this, view, hasFocus);
        }

        if (validationType == ValidationType.PERCENT || validationType == ValidationType.PRICE_NO_ERROR) {
            try {
                Double value = Double.parseDouble(getCurrentText());

                if (hasFocus && value == 0D) {
                    getEditText().setText("");
                } else if (!hasFocus) {
                    getEditText().setText(DimensionUnits.DECIMAL_FORMAT.format(value));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on ACTION_UP at or right of the EditText's right edge plus ICON_OFFSET minus the
     * right drawable's width. This needs a right compound drawable, which setRightIcon sets before
     * registering this listener. A hit is rewritten to ACTION_CANCEL before this layout's
     * onTouchEvent sees it. Returning true consumes the event, so the EditText does not handle it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (getEditText().getRight() + ICON_OFFSET - getEditText().getCompoundDrawables()[2].getBounds().width())) {
            // ic_cancel has no case here: a tap on it is only cancelled.
            switch (rightIconRes) {
                case R.drawable.ic_password:
                    togglePasswordVisibility();
                    break;
                case R.drawable.ic_search_blue:
                    if (searchClickListener != null) {
                        searchClickListener.onSearchClick(viewId);
                    }
                    break;
                case R.drawable.ic_scan:
                    if (barcodeClickListener != null) {
                        barcodeClickListener.onBarcodeClick();
                    }
                    break;
            }

            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }

    /**
     * setText(null) still runs afterTextChanged and the current validator; empty and valid are
     * then forced afterwards, so whatever that validation produced is overridden before focus is
     * dropped.
     */
    public void reset() {
        getEditText().setSelection(0);
        getEditText().setText(null);
        empty = true;
        valid = false;
        resetFocus();
    }

    /**
     * Focus is cleared from the focused child, the EditText and the layout, and requestFocus comes
     * last so that requestView ends up holding it.
     */
    public void resetFocus() {
        if (getFocusedChild() != null) {
            getFocusedChild().clearFocus();
        }
        getEditText().clearFocus();
        clearFocus();
        refreshDrawableState();
        requestView.requestFocus();
    }

    public void setBottomLineEnabled(boolean enabled) {
        bottomLineSwitcher.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * The null check covers calls made before the EditText is attached.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (getEditText() != null) {
            getEditText().setEnabled(enabled);
        }
    }

    /**
     * Disabling errors also clears the stored message, so afterTextChanged's setError(errorText)
     * then shows nothing.
     */
    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

        if (!enabled) {
            errorText = null;
            setErrorHint(errorText);
        }
    }

    /**
     * Only stores the message; it is displayed by afterTextChanged, or by showError for MAIL and
     * PASSWORD.
     */
    public void setErrorHint(String errorText) {
        this.errorText = errorText;
    }

    /**
     * setValidationType overwrites hintText and resets the hint for every type except SUFFIX, so a
     * custom hint must be set after the type.
     */
    public void setHint(int hintRes) {
        hintText = ResourceHelper.getString(hintRes);
        super.setHint(hintText);
    }

    public void setLeftIcon(int drawableRes) {
        leftIcon = ResourceHelper.getDrawable(drawableRes);
        refreshIcons();
    }

    public void setOnBarcodeClickListener(BarcodeClickListener barcodeClickListener) {
        this.barcodeClickListener = barcodeClickListener;
    }

    public void setOnCancelClickListener(CancelClickListener cancelClickListener) {
    }

    public void setOnEditTextFocusChangeListener(EditTextFocusChangeListener editTextFocusChangeListener) {
        this.editTextFocusChangeListener = editTextFocusChangeListener;
    }

    public void setOnSearchClickListener(SearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public void setOnValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    /**
     * priceCurrency is updated before setText because setText triggers afterTextChanged, and the
     * price validators then strip and re-add the new prefix.
     */
    public void setPriceCurrency(String currency) {
        String oldCurrency = priceCurrency;
        priceCurrency = currency;
        // The old currency is removed from the current text before the new one is added, so the
        // text never holds two.
        getEditText().setText(String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, priceCurrency, getEditText().getText().toString().replace(oldCurrency, "")));
    }

    /**
     * The resource id is kept for onTouch. ic_cancel is tinted main_blue with MULTIPLY.
     * ic_password, when it is a TransitionDrawable, gets cross-fading and starts with the text
     * masked. The touch listener is set on every call.
     */
    public void setRightIcon(int drawableRes) {
        rightIcon = ResourceHelper.getDrawable(drawableRes);
        rightIconRes = drawableRes;

        switch (drawableRes) {
            case R.drawable.ic_cancel:
                rightIcon.setColorFilter(new PorterDuffColorFilter(ResourceHelper.getColor(R.color.main_blue), PorterDuff.Mode.MULTIPLY));
                break;
            case R.drawable.ic_password:
                if (rightIcon instanceof TransitionDrawable) {
                    ((TransitionDrawable) rightIcon).setCrossFadeEnabled(true);
                    getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }

        getEditText().setOnTouchListener(this);

        refreshIcons();
    }

    /**
     * Acts only while currentText is empty: the switcher jumps to child 1 when empty counts as an
     * error and to child 0 otherwise. The animations are removed around showNext so the jump is
     * instant, then restored. With text present, the next afterTextChanged picks the line.
     */
    public void setShowEmptyLineAsError(boolean show) {
        showEmptyLineAsError = show;

        if (TextUtils.isEmpty(currentText) && bottomLineSwitcher.getCurrentView() != bottomLineSwitcher.getChildAt(showEmptyLineAsError ? 1 : 0)) {
            bottomLineSwitcher.setInAnimation(null);
            bottomLineSwitcher.setOutAnimation(null);
            bottomLineSwitcher.showNext();
            bottomLineSwitcher.setInAnimation(inAnimation);
            bottomLineSwitcher.setOutAnimation(outAnimation);
        }
    }

    /**
     * oldSuffix is used as a regex when it is removed, and the setText triggers afterTextChanged,
     * so the active validator reformats the text.
     */
    public void setSuffix(String suffix) {
        String oldSuffix = this.suffix;
        this.suffix = suffix;
        getEditText().setText(String.format(Locale.US, DimensionUnits.CONCAT_FORMAT, this.suffix, getEditText().getText().toString().replaceAll(oldSuffix, "")));
    }

    public void setText(String text) {
        getEditText().setText(text);
    }

    /**
     * The type is stored first because setRightIcon, setShowEmptyLineAsError and setErrorEnabled
     * below all run with it in place. Each case picks the input type, filters, hint and error
     * settings. SKU, SUFFIX and NONE keep whatever filters were set before.
     */
    public void setValidationType(ValidationType validationType) {
        this.validationType = validationType;

        switch (validationType) {
            case PASSWORD:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                setPasswordVisibilityToggleEnabled(false);
                setRightIcon(R.drawable.ic_password);
                setShowEmptyLineAsError(false);
                hintText = TITLE_PASSWORD;
                break;
            case MAIL:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                setShowEmptyLineAsError(false);
                hintText = TITLE_EMAIL;
                break;
            case PHONE:
                getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                getEditText().setFilters(new InputFilter[]{InputFilters.PHONE_FILTER});
                setShowEmptyLineAsError(false);
                hintText = TITLE_PHONE_NUMBER;
                break;
            case NAME:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.NAME_FILTER});
                setShowEmptyLineAsError(false);
                setErrorHint(null);
                hintText = TITLE_NAME;
                break;
            case FIRST_NAME:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.NAME_FILTER});
                setShowEmptyLineAsError(false);
                setErrorHint(null);
                hintText = TITLE_FIRST_NAME;
                break;
            case LAST_NAME:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.NAME_FILTER});
                setShowEmptyLineAsError(false);
                setErrorHint(null);
                hintText = TITLE_LAST_NAME;
                break;
            case SEARCH_NAME:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.NAME_FILTER});
                setShowEmptyLineAsError(false);
                setErrorHint(null);
                setRightIcon(R.drawable.ic_search_blue);
                hintText = TITLE_SEARCH;
                break;
            case SKU:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                setShowEmptyLineAsError(false);
                hintText = TITLE_SKU;
                break;
            case BARCODE:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                hintText = TITLE_BARCODE;
                setRightIcon(R.drawable.ic_scan);
                setShowEmptyLineAsError(false);
                break;
            case PRICE:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                setShowEmptyLineAsError(true);
                hintText = TITLE_RETAIL_PRICE_WITH_TAX;
                break;
            case PRICE_NO_ERROR:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                hintText = TITLE_PRICE;
                setHintAnimationEnabled(false);
                // Through the override above, turning errors off also clears errorText, as it does
                // for PERCENT, SUFFIX and QTY.
                setErrorEnabled(false);
                setShowEmptyLineAsError(true);
                break;
            case INTEGER:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER, InputFilters.DIGITS_FILTER});
                hintText = null;
                break;
            case SUFFIX:
                // A null suffix becomes "" because validatePercent passes it to replaceAll and to
                // the display format.
                if (TextUtils.isEmpty(suffix)) {
                    suffix = "";
                }
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                setHintAnimationEnabled(false);
                setErrorEnabled(false);
                setShowEmptyLineAsError(true);
                break;
            case PERCENT:
                // PERCENT forces the suffix to "%" without rewriting the text; it is applied on
                // the next edit.
                suffix = "%";
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                hintText = TITLE_TAX;
                setHintAnimationEnabled(false);
                setErrorEnabled(false);
                setShowEmptyLineAsError(true);
                break;
            case QUANTITY:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER, InputFilters.DIGITS_FILTER});
                hintText = TITLE_QUANTITY;
                setShowEmptyLineAsError(true);
                break;
            case QTY:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER, InputFilters.DIGITS_FILTER});
                hintText = TITLE_QTY;
                errorText = null;
                setHintAnimationEnabled(false);
                setErrorEnabled(false);
                setShowEmptyLineAsError(true);
                break;
            case NONE:
                errorText = null;
                hintText = null;
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                setShowEmptyLineAsError(false);
                setErrorHint(errorText);
                break;
            case VERIFICATION_CODE:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                getEditText().setFilters(new InputFilter[]{InputFilters.DEFAULT_FILTER});
                setShowEmptyLineAsError(false);
                hintText = TITLE_VERIFICATION_CODE;
                break;
        }

        // Calls the superclass directly, bypassing the setHint(int) overload; INTEGER and NONE end
        // with a null hint.
        super.setHint(hintText);
    }

    /**
     * Constants select the configuration in setValidationType and the validator in validate;
     * PERCENT and SUFFIX share one validator, as do NAME and SEARCH_NAME, and FIRST_NAME and
     * LAST_NAME.
     */
    public enum ValidationType {
        PRICE_NO_ERROR, SEARCH_NAME, PASSWORD, QUANTITY, BARCODE, INTEGER, PERCENT, SUFFIX, PHONE, PRICE, NONE, MAIL, NAME, FIRST_NAME, LAST_NAME, SKU, title_delete, QTY, VERIFICATION_CODE
    }

    /**
     * Called from onTouch when the ic_scan right icon is tapped.
     */
    public interface BarcodeClickListener {
        void onBarcodeClick();
    }

    /**
     * Called from onTouch when the ic_search_blue icon is tapped, with the id read in initViews.
     */
    public interface SearchClickListener {
        void onSearchClick(int viewId);
    }

    public interface CancelClickListener {
    }

    /**
     * Called at the end of every afterTextChanged with the cleaned currentText and the validation
     * result.
     */
    public interface ValidationListener {
        void onValidate(int viewId, String currentText, boolean isValid);
    }

    /**
     * Called from onFocusChange before the layout's own handling of PERCENT and PRICE_NO_ERROR
     * values.
     */
    public interface EditTextFocusChangeListener {
        void onEditTextFocus(BravaraInputLayout input, View view, boolean hasFocus);
    }

    /**
     * Hint titles are resolved through ResourceHelper once when the class is initialised;
     * setValidationType assigns several of them to hintText.
     */
    public static final String TITLE_NAME = ResourceHelper.getString(R.string.title_name);
    public static final String TITLE_SEARCH = ResourceHelper.getString(R.string.title_search);
    public static final String TITLE_FIRST_NAME = ResourceHelper.getString(R.string.title_first_name);
    public static final String TITLE_LAST_NAME = ResourceHelper.getString(R.string.title_last_name);
    public static final String TITLE_CUSTOMER_NAME = ResourceHelper.getString(R.string.title_customer_name);
    public static final String TITLE_COMPANY_NAME = ResourceHelper.getString(R.string.title_company_name);
    public static final String TITLE_POSTAL_ZIP = ResourceHelper.getString(R.string.title_postal_zip);
    public static final String TITLE_SKU = ResourceHelper.getString(R.string.title_sku);
    public static final String TITLE_BARCODE = ResourceHelper.getString(R.string.title_barcode);
    public static final String TITLE_RETAIL_PRICE_WITH_TAX = ResourceHelper.getString(R.string.title_retail_price_with_tax);
    public static final String TITLE_PRICE = ResourceHelper.getString(R.string.title_price);
    public static final String TITLE_EMAIL = ResourceHelper.getString(R.string.title_email);
    public static final String TITLE_VERIFICATION_CODE = ResourceHelper.getString(R.string.title_verification_code);

    public static final String TITLE_EMAIL_ADDRESS = ResourceHelper.getString(R.string.title_email_address);
    public static final String TITLE_PHONE_NUMBER = ResourceHelper.getString(R.string.title_phone_number);
    public static final String TITLE_PASSWORD = ResourceHelper.getString(R.string.title_password);
    public static final String TITLE_ADDRESS_1 = ResourceHelper.getString(R.string.title_address_1);
    public static final String TITLE_ADDRESS_2 = ResourceHelper.getString(R.string.title_address_2);
    public static final String TITLE_TOWN_CITY = ResourceHelper.getString(R.string.title_town_city);
    public static final String TITLE_STATE = ResourceHelper.getString(R.string.title_state);

    public static final String TITLE_QUANTITY = ResourceHelper.getString(R.string.title_quantity);
    public static final String TITLE_QTY = ResourceHelper.getString(R.string.title_qty);
    public static final String TITLE_DISCOUNT = ResourceHelper.getString(R.string.title_discount);

    public static final String TITLE_TAX = ResourceHelper.getString(R.string.title_tax);

    /**
     * Error messages, also resolved once at class initialisation, are stored by the validators
     * through setErrorHint and shown by afterTextChanged or showError.
     */
    public static final String ERROR_INVALID_MAIL = ResourceHelper.getString(R.string.title_error_invalid_mail);
    public static final String ERROR_INVALID_VERIFICATION_CODE = ResourceHelper.getString(R.string.title_error_invalid_verification_code);

    public static final String ERROR_PASSWORD_EMPTY = ResourceHelper.getString(R.string.title_error_password_empty);
    public static final String ERROR_PASSWORD_SHORTER = ResourceHelper.getString(R.string.title_error_password_shorter);
    public static final String ERROR_PASSWORD_BIGGER = ResourceHelper.getString(R.string.title_error_password_bigger);
    public static final String ERROR_PROHIBITED_SYMBOLS = ResourceHelper.getString(R.string.title_error_prohibited_symbols);
    public static final String ERROR_PASSWORD_CONTAIN_NUMBER = ResourceHelper.getString(R.string.title_error_password_contain_number);
    public static final String ERROR_NAME_BLANK = ResourceHelper.getString(R.string.title_error_name_blank);
    public static final String ERROR_SKU_BLANK = ResourceHelper.getString(R.string.title_error_sku_blank);
    public static final String ERROR_BARCODE_BLANK = ResourceHelper.getString(R.string.title_error_barcode_blank);
    public static final String ERROR_PRICE_BLANK = ResourceHelper.getString(R.string.title_error_price_blank);
    public static final String ERROR_ZERO_QUANTITY = ResourceHelper.getString(R.string.title_error_zero_quantity);
    public static final String ERROR_PASSWORD_CONTAIN_LETTER = ResourceHelper.getString(R.string.title_error_password_contain_letter);
    public static final String ERROR_SPACE = ResourceHelper.getString(R.string.title_error_space);
}
