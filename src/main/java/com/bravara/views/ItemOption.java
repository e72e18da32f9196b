/*
 * A square option tile with a checkbox and a label. Tapping it goes through performClick, which
 * flips the checkbox. setChecked then tells an optional listener the trimmed label and the new
 * state. XML attributes can set the label's text, size, colour and top margin.
 */
package com.bravara.views;

import ha.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.R;

public class ItemOption extends LinearLayout implements View.OnClickListener {

    private CheckBox checkBox;
    private TextView textView;

    private OnOptionItemClickListener optionClickListener;

    public interface OnOptionItemClickListener {
        void onOptionItemClick(String optionName, boolean selected);
    }


    public ItemOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Attributes are read by their index in the StyleableAttrs.ITEM_OPTION array: 0 is the text, 2
     * the text size, 1 the colour and 3 the top margin. For the last three, -1 means "not set" and
     * leaves the layout's own value.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_item_option);

        LayoutInflater.from(context).inflate(R.layout.item_option, this, true);

        checkBox = findViewById(R.id.cb_item_option);
        textView = findViewById(R.id.txt_item_option);

        // get attributes
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ITEM_OPTION);
            String text = a.getString(0);
            textView.setText(text);

            float textSize = a.getDimension(2, -1.0f);
            if (textSize != -1) {
                // getDimension returns pixels, so the size is set in pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            int textColor = a.getColor(1, -1);
            if (textColor != -1) {
                textView.setTextColor(textColor);
            }

            float topMargin = a.getDimension(3, -1);
            if (topMargin != -1) {
                // Replaces the label's layout params from the inflated layout with new ones that
                // are wrap_content in both directions plus the given top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) topMargin, 0, 0);
                textView.setLayoutParams(params);
            }

            a.recycle();
        }

        // Registering a listener makes the tile clickable, so taps reach performClick. onClick
        // itself does nothing.
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get size
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        /*
            since this layout is forced to be a square make its width and height are
            the same. Choose the larger dimension.
         */
        if (width > height) {
            setMeasuredDimension(width, width);

            // use width measure spec
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            setMeasuredDimension(height, height);

            // use height measure spec
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before calling super, so any click listener sees the new state.
        this.setChecked(!isChecked()); // toggle status
        return super.performClick(); // preserve default method
    }

    /**
     * Notifies the listener on every call, including calls made in code and calls that leave the
     * state unchanged.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);

        if (this.optionClickListener != null) {
            this.optionClickListener.onOptionItemClick(getText().trim(), isChecked());
        }
    }

    /**
     * Only one listener is kept, and null stops notifications.
     */
    public void setOnOptionItemClickListener(OnOptionItemClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }
}
