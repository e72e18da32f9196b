/*
 * Holds one stock-take line: a product's titles, codes and image, its expected and allocated
 * quantities, a count, a date, the stock entries that locate it, and a flag for local handling.
 * Instances are compared only by id. Stock relies on this to merge fetched pages and to carry
 * counts across a refresh.
 */
package com.bravara.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class StockTake implements Serializable {

    private int mAllocatedQuantity;
    /**
     * This is the value Stock.updateWithResponse copies from an old item to its same-id
     * replacement on a refresh with caching enabled. Nothing here bounds it against the expected
     * or allocated quantity.
     */
    private int mCount;
    private Date mDate;
    private int mExpectedQuantity;
    private String mFullTitle;
    private long mId;
    private String mImageSrc;
    private String mSkuCode;
    /**
     * Stays null until set; unlike Stock's lists, no empty list is created by default.
     */
    private List<StockTakeStockEntry> mStockTakeStockEntries;
    private String mTitle;
    private String mUpcCode;
    /**
     * Defaults to false and changes only through setHandledLocally.
     */
    private boolean isHandledLocally;

    /**
     * Two instances with the same id are equal even when every other field differs. A subclass
     * instance never equals a plain StockTake, because the classes must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        return this.getClass() == o.getClass() && this.mId == ((StockTake) o).getId();
    }

    public int getAllocatedQuantity() {
        return mAllocatedQuantity;
    }

    public int getCount() {
        return mCount;
    }

    public Date getDate() {
        return mDate;
    }

    public int getExpectedQuantity() {
        return mExpectedQuantity;
    }

    public String getFullTitle() {
        return mFullTitle;
    }

    public long getId() {
        return mId;
    }

    public String getImageSrc() {
        return mImageSrc;
    }

    public String getSkuCode() {
        return mSkuCode;
    }

    public List<StockTakeStockEntry> getStockTakeStockEntries() {
        return mStockTakeStockEntries;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUpcCode() {
        return mUpcCode;
    }

    public boolean isHandledLocally() {
        return isHandledLocally;
    }

    public void setAllocatedQuantity(int allocatedQuantity) {
        mAllocatedQuantity = allocatedQuantity;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setExpectedQuantity(int expectedQuantity) {
        mExpectedQuantity = expectedQuantity;
    }

    public void setFullTitle(String fullTitle) {
        mFullTitle = fullTitle;
    }

    public void setHandledLocally(boolean handledLocally) {
        isHandledLocally = handledLocally;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setImageSrc(String imageSrc) {
        mImageSrc = imageSrc;
    }

    public void setSkuCode(String skuCode) {
        mSkuCode = skuCode;
    }

    public void setStockTakeStockEntries(List<StockTakeStockEntry> stockTakeStockEntries) {
        mStockTakeStockEntries = stockTakeStockEntries;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUpcCode(String upcCode) {
        mUpcCode = upcCode;
    }
}
