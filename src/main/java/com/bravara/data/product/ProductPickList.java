/*
 * Holds one pick-list line for an order: which sellable item to pick, how many are allocated and
 * picked, its titles, codes, image, location and creation date. It travels between Android
 * components as a Parcelable, writing and reading its fields in one fixed order, and sorts by
 * location then full title through compareTo. The picked count is held at or below the allocated
 * count by its setter, so callers must set the allocated quantity first; isFullyPicked compares
 * the two. Equality rests on the id alone.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

public class ProductPickList implements Parcelable, Comparable<ProductPickList> {
    private long mId, mIdSellable;
    private int mPickedQuantity, mTempPickedQuantity, mAllocatedQuantity, mProductVariantsCount;
    private String mOrderNumber, mProductTitle, mFullTitle, mSkuCode, mUpcCode, mImgUrl, mLocation;
    private Date mCreateDate;

    public ProductPickList() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping two reads of the same
     * type would silently mix values instead of failing.
     */
    protected ProductPickList(Parcel in) {
        mId = in.readLong();
        mIdSellable = in.readLong();
        mPickedQuantity = in.readInt();
        mTempPickedQuantity = in.readInt();
        mAllocatedQuantity = in.readInt();
        mProductVariantsCount = in.readInt();
        mOrderNumber = in.readString();
        mProductTitle = in.readString();
        mFullTitle = in.readString();
        mSkuCode = in.readString();
        mUpcCode = in.readString();
        mImgUrl = in.readString();
        mLocation = in.readString();
        // The date goes through Java serialization and comes back null if none was set.
        mCreateDate = (Date) in.readSerializable();
    }

    public static final Creator<ProductPickList> CREATOR = new Creator<ProductPickList>() {
        @Override
        public ProductPickList createFromParcel(Parcel in) {
            return new ProductPickList(in);
        }

        @Override
        public ProductPickList[] newArray(int size) {
            return new ProductPickList[size];
        }
    };

    public int getAllocatedQuantity() {
        return mAllocatedQuantity;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public String getFullTitle() {

        return mFullTitle;
    }

    public long getId() {
        return mId;
    }

    public long getIdSellable() {
        return mIdSellable;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public int getPickedQuantity() {
        return mPickedQuantity;
    }

    public String getProductTitle() {
        return mProductTitle;
    }

    public int getProductVariantsCount() {
        return mProductVariantsCount;
    }

    public String getSkuCode() {
        return mSkuCode;
    }

    public int getTempPickedQuantity() {
        return mTempPickedQuantity;
    }

    public String getUpcCode() {
        return mUpcCode;
    }

    /**
     * Returns the full title unchanged; compareTo uses it as the tie-breaker.
     */
    public String getVariantCountConsideredTitle() {

        return mFullTitle;
    }

    /**
     * True when both counts are equal, including a line with zero allocated and zero picked.
     */
    public boolean isFullyPicked() {
        return mAllocatedQuantity == mPickedQuantity;
    }

    public void setAllocatedQuantity(int allocatedQuantity) {
        mAllocatedQuantity = allocatedQuantity;
    }

    public void setCreateDate(Date createDate) {
        mCreateDate = createDate;
    }

    public void setFullTitle(String fullTitle) {
        mFullTitle = fullTitle;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIdSellable(long idSellable) {
        mIdSellable = idSellable;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    /**
     * Values above the allocated count are dropped without error, keeping the previous value: with
     * 5 allocated, setPickedQuantity(7) leaves the count as it was, while 5 is stored and makes
     * isFullyPicked true.
     */
    public void setPickedQuantity(int pickedQuantity) {
        if (pickedQuantity > mAllocatedQuantity)
            return;
        mPickedQuantity = pickedQuantity;
    }

    public void setProductTitle(String productTitle) {
        mProductTitle = productTitle;
    }

    public void setProductVariantsCount(int productVariantsCount) {
        mProductVariantsCount = productVariantsCount;
    }

    public void setSkuCode(String skuCode) {
        mSkuCode = skuCode;
    }

    /**
     * Kept separately from mPickedQuantity and not checked against the allocated quantity.
     */
    public void setTempPickedQuantity(int tmpPickedQuantity) {
        mTempPickedQuantity = tmpPickedQuantity;
    }

    public void setUpcCode(String upcCode) {
        mUpcCode = upcCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mIdSellable);
        dest.writeInt(mPickedQuantity);
        dest.writeInt(mTempPickedQuantity);
        dest.writeInt(mAllocatedQuantity);
        dest.writeInt(mProductVariantsCount);
        dest.writeString(mOrderNumber);
        dest.writeString(mProductTitle);
        dest.writeString(mFullTitle);
        dest.writeString(mSkuCode);
        dest.writeString(mUpcCode);
        dest.writeString(mImgUrl);
        dest.writeString(mLocation);
        dest.writeSerializable(mCreateDate);
    }

    /**
     * Lines with a location come before those without; two located lines compare by location
     * ignoring case, and ties, including two unlocated lines, fall back to the full title ignoring
     * case. For example "A-02" sorts before "b-01", and "A-02" before an empty location.
     */
    @Override
    public int compareTo(ProductPickList another) {
        int compare;
        boolean isEmptyThis, isEmptyOther = TextUtils.isEmpty(another.getLocation());

        // Items without a location are sorted after those with one
        if ((isEmptyThis = TextUtils.isEmpty(mLocation)) ^ isEmptyOther)
            compare = (isEmptyThis) ? 1 : -1;
        else if (isEmptyThis)
            compare = 0;
        else
            compare = mLocation.compareToIgnoreCase(another.getLocation());

        if (compare == 0) {
            compare = getVariantCountConsideredTitle().compareToIgnoreCase(another.getVariantCountConsideredTitle());
        }
        return compare;
    }

    @Override
    public boolean equals(Object object) {
        // Two lines are equal when their ids match, whatever their other fields; any other type
        // falls back to identity.
        if (object instanceof ProductPickList)
            return ((ProductPickList) object).getId() == mId;
        return super.equals(object);
    }
}
