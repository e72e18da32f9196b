/*
 * Serializable per-channel row of the sales summary that pairs raw counts and revenue with display
 * strings. It only holds values: every getter returns its field unchanged and no formatted string
 * is derived here, so callers must set the text and the numbers together.
 */
package com.bravara.data.channel;

import java.io.Serializable;

public class DashboardTotalSalesItem implements Serializable {
    /**
     * Every field uses a boxed type, so an unset value is null rather than 0. Unboxing one into a
     * long or a double then throws NullPointerException.
     */
    private Long channelId;
    private String channelName;
    private String channelType;
    /**
     * This is a nullable Integer, unlike the int image id on DashboardChannelList.
     */
    private Integer imageResId;
    private String marginFormatted;
    /**
     * The order count is stored as a Double, so it can carry a fraction. Showing it as a whole
     * number is up to the code that fills ordersCountFormatted.
     */
    private Double ordersCount;
    private Double ordersCountDiff;
    private String ordersCountDiffFormatted;
    private String ordersCountFormatted;
    /**
     * Revenue and its diff pair with revenueFormatted and revenueDiffFormatted. Setting one leaves
     * the other as it was.
     */
    private Double revenue;
    private Double revenueDiff;
    private String revenueDiffFormatted;
    private String revenueFormatted;

    public Long getChannelId() {
        return this.channelId;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public String getChannelType() {
        return this.channelType;
    }

    public Integer getImageResId() {
        return this.imageResId;
    }

    public String getMarginFormatted() {
        return this.marginFormatted;
    }

    public Double getOrdersCount() {
        return this.ordersCount;
    }

    public Double getOrdersCountDiff() {
        return this.ordersCountDiff;
    }

    public String getOrdersCountDiffFormatted() {
        return this.ordersCountDiffFormatted;
    }

    public String getOrdersCountFormatted() {
        return this.ordersCountFormatted;
    }

    public Double getRevenue() {
        return this.revenue;
    }

    public Double getRevenueDiff() {
        return this.revenueDiff;
    }

    public String getRevenueDiffFormatted() {
        return this.revenueDiffFormatted;
    }

    public String getRevenueFormatted() {
        return this.revenueFormatted;
    }

    /**
     * The setters do no checks. Because the object is Serializable, all fields are written out
     * together, null ones included.
     */
    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setImageResId(Integer imageResId) {
        this.imageResId = imageResId;
    }

    public void setMarginFormatted(String marginFormatted) {
        this.marginFormatted = marginFormatted;
    }

    public void setOrdersCount(Double ordersCount) {
        this.ordersCount = ordersCount;
    }

    public void setOrdersCountDiff(Double ordersCountDiff) {
        this.ordersCountDiff = ordersCountDiff;
    }

    public void setOrdersCountDiffFormatted(String ordersCountDiffFormatted) {
        this.ordersCountDiffFormatted = ordersCountDiffFormatted;
    }

    public void setOrdersCountFormatted(String ordersCountFormatted) {
        this.ordersCountFormatted = ordersCountFormatted;
    }

    public void setRevenue(Double revenue) {
        this.revenue = revenue;
    }

    public void setRevenueDiff(Double revenueDiff) {
        this.revenueDiff = revenueDiff;
    }

    public void setRevenueDiffFormatted(String revenueDiffFormatted) {
        this.revenueDiffFormatted = revenueDiffFormatted;
    }

    public void setRevenueFormatted(String revenueFormatted) {
        this.revenueFormatted = revenueFormatted;
    }
}
