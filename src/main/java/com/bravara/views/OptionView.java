/*
 * Edits one product Option in a row with a type dropdown, a value field and a button. bind chooses
 * between two modes: a fixed-type option shows its formatted values read-only across several lines
 * and forwards button clicks to OptionClickListener. A custom option is a single editable line
 * whose trimmed text becomes its first value and is reported to OptionChangeListener when the
 * field loses focus. Done and Back both clear focus and so trigger that report. setDropdownOptions
 * reads the bound option, so bind must come first.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bravara.R;
import com.bravara.data.product.new_product.Option;

import hb.AnimationHelper;

import java.util.List;

import ka.PopupAdapter;

public class OptionView extends LinearLayout implements OnBackDoneEditText.OnBackDoneListener,
        View.OnFocusChangeListener, TextWatcher {
    /**
     * Hint strings are resolved once per view, at construction.
     */
    private final String sizeHint = ResourceHelper.getString(R.string.title_hint_size);
    private final String colorHint = ResourceHelper.getString(R.string.title_hint_color);
    private final String customHint = ResourceHelper.getString(R.string.title_hint_custom);
    private DropdownView<Option> dropdown;
    private View optionButton;
    private OnBackDoneEditText nameInput;
    private Option option;
    private OptionChangeListener changeListener;
    private PopupAdapter<Option> dropdownAdapter;

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Guarantees at least one value, an empty string when none exist, before the option is
     * reported.
     */
    private void commitOption() {
        final List<String> values = option.getValues();
        if (values.size() == 0) values.add("");
        if (changeListener != null) changeListener.onOptionChanged(option);
    }

    private void init() {
        inflate(getContext(), R.layout.layout_option_view, this);
        setOrientation(VERTICAL);
        findViews();
    }

    private void findViews() {
        dropdown = findViewById(R.id.dv_option_view);
        optionButton = findViewById(R.id.btn_option_view);
        nameInput = findViewById(R.id.etxt_option_view);
    }

    @Override
    public void onDone() {
        nameInput.clearFocus();
    }

    /**
     * Only the first value is replaced, with the trimmed text, so typing "  Red " stores "Red";
     * later values are kept, and nothing is reported until focus is lost.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // values of a fixed-type option are not edited here
        if (option.isFixedType()) return;

        final List<String> values = option.getValues();
        final String input = s.toString().trim();
        if (values.size() == 0) values.add(input);
        else values.set(0, input);
    }

    @Override
    public void onBack() {
        nameInput.clearFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * A new adapter is built on each call, and the dropdown's selected title is taken from the
     * bound option's type.
     */
    public void setDropdownOptions(List<Option> options, ScrollView anchorScroll) {
        dropdownAdapter = new PopupAdapter<>(options, PopupAdapter.ItemType.OPTION);
        dropdown.setAnchorScrollView(anchorScroll);
        dropdown.setPopupWindowAdapter(dropdownAdapter);
        dropdown.setSelectedTitle(option.getType());
    }

    /**
     * Rebinds this view to an option; a null option is ignored and the previous binding stays. Old
     * watchers and listeners are removed before the text is set, so filling in the new option's
     * values does not run afterTextChanged and write them into its first value, and this view is
     * not registered as a watcher again on every bind.
     */
    public void bind(final Option option, final OptionClickListener clickListener, final OptionChangeListener changeListener) {
        if (option == null) return;

        this.option = option;
        this.changeListener = changeListener;

        nameInput.clearTextWatchers();
        nameInput.clearBackDoneListener();
        nameInput.setOnFocusChangeListener(null);

        final boolean isFixed = option.isFixedType();
        final String optionValueFormatted = option.getValuesFormatted();
        // Type matching ignores case, so "size" gets the size hint; any type other than size or
        // color gets the custom hint.
        if (option.getType().equalsIgnoreCase("Size")) nameInput.setHint(sizeHint);
        else if (option.getType().equalsIgnoreCase("Color")) nameInput.setHint(colorHint);
        else nameInput.setHint(customHint);

        // Null or empty formatted values show an empty field.
        if (TextUtils.isEmpty(optionValueFormatted)) nameInput.setText("");
        else nameInput.setText(option.getValuesFormatted());

        if (isFixed) {
            // case fixed option - can't be changed, can show values
            optionButton.setBackground(ResourceHelper.getDrawable(R.drawable.btn_main_transparent_corners_selector));
            optionButton.setClickable(true);
            optionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onOptionClicked(option);
                }
            });
            // The field is made non-editable and multi-line so every formatted value can be read.
            AnimationHelper.setEditable(false, nameInput);
            nameInput.setMaxLines(Integer.MAX_VALUE);
            nameInput.setSingleLine(false);
        } else {
            // case custom option - can be changed, can't show values
            optionButton.setBackground(null);
            optionButton.setOnClickListener(null);
            optionButton.setClickable(false);
            AnimationHelper.setEditable(true, nameInput);
            nameInput.setMaxLines(1);
            nameInput.setSingleLine(true);

            // Focus, text and Done/Back listeners are attached only for custom options, so a fixed
            // option is never rewritten by typing or reported on focus loss.
            nameInput.setOnBackDoneListener(this);
            nameInput.setOnFocusChangeListener(this);
            nameInput.addTextChangedListener(this);
        }
    }

    /**
     * Losing focus, by a tap elsewhere, Done or Back, commits the option.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) commitOption();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void setOnDropdownItemClickListener(PopupAdapter.OnItemClickListener<Option> clickListener) {
        dropdown.setOnDropdownItemClickListener(clickListener);
    }

    public interface OptionClickListener {
        void onOptionClicked(Option option);
    }

    public interface OptionChangeListener {
        void onOptionChanged(Option option);
    }
}
