/*
 * Holds the stock of one sellable in one warehouse, as read from JSON through Gson, plus editing
 * state. The physical level and the location each have a committed value and a temp copy. Callers
 * seed the temp from the committed value, edit the temp, compare the two with isValuesSame or
 * isLocationsValuesSame, and copy the temp back to commit it. The entry moves between components
 * as a Parcelable.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ProductDetailsStockEntry implements Parcelable {

    public static final Creator<ProductDetailsStockEntry> CREATOR = new Creator<ProductDetailsStockEntry>() {
        @Override
        public ProductDetailsStockEntry createFromParcel(Parcel source) {
            return new ProductDetailsStockEntry(source);
        }

        @Override
        public ProductDetailsStockEntry[] newArray(int size) {
            return new ProductDetailsStockEntry[size];
        }
    };

    @SerializedName("allocated_stock_level")
    private int mAllocatedStockLevel;

    @SerializedName("available_stock_level")
    private int mAvailableStockLevel;

    @SerializedName("id")
    private long mId;

    @SerializedName("sellable_id")
    private long mIdSellable;

    @SerializedName("warehouse_id")
    private long warehouseId;

    @SerializedName("infinite")
    private boolean mInfinite;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("physical_stock_level")
    private int mPhysicalStockLevel;

    /**
     * The fields below carry no SerializedName and hold editing state: the saving flag, temp
     * buffers for the physical level, location, reason id and notes, and an animation fraction.
     */
    private boolean mIsSaving;

    private String mTempLocation;

    private int mTempPhysicalValue;

    private int mTempReasonId;
    private String mTempNotes;

    private float mAnimationFraction;

    /**
     * Both location strings start empty, so isLocationsValuesSame can call equals on a fresh entry
     * without hitting a null temp location.
     */
    public ProductDetailsStockEntry() {

        mLocation = "";
        mTempLocation = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAllocatedStockLevel() {
        return mAllocatedStockLevel;
    }

    public int getAvailableStockLevel() {
        return mAvailableStockLevel;
    }

    public long getId() {
        return mId;
    }

    public long getIdSellable() {
        return mIdSellable;
    }

    public String getLocation() {
        return mLocation;
    }

    public int getPhysicalStockLevel() {
        return mPhysicalStockLevel;
    }

    public String getTempLocation() {
        return mTempLocation;
    }

    public String getTempNotes() {
        return mTempNotes;
    }

    public int getTempPhysicalValue() {
        return mTempPhysicalValue;
    }

    public int getTempReasonId() {
        return mTempReasonId;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public boolean isInfinite() {
        return mInfinite;
    }

    /**
     * Uses plain string equality, so a temp value that differs only by case or surrounding spaces
     * counts as changed. mTempLocation must be non-null.
     */
    public boolean isLocationsValuesSame() {
        return mTempLocation.equals(mLocation);
    }

    public boolean isSaving() {
        return mIsSaving;
    }

    /**
     * For example, with physical 10, calling setTempPhysicalValue(12) makes this false; after
     * setTempAsPhysicalStockLevel both values are 12 and it is true again.
     */
    public boolean isValuesSame() {
        return mTempPhysicalValue == mPhysicalStockLevel;
    }

    public void setAllocatedStockLevel(int allocatedStockLevel) {
        mAllocatedStockLevel = allocatedStockLevel;
    }

    public void setAvailableStockLevel(int availableStockLevel) {
        mAvailableStockLevel = availableStockLevel;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIdSellable(long idSellable) {
        mIdSellable = idSellable;
    }

    public void setInfinite(boolean infinite) {
        mInfinite = infinite;
    }

    /**
     * Starts an edit by copying the committed level into the buffer, so isValuesSame returns true
     * until the buffer is changed.
     */
    public void setInitialPhysicalAsTempStockLevel() {
        mTempPhysicalValue = mPhysicalStockLevel;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setPhysicalStockLevel(int physicalStockLevel) {
        mPhysicalStockLevel = physicalStockLevel;
    }

    public void setSavedLocationAsTempLocation() {
        mTempLocation = mLocation;
    }

    public void setSaving(boolean saving) {
        mIsSaving = saving;
    }

    /**
     * Commits the edited level; mAvailableStockLevel and mAllocatedStockLevel are left as they
     * were.
     */
    public void setTempAsPhysicalStockLevel() {

        mPhysicalStockLevel = mTempPhysicalValue;
    }

    public void setTempLocation(String tempLocation) {
        mTempLocation = tempLocation;
    }

    /**
     * Commits the edited location; setSavedLocationAsTempLocation performs the reverse copy, from
     * the saved value into the buffer.
     */
    public void setTempLocationAsCurrentLocation() {
        mLocation = mTempLocation;
    }

    public void setTempNotes(String tempNotes) {
        mTempNotes = tempNotes;
    }

    public void setTempPhysicalValue(int tempPhysicalValue) {

        mTempPhysicalValue = tempPhysicalValue;
    }

    public void setTempReasonId(int tempReasonId) {

        mTempReasonId = tempReasonId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this exact order. Booleans go as single bytes, 1 for
        // true and 0 for false, and are read back as nonzero checks.
        dest.writeLong(mId);
        dest.writeLong(mIdSellable);
        dest.writeLong(warehouseId);
        dest.writeByte((byte) (mInfinite ? 1 : 0));
        dest.writeString(mLocation);
        dest.writeString(mTempLocation);
        dest.writeInt(mAllocatedStockLevel);
        dest.writeInt(mPhysicalStockLevel);
        dest.writeInt(mAvailableStockLevel);
        dest.writeInt(mTempPhysicalValue);
        dest.writeByte((byte) (mIsSaving ? 1 : 0));
        dest.writeFloat(mAnimationFraction);
    }

    protected ProductDetailsStockEntry(Parcel in) {
        mId = in.readLong();
        mIdSellable = in.readLong();
        warehouseId = in.readLong();
        mInfinite = in.readByte() != 0;
        mLocation = in.readString();
        mTempLocation = in.readString();
        mAllocatedStockLevel = in.readInt();
        mPhysicalStockLevel = in.readInt();
        mAvailableStockLevel = in.readInt();
        mTempPhysicalValue = in.readInt();
        mIsSaving = in.readByte() != 0;
        mAnimationFraction = in.readFloat();
    }

    /**
     * Two entries are equal when both id and warehouse id match, whatever their levels or edit
     * state. hashCode hashes the same two fields, so hash-based collections stay consistent with
     * equals.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductDetailsStockEntry that = (ProductDetailsStockEntry) o;
        return mId == that.mId && warehouseId == that.warehouseId;
    }

    @Override
    public int hashCode() {

        return Objects.hash(mId, warehouseId);
    }

    public float getAnimationFraction() {
        return mAnimationFraction;
    }

    public void setAnimationFraction(float animationFraction) {
        mAnimationFraction = animationFraction;
    }
}
