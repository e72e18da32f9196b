/*
 * Plain holder for a back order's id, number, currency code, price, creator and date-time, set and
 * read through getters and setters. It has no serialization annotations, no validation and no
 * logic. The price is a float kept apart from its currency code string, and the date-time is kept
 * as an unparsed string.
 */
package com.bravara.data;

public class BackOrder {
    private int mBackOrderId;
    private String mNumber;
    private String mCurrencyCode;
    private float mPrice;
    private String mCreatedBy;
    private String mDateTime;

    public int getBackOrderId() {
        return mBackOrderId;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public String getNumber() {
        return mNumber;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setBackOrderId(int mBackOrderId) {
        this.mBackOrderId = mBackOrderId;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public void setCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public void setDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }
}
