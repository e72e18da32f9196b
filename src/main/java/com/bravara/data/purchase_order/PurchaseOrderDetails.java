/*
 * Describes one line of a purchase order: product identity, stock, ordered, received and
 * backordered counts, plus booking state, and it can be sent through Android Parcels. It also
 * serves as a multi-type list item, since getItemType turns the booked flag into TYPE_BOOKED or
 * TYPE_NOT_BOOKED so a list adapter can pick a row layout from it. Setting the UPC code clears the
 * booked flag, so callers that need a booked item must call setIsBooked after setUpcCode.
 */
package com.bravara.data.purchase_order;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PurchaseOrderDetails implements Parcelable, MultiItemEntity {

    /**
     * These are the item-type values returned by getItemType; the adapter must register its
     * layouts under the same two numbers.
     */
    public static final int TYPE_BOOKED = 1;
    public static final int TYPE_NOT_BOOKED = 0;

    private int mId = 0;
    private String mName = "";
    private String mLocation = "";
    private String mSKU = "";
    private int mInStock = 0;
    private int mOrderedQty = 0;
    private int mReceived = 0;
    private int mBackorders = 0;
    private String mImageURL = "";
    private String mUpcCode = "";
    /**
     * These four fields have no initializer, so a new instance starts with 0 booked items, not
     * booked, the counter unlocked and back-order id 0.
     */
    private int mBookedItemsAmount;
    private boolean mIsBooked;
    private boolean mCounterIsLocked;
    private int mBackOrderId;

    public PurchaseOrderDetails() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBackOrderId() {
        return mBackOrderId;
    }

    public int getBackorders() {
        return mBackorders;
    }

    public int getBookedItemsAmount() {
        return mBookedItemsAmount;
    }

    public boolean getCounterIsLocked() {
        return mCounterIsLocked;
    }

    public int getId() {
        return mId;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public int getInStock() {
        return mInStock;
    }

    public boolean getIsBooked() {
        return mIsBooked;
    }

    @Override
    public int getItemType() {
        // Only the booked flag decides the type: true gives 1 and false gives 0, whatever the
        // booked amount is.
        if (getIsBooked()) {
            return TYPE_BOOKED;
        }
        return TYPE_NOT_BOOKED;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }

    public int getOrderedQty() {
        return mOrderedQty;
    }

    public int getReceived() {
        return mReceived;
    }

    public String getSKU() {
        return mSKU;
    }

    public String getUpcCode() {
        return mUpcCode;
    }

    public void setBackOrderId(int backOrderId) {
        mBackOrderId = backOrderId;
    }

    public void setBackorders(int backorders) {
        mBackorders = backorders;
    }

    public void setBookedItemsAmount(int bookedItemsAmount) {
        mBookedItemsAmount = bookedItemsAmount;
    }

    public void setCounterIsLocked(boolean counterIsLocked) {
        mCounterIsLocked = counterIsLocked;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    public void setInStock(int inStock) {
        mInStock = inStock;
    }

    public void setIsBooked(boolean isBooked) {
        mIsBooked = isBooked;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrderedQty(int orderedQty) {
        mOrderedQty = orderedQty;
    }

    public void setReceived(int received) {
        mReceived = received;
    }

    public void setSKU(String SKU) {
        mSKU = SKU;
    }

    /**
     * Replacing the UPC code also resets mIsBooked, which flips getItemType to TYPE_NOT_BOOKED
     * even when the code is unchanged, so set the booked state afterwards.
     */
    public void setUpcCode(String upcCode) {
        mUpcCode = upcCode;
        mIsBooked = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed sequence that the Parcel constructor reads back one for
        // one. mBackOrderId sits between the image URL and the UPC code rather than in declaration
        // order, so any new field must be added at the same position in both methods.
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mLocation);
        dest.writeString(this.mSKU);
        dest.writeInt(this.mInStock);
        dest.writeInt(this.mOrderedQty);
        dest.writeInt(this.mReceived);
        dest.writeInt(this.mBackorders);
        dest.writeString(this.mImageURL);
        dest.writeInt(this.mBackOrderId);
        dest.writeString(this.mUpcCode);
        dest.writeInt(this.mBookedItemsAmount);
        // Booleans are written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.mIsBooked ? 1 : 0));
        dest.writeByte((byte) (this.mCounterIsLocked ? 1 : 0));
    }

    protected PurchaseOrderDetails(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mLocation = in.readString();
        this.mSKU = in.readString();
        this.mInStock = in.readInt();
        this.mOrderedQty = in.readInt();
        this.mReceived = in.readInt();
        this.mBackorders = in.readInt();
        this.mImageURL = in.readString();
        this.mBackOrderId = in.readInt();
        this.mUpcCode = in.readString();
        this.mBookedItemsAmount = in.readInt();
        // Any non-zero byte reads as true, matching the 1 written above.
        this.mIsBooked = in.readByte() != 0;
        this.mCounterIsLocked = in.readByte() != 0;
    }

    public static final Creator<PurchaseOrderDetails> CREATOR = new Creator<PurchaseOrderDetails>() {
        @Override
        public PurchaseOrderDetails createFromParcel(Parcel source) {
            return new PurchaseOrderDetails(source);
        }

        @Override
        public PurchaseOrderDetails[] newArray(int size) {
            return new PurchaseOrderDetails[size];
        }
    };
}
