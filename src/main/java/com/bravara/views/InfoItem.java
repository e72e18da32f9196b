/*
 * A row that shows an icon, a title, a content line and a divider. The constructor inflates the
 * layout and applies any values from XML attributes, and the public setters change each part
 * later.
 */
package com.bravara.views;

import aa.ResourceHelper;

import ha.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravara.R;

public class InfoItem extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private View dividerView;

    public InfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * Reads attributes by their index in the StyleableAttrs.ITEM_INFO array: 1 is the icon, 3 the
     * title, 0 the content and 2 whether to show the divider. A missing icon or text comes back as
     * null and clears that view. The divider is shown by default. The TypedArray is recycled once
     * the values are read. With null attrs, the layout's own defaults stay.
     */
    protected void initView(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.item_info, this);
        iconView = view.findViewById(R.id.img_item_main_icon);
        titleView = view.findViewById(R.id.txt_item_main_title);
        contentView = view.findViewById(R.id.txt_item_main_content);
        dividerView = view.findViewById(R.id.item_main_divider);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ITEM_INFO);

            Drawable icon = a.getDrawable(1);
            String titleText = a.getString(3);
            String contentText = a.getString(0);

            boolean showDivider = a.getBoolean(2, true);

            setIcon(icon);
            setTitleText(titleText);
            setContentText(contentText);
            setDividerVisible(showDivider);

            a.recycle();
        }
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /**
     * Looks the drawable up through ResourceHelper instead of the view's context.
     */
    public void setIcon(int iconResId) {
        iconView.setImageDrawable(ResourceHelper.getDrawable(iconResId));
    }

    public void setTitleText(String string) {
        titleView.setText(string);
    }

    public void setContentText(String string) {
        contentView.setText(string);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the row keeps the same height whether or not the divider
     * shows.
     */
    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
