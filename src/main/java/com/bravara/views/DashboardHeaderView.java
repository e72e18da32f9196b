/*
 * Shows the dashboard's sales totals (revenue, order count and how each changed) and reports the
 * header's size to the screen that hosts it. The constructor inflates the layout, looks up the
 * text views and binds a zeroed placeholder, so the header has valid text before real data
 * arrives. Callers then pass fresh totals to bindData. onSizeChanged stores the latest width and
 * height, works out the hideable height and notifies an optional listener when the height changes.
 */
package com.bravara.views;

import aa.ResourceHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.data.channel.DashboardTotalSales;

import helpers.DatabaseInit;

public class DashboardHeaderView extends LinearLayout {

    /**
     * Resolved once, when the view is constructed. The dimension is cast to int, so any fractional
     * pixel is dropped.
     */
    private final String currencySymbol = DatabaseInit.getUserData().getCurrencySymbol();
    private final String profitFormat = ResourceHelper.getString(R.string.format_profit);
    private final String marginFormat = ResourceHelper.getString(R.string.format_margin);
    private final int offsetBtnMain = (int) ResourceHelper.getDimension(R.dimen.offset_btn_main);

    // header info
    private View headerInfoWrapper;
    private TextView revenueText;
    private TextView revenueDiffText;
    private TextView ordersText;
    private TextView ordersDiffText;

    private int viewWidth;
    private int viewHeight;
    private int viewHideableHeight;
    private OnHeightChangedListener heightChangedListener;

    public DashboardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters: findViews needs the inflated children, and loadDefaults writes into the views
     * that findViews found.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_dashboard_header, this);
        findViews();
        loadDefaults();
    }

    private void findViews() {
        headerInfoWrapper = findViewById(R.id.wrapper_dashboard_header_info);
        revenueText = findViewById(R.id.txt_dashboard_header_revenue);
        revenueDiffText = findViewById(R.id.txt_total_revenue_diff);
        ordersText = findViewById(R.id.txt_total_orders);
        ordersDiffText = findViewById(R.id.txt_total_orders_diff);
    }

    private void loadDefaults() {
        bindData(null);
    }

    /**
     * A null argument is replaced by a DashboardTotalSales with every value set to 0.0, so the
     * header shows zeros rather than old or empty text. Each change value picks its prefix by
     * sign: positive gets an up triangle plus the formatted value, negative gets a down triangle
     * plus the formatted value, and exactly zero gets the fixed "0%" text. For example, a revenue
     * change of 3.2 shows "▲ " followed by getTotalRevenueDiffFormatted().
     */
    public void bindData(DashboardTotalSales stats) {

        if (stats == null) {
            stats = new DashboardTotalSales();
            stats.setTotalOrders(0.0);
            stats.setTotalRevenue(0.0);
            stats.setTotalRevenueDiff(0.0);
            stats.setTotalOrdersCountDiff(0.0);
        }

        revenueText.setText(stats.getTotalRevenueFormatted());
        // intValue truncates toward zero, so a total of 12.9 orders shows as "12 Orders".
        ordersText.setText(String.format("%d Orders", stats.getTotalOrders().intValue()));
        if (stats.getTotalRevenueDiff() > 0)
        {
            String difference = "\u25B2 " + stats.getTotalRevenueDiffFormatted();
            revenueDiffText.setText(difference);
            revenueDiffText.setVisibility(VISIBLE);
        }
        else if(stats.getTotalRevenueDiff() < 0)
        {
            String difference = "\u25BC " + stats.getTotalRevenueDiffFormatted();
            revenueDiffText.setText(difference);
            revenueDiffText.setVisibility(View.VISIBLE);
        }
        else
        {
            revenueDiffText.setText("\u25B6\u25C0 0%");
            revenueDiffText.setVisibility(View.VISIBLE);
        }

        if(stats.getTotalOrders() == 0)
            ordersText.setVisibility(VISIBLE);
        else
            ordersText.setVisibility(View.VISIBLE);

        // Same three-way sign rule as the revenue change, applied to the order-count change.
        if (stats.getTotalOrdersCountDiff() > 0)
        {
            String difference = "\u25B2 " + stats.getTotalOrdersCountDiffDiffFormatted();
            ordersDiffText.setText(difference);
            ordersDiffText.setVisibility(VISIBLE);
        }
        else if(stats.getTotalOrdersCountDiff() < 0)
        {
            String difference = "\u25BC " + stats.getTotalOrdersCountDiffDiffFormatted();
            ordersDiffText.setText(difference);
            ordersDiffText.setVisibility(View.VISIBLE);
        }
        else
        {
            ordersDiffText.setText("\u25B6\u25C0 0%");
            ordersDiffText.setVisibility(View.VISIBLE);
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewHideableHeight() {
        return viewHideableHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * The width and height fields are updated on every size change, even when only the width
     * moved.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // If the height is unchanged, the method stops here: the hideable height is not
        // recalculated and the listener is not called.
        if (oldh == h) {
            return;
        }

        // Height minus the main-button offset. For example, h = 300 with an offset of 56 gives
        // 244. The result is negative when the header is shorter than the offset.
        viewHideableHeight = h - offsetBtnMain;
        if (heightChangedListener != null) {
            heightChangedListener.onHeightChanged(h);
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it. Passing null stops notifications.
     */
    public void setOnHeightChangedListener(OnHeightChangedListener heightChangedListener) {
        this.heightChangedListener = heightChangedListener;
    }

    public interface OnHeightChangedListener {
        void onHeightChanged(int height);
    }
}
