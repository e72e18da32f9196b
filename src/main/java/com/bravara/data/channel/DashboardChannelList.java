/*
 * Realm-persisted dashboard row for one sales channel. It holds the channel's identity, its
 * currency, raw sales and profit totals, and display strings that are formatted elsewhere. Each
 * public getter or setter calls the matching realmGet$ or realmSet$ method, which a Realm proxy
 * subclass overrides to reach the stored record; on an unmanaged instance those methods just read
 * or write the plain fields. Nothing here derives one field from another, so the formatted strings
 * and the numeric totals change only when each is set.
 */
package com.bravara.data.channel;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_bravara_data_channel_DashboardChannelListRealmProxyInterface;
import io.realm.RealmModel;

public class DashboardChannelList implements RealmModel, com_bravara_data_channel_DashboardChannelListRealmProxyInterface {

    /**
     * This has no default, so it stays null until set.
     */
    private String mChannelTypeCode;
    private String mCurrencyCode;
    /**
     * These hold the profit and sale amounts as display text. They are not recomputed when
     * mTotalProfit or mTotalSales change.
     */
    private String mCurrencyProfitFormatted;
    private String mCurrencySaleFormatted;
    /**
     * This is a primitive, so a row whose id was never set reads as 0 rather than null.
     */
    private long mId;
    /**
     * This is the integer resource id of the channel image, and it is 0 when never set.
     */
    private int mImageResId;
    private String mMarginFormatted;
    private String mName;
    /**
     * These raw totals default to 0.0 when never set.
     */
    private double mTotalProfit;
    private double mTotalSales;

    /**
     * This constructor assigns no field, so every String stays null and every number stays zero
     * until a setter runs.
     */
    public DashboardChannelList() {
        // A Realm proxy needs its object context before any field access.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The getter reads through realmGet$ instead of the field, so on a managed object the proxy's
     * override supplies the stored value.
     */
    public String getChannelTypeCode() {
        return realmGet$mChannelTypeCode();
    }

    public String getCurrencyCode() {
        return realmGet$mCurrencyCode();
    }

    public String getCurrencyProfitFormatted() {
        return realmGet$mCurrencyProfitFormatted();
    }

    public String getCurrencySaleFormatted() {
        return realmGet$mCurrencySaleFormatted();
    }

    public long getId() {
        return realmGet$mId();
    }

    public int getImageResId() {
        return realmGet$mImageResId();
    }

    public String getMarginFormatted() {
        return realmGet$mMarginFormatted();
    }

    public String getName() {
        return realmGet$mName();
    }

    public double getTotalProfit() {
        return realmGet$mTotalProfit();
    }

    public double getTotalSales() {
        return realmGet$mTotalSales();
    }

    @Override
    public String realmGet$mChannelTypeCode() {
        return mChannelTypeCode;
    }

    @Override
    public String realmGet$mCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String realmGet$mCurrencyProfitFormatted() {
        return mCurrencyProfitFormatted;
    }

    @Override
    public String realmGet$mCurrencySaleFormatted() {
        return mCurrencySaleFormatted;
    }

    @Override
    public long realmGet$mId() {
        return mId;
    }

    @Override
    public int realmGet$mImageResId() {
        return mImageResId;
    }

    @Override
    public String realmGet$mMarginFormatted() {
        return mMarginFormatted;
    }

    @Override
    public String realmGet$mName() {
        return mName;
    }

    @Override
    public double realmGet$mTotalProfit() {
        return mTotalProfit;
    }

    @Override
    public double realmGet$mTotalSales() {
        return mTotalSales;
    }

    @Override
    public void realmSet$mChannelTypeCode(String mChannelTypeCode) {
        this.mChannelTypeCode = mChannelTypeCode;
    }

    @Override
    public void realmSet$mCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    @Override
    public void realmSet$mCurrencyProfitFormatted(String mCurrencyProfitFormatted) {
        this.mCurrencyProfitFormatted = mCurrencyProfitFormatted;
    }

    @Override
    public void realmSet$mCurrencySaleFormatted(String mCurrencySaleFormatted) {
        this.mCurrencySaleFormatted = mCurrencySaleFormatted;
    }

    @Override
    public void realmSet$mId(long mId) {
        this.mId = mId;
    }

    @Override
    public void realmSet$mImageResId(int mImageResId) {
        this.mImageResId = mImageResId;
    }

    @Override
    public void realmSet$mMarginFormatted(String mMarginFormatted) {
        this.mMarginFormatted = mMarginFormatted;
    }

    @Override
    public void realmSet$mName(String mName) {
        this.mName = mName;
    }

    @Override
    public void realmSet$mTotalProfit(double mTotalProfit) {
        this.mTotalProfit = mTotalProfit;
    }

    @Override
    public void realmSet$mTotalSales(double mTotalSales) {
        this.mTotalSales = mTotalSales;
    }

    /**
     * The public setters delegate to realmSet$ so that a managed proxy persists the value. On a
     * managed object Realm requires this call to run inside a write transaction.
     */
    public void setChannelTypeCode(String channelTypeCode) {
        realmSet$mChannelTypeCode(channelTypeCode);
    }

    public void setCurrencyCode(String currencyCode) {
        realmSet$mCurrencyCode(currencyCode);
    }

    public void setCurrencyProfitFormatted(String currencyProfitFormatted) {
        realmSet$mCurrencyProfitFormatted(currencyProfitFormatted);
    }

    public void setCurrencySaleFormatted(String currencySaleFormatted) {
        realmSet$mCurrencySaleFormatted(currencySaleFormatted);
    }

    public void setId(long id) {
        realmSet$mId(id);
    }

    public void setImageResId(int imageResId) {
        realmSet$mImageResId(imageResId);
    }

    public void setMarginFormatted(String marginFormatted) {
        realmSet$mMarginFormatted(marginFormatted);
    }

    public void setName(String name) {
        realmSet$mName(name);
    }

    /**
     * Updating a total does not touch mCurrencyProfitFormatted or mCurrencySaleFormatted. Set the
     * text as well to keep the two in step.
     */
    public void setTotalProfit(double totalProfit) {
        realmSet$mTotalProfit(totalProfit);
    }

    public void setTotalSales(double totalSales) {
        realmSet$mTotalSales(totalSales);
    }
}
