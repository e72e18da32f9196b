/*
 * Serializable summary of dashboard sales totals, per-channel items and period deltas, with
 * getters that turn raw numbers into display strings. The field initializers run once at
 * construction: they read the margin format resource, the account's currency code and that
 * currency's symbol, and the formatted getters reuse these values. The three formatted setters
 * store strings, but the matching getters compute their results from the numeric fields instead.
 */
package com.bravara.data.channel;

import aa.ResourceHelper;

import com.bravara.R;

import core.CurrencyUtils;
import core.AccountManager;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import format.Formats;

public class DashboardTotalSales implements Serializable {
    final String FORMAT_MARGIN = ResourceHelper.getString(R.string.format_int_percent);
    /**
     * Initializers run top to bottom, so this value must be set before currencySymbol reads it.
     */
    String currencyCode = AccountManager.getInstance().getCurrencyCode();
    /**
     * The symbol is fixed at construction, so a later change of account currency does not reach an
     * existing instance.
     */
    final String currencySymbol = CurrencyUtils.getSymbol(currencyCode);
    private Double averageOrderValue;
    private Double averageProcessTime;
    private List<DashboardTotalSalesItem> items;
    private List<String> previousPeriod;
    private Double totalOrders;
    private Double totalOrdersCountDiff;
    private String totalOrdersCountDiffDiffFormatted;
    private Double totalRevenue;
    private Double totalRevenueDiff;
    private String totalRevenueDiffFormatted;
    private String totalRevenueFormatted;

    public Double getAverageOrderValue() {
        return this.averageOrderValue;
    }

    public Double getAverageProcessTime() {
        return this.averageProcessTime;
    }

    public List<DashboardTotalSalesItem> getItems() {
        return this.items;
    }

    public List<String> getPreviousPeriod() {
        return this.previousPeriod;
    }

    public Double getTotalOrders() {
        return this.totalOrders;
    }

    public Double getTotalOrdersCountDiff() {
        return this.totalOrdersCountDiff;
    }

    public String getTotalOrdersCountDiffDiffFormatted() {
        // The getter rounds the diff to the nearest whole number and fills the percent format. For
        // example, Math.round turns 12.6 into 13 and -2.5 into -2, and null becomes 0. Locale.US
        // keeps digits and signs the same across device locales.
        return String.format(Locale.US, this.FORMAT_MARGIN, this.totalOrdersCountDiff != null ? (int) Math.round(this.totalOrdersCountDiff) : 0);
    }

    public Double getTotalRevenue() {
        return this.totalRevenue;
    }

    public Double getTotalRevenueDiff() {
        return this.totalRevenueDiff;
    }

    public String getTotalRevenueDiffFormatted() {
        // This uses the same rounding and null-to-0 rule as the orders diff, applied to
        // totalRevenueDiff.
        return String.format(Locale.US, this.FORMAT_MARGIN, this.totalRevenueDiff != null ? (int) Math.round(this.totalRevenueDiff) : 0);
    }

    public String getTotalRevenueFormatted() {
        // A null revenue formats as 0.0. The amount goes through the shared decimal format first,
        // and then CURRENCY_FORMAT combines it with the symbol.
        return String.format(Locale.US, Formats.CURRENCY_FORMAT, this.currencySymbol,
                Formats.DECIMAL_FORMAT.format(this.totalRevenue != null ? this.totalRevenue : 0.0d));
    }

    public void setAverageOrderValue(Double averageOrderValue) {
        this.averageOrderValue = averageOrderValue;
    }

    public void setAverageProcessTime(Double averageProcessTime) {
        this.averageProcessTime = averageProcessTime;
    }

    public void setItems(List<DashboardTotalSalesItem> items) {
        this.items = items;
    }

    public void setPreviousPeriod(List<String> previousPeriod) {
        this.previousPeriod = previousPeriod;
    }

    public void setTotalOrders(Double totalOrders) {
        this.totalOrders = totalOrders;
    }

    public void setTotalOrdersCountDiff(Double totalOrdersCountDiff) {
        this.totalOrdersCountDiff = totalOrdersCountDiff;
    }

    /**
     * This stores the string, but the matching getter formats totalOrdersCountDiff and does not
     * return this value.
     */
    public void setTotalOrdersCountDiffDiffFormatted(String totalOrdersCountDiffDiffFormatted) {
        this.totalOrdersCountDiffDiffFormatted = totalOrdersCountDiffDiffFormatted;
    }

    public void setTotalRevenue(Double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public void setTotalRevenueDiff(Double totalRevenueDiff) {
        this.totalRevenueDiff = totalRevenueDiff;
    }

    public void setTotalRevenueDiffFormatted(String totalRevenueDiffFormatted) {
        this.totalRevenueDiffFormatted = totalRevenueDiffFormatted;
    }

    public void setTotalRevenueFormatted(String totalRevenueFormatted) {
        this.totalRevenueFormatted = totalRevenueFormatted;
    }
}
