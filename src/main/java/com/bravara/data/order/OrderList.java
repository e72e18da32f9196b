/*
 * Holds one row of the order list: ids, codes, preformatted display strings, price and pick
 * quantities, with a getter and setter for each field. Three getters derive values instead of
 * returning a field as is. getImageResId swaps in a fixed drawable for merged orders,
 * getIndicatorType compares the picked and total quantities, and getPickingStatusIndicator reads
 * the picked status text together with the picked-completely flag. Setters store values without
 * checks, so the derived getters reflect whatever was last set.
 */
package com.bravara.data.order;

import com.bravara.R;

import java.util.Date;

import qa.PickIndicatorType;
import qa.PickingStatusIndicator;

public class OrderList {

    private long mId;
    private String mStatusCode;
    private String mPickedStatus;
    private String mNumber;
    /**
     * Already formatted display text; the class never builds it from mNumber or mStatusCode, so it
     * must be set separately to stay in step with them.
     */
    private String mNumberAndStatusFormatted;
    private String mCustomerFullName;
    private String mChannelTypeCode;
    private double mTotalPrice;
    private String mCurrencyCode;
    private String mCurrencyPriceFormatted;
    private boolean mIsMergedOrder;
    private boolean mIsPickedCompletely;
    private int mPickedQuantity;
    private int mTotalQuantity;
    private Date mCreateDate;
    private String mDateTimeFormatted;
    private boolean mIsAllocatedCompletely;
    private int mImageResId;

    public String getChannelTypeCode() {
        return mChannelTypeCode;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getCurrencyPriceFormatted() {
        return mCurrencyPriceFormatted;
    }

    public String getCustomerFullName() {
        return mCustomerFullName;
    }

    public String getDateTimeFormatted() {
        return mDateTimeFormatted;
    }

    public long getId() {
        return mId;
    }

    public int getImageResId() {
        // The merged flag wins over any stored resource id: a merged order still returns
        // R.drawable.ic_merged_order whatever was passed to setImageResId.
        if (mIsMergedOrder) {
            return R.drawable.ic_merged_order;
        } else {
            return mImageResId;
        }
    }

    public PickIndicatorType getIndicatorType() {
        // Zero picked gives NONE even when the total is also zero. Otherwise 3 picked of 5 gives
        // ORANGE, and 5 of 5, or more than the total, gives GREEN.
        if (getPickedQuantity() == 0) {
            return PickIndicatorType.NONE;
        }
        if (getPickedQuantity() < getTotalQuantity()) {
            return PickIndicatorType.ORANGE;
        }
        return PickIndicatorType.GREEN;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getNumberAndStatusFormatted() {
        return mNumberAndStatusFormatted;
    }

    public int getPickedQuantity() {
        return this.mPickedQuantity;
    }

    public String getPickedStatus() {
        return mPickedStatus;
    }

    public PickingStatusIndicator getPickingStatusIndicator() {
        PickingStatusIndicator statusIndicator = null;

        // && binds tighter than ||, so this reads as (status is picked) OR mIsPickedCompletely. A
        // completed flag yields PICKED whatever the status text, even in_progress or null.
        // Matching ignores case, so PICKED or Picked also count.
        if (mPickedStatus != null && ("picked".equalsIgnoreCase(mPickedStatus)) || mIsPickedCompletely) {
            statusIndicator = PickingStatusIndicator.PICKED;
        } else if (mPickedStatus != null && "in_progress".equalsIgnoreCase(mPickedStatus)) {
            statusIndicator = PickingStatusIndicator.IN_PROGRESS;
        }

        // Stays null when neither branch matches, for example a null or unrecognised status on an
        // order not picked completely, so callers must handle a null result.
        return statusIndicator;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public double getTotalPrice() {
        return mTotalPrice;
    }

    public int getTotalQuantity() {
        return mTotalQuantity;
    }

    public boolean isAllocatedCompletely() {
        return mIsAllocatedCompletely;
    }

    public boolean isPickedCompletely() {
        return mIsPickedCompletely;
    }

    /**
     * This getter's name keeps the field's m prefix; it returns the same flag that getImageResId
     * checks.
     */
    public boolean ismIsMergedOrder() {
        return mIsMergedOrder;
    }

    public void setAllocatedCompletely(boolean isAllocatedCompletely) {
        this.mIsAllocatedCompletely = isAllocatedCompletely;
    }

    public void setChannelTypeCode(String channelTypeCode) {
        this.mChannelTypeCode = channelTypeCode;
    }

    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    public void setCurrencyPriceFormatted(String currencyPriceFormatted) {
        this.mCurrencyPriceFormatted = currencyPriceFormatted;
    }

    public void setCustomerFullName(String customerFullName) {
        this.mCustomerFullName = customerFullName;
    }

    public void setDateTimeFormatted(String dateTimeFormatted) {
        this.mDateTimeFormatted = dateTimeFormatted;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setImageResId(int imageResId) {
        this.mImageResId = imageResId;
    }

    public void setIsMergedOrder(boolean isMergedOrder) {
        this.mIsMergedOrder = isMergedOrder;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setNumberAndStatusFormatted(String numberAndStatusFormatted) {
        this.mNumberAndStatusFormatted = numberAndStatusFormatted;
    }

    public void setPickedCompletely(boolean isPickedCompletely) {
        this.mIsPickedCompletely = isPickedCompletely;
    }

    public void setPickedQuantity(int pickedQuantity) {
        this.mPickedQuantity = pickedQuantity;
    }

    public void setPickedStatus(String pickedStatus) {
        this.mPickedStatus = pickedStatus;
    }

    public void setStatusCode(String statusCode) {
        this.mStatusCode = statusCode;
    }

    public void setTotalPrice(double totalPrice) {
        this.mTotalPrice = totalPrice;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.mTotalQuantity = totalQuantity;
    }
}
