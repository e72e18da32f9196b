/*
 * Holds one selectable order for picking, with its products grouped in a map of lists and a map of
 * boolean check flags. As a Parcelable it can be passed between Android components. writeToParcel
 * and the Parcel constructor must read and write fields in exactly the same order and types, so a
 * new field has to be added at the same place in both. Pick progress is not stored:
 * getIndicatorType derives it on each call by summing picked and allocated quantities across every
 * ProductPickList in the products map. Equality and hash code depend only on the id.
 */
package com.bravara.data.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravara.data.product.ProductPickList;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import qa.PickIndicatorType;

public class OrderSelectList implements Parcelable {

    /**
     * Required by the Parcelable contract; the framework calls createFromParcel to rebuild an
     * instance through the Parcel constructor.
     */
    public static final Creator<OrderSelectList> CREATOR = new Creator<OrderSelectList>() {
        @Override
        public OrderSelectList createFromParcel(Parcel source) {
            return new OrderSelectList(source);
        }

        @Override
        public OrderSelectList[] newArray(int size) {
            return new OrderSelectList[size];
        }
    };
    private long mId;
    private String mNumber;
    private String mStatusCode;
    private double mTotalPrice;
    private boolean mIsAllocatedCompletely;
    private boolean mIsPickedCompletely;
    private String mCurrencyCode;
    private String mCurrencyPriceFormatted;
    private String mCustomerFullName;
    private String mNumberAndStatusFormatted;
    private String mChannelTypeCode;
    private int mImageResId;
    private String mDateTimeFormatted;
    private Date mCreateDate;
    private long[] mWarehousesIds;

    /**
     * Both maps must be non-null before writeToParcel or getPickedAllocatedQuantities runs, since
     * those call size(), keySet() or values() on them; the no-argument constructor leaves them
     * null.
     */
    private Map<Long, List<ProductPickList>> mProductsMap;
    private Map<Long, Boolean> mCheckMap;

    protected OrderSelectList(Parcel in) {
        mId = in.readLong();
        mNumber = in.readString();
        mStatusCode = in.readString();
        mTotalPrice = in.readDouble();
        mIsAllocatedCompletely = in.readByte() != 0;
        mIsPickedCompletely = in.readByte() != 0;
        mCurrencyCode = in.readString();
        mCurrencyPriceFormatted = in.readString();
        mCustomerFullName = in.readString();
        mNumberAndStatusFormatted = in.readString();
        mChannelTypeCode = in.readString();
        mImageResId = in.readInt();
        mDateTimeFormatted = in.readString();
        // createLongArray pairs with writeLongArray, which writes the length first, so a null
        // array comes back as null.
        mWarehousesIds = in.createLongArray();

        int productsMapSize = in.readInt();
        // Rebuilt as a TreeMap, so after unparceling the keys iterate in ascending order, whatever
        // map type was set before writing. Each entry reads a long key and then a typed list,
        // matching the write loop.
        this.mProductsMap = new TreeMap<>();
        for (int i = 0; i < productsMapSize; i++) {
            mProductsMap.put(in.readLong(), in.createTypedArrayList(ProductPickList.CREATOR));
        }

        int checkMapSize = in.readInt();
        this.mCheckMap = new TreeMap<>();
        for (int i = 0; i < checkMapSize; i++) {
            // Byte 0 maps back to false and any other byte to true, mirroring the 1 or 0 written
            // by writeToParcel.
            mCheckMap.put(in.readLong(), in.readByte() != 0);
        }

        // Read last because writeToParcel writes it last; a null date comes back as null.
        mCreateDate = (Date) in.readSerializable();
    }

    public OrderSelectList() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrderSelectList) {
            // Two instances with the same id are equal whatever their other fields hold. For any
            // other type, super.equals is identity, which is false here because obj is not this
            // class. hashCode hashes the same id, so the two stay consistent.
            return mId == (((OrderSelectList) obj).getId());
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mId);
    }

    public String getChannelTypeCode() {
        return mChannelTypeCode;
    }

    public Map<Long, Boolean> getCheckMap() {
        return mCheckMap;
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
        return mImageResId;
    }

    public PickIndicatorType getIndicatorType() {
        // Example: lists holding a product with 2 picked of 3 allocated and one with 1 of 1 sum to
        // {3, 4}, and 3 < 4 gives ORANGE. A sum of {0, n} gives NONE, and picked at or above
        // allocated gives GREEN.
        int[] pickedAllocatedQuantity = getPickedAllocatedQuantities();
        int picked = pickedAllocatedQuantity[0];
        int allocated = pickedAllocatedQuantity[1];

        if (picked == 0) {
            return PickIndicatorType.NONE;
        }

        if (picked < allocated) {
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

    // Returns {total picked, total allocated} over all products
    public int[] getPickedAllocatedQuantities() {
        // Index 0 collects picked and index 1 allocated quantities; an empty map or empty lists
        // leave {0, 0}.
        int[] pickedAllocatedQuantity = {0, 0};
        for (List<ProductPickList> products : mProductsMap.values()) {
            for (ProductPickList productPickItem : products) {
                pickedAllocatedQuantity[0] += productPickItem.getPickedQuantity();
                pickedAllocatedQuantity[1] += productPickItem.getAllocatedQuantity();
            }
        }

        return pickedAllocatedQuantity;
    }

    public Map<Long, List<ProductPickList>> getProductsMap() {
        return mProductsMap;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public double getTotalPrice() {
        return mTotalPrice;
    }

    public long[] getWarehousesIds() {
        return mWarehousesIds;
    }

    public boolean isAllocatedCompletely() {
        return mIsAllocatedCompletely;
    }

    public boolean isPickedCompletely() {
        return mIsPickedCompletely;
    }

    public void setAllocatedCompletely(boolean allocatedCompletely) {
        this.mIsAllocatedCompletely = allocatedCompletely;
    }

    public void setChannelTypeCode(String channelTypeCode) {
        this.mChannelTypeCode = channelTypeCode;
    }

    public void setCheckMap(Map<Long, Boolean> checkMap) {
        this.mCheckMap = checkMap;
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

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setNumberAndStatusFormatted(String numberAndStatusFormatted) {
        this.mNumberAndStatusFormatted = numberAndStatusFormatted;
    }

    public void setPickedCompletely(boolean pickedCompletely) {
        this.mIsPickedCompletely = pickedCompletely;
    }

    public void setProductsMap(Map<Long, List<ProductPickList>> productsMap) {
        this.mProductsMap = productsMap;
    }

    public void setStatusCode(String statusCode) {
        this.mStatusCode = statusCode;
    }

    public void setTotalPrice(double totalPrice) {
        this.mTotalPrice = totalPrice;
    }

    public void setWarehousesIds(long[] warehousesIds) {
        this.mWarehousesIds = warehousesIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mNumber);
        dest.writeString(mStatusCode);
        dest.writeDouble(mTotalPrice);
        dest.writeByte((byte) (mIsAllocatedCompletely ? 1 : 0));
        dest.writeByte((byte) (mIsPickedCompletely ? 1 : 0));
        dest.writeString(mCurrencyCode);
        dest.writeString(mCurrencyPriceFormatted);
        dest.writeString(mCustomerFullName);
        dest.writeString(mNumberAndStatusFormatted);
        dest.writeString(mChannelTypeCode);
        dest.writeInt(mImageResId);
        dest.writeString(mDateTimeFormatted);
        dest.writeLongArray(mWarehousesIds);
        // Each products entry is written as its long key followed by the typed list, the layout
        // the constructor's loop reads back.
        dest.writeInt(mProductsMap.size());
        for (long productId : mProductsMap.keySet()) {
            dest.writeLong(productId);
            dest.writeTypedList(mProductsMap.get(productId));
        }
        dest.writeInt(mCheckMap.size());
        for (long productId : mCheckMap.keySet()) {
            dest.writeLong(productId);
            // Unboxing the stored Boolean means a null value in the check map throws
            // NullPointerException here.
            dest.writeByte((byte) (mCheckMap.get(productId) ? 1 : 0));
        }
        // Written last to match the constructor, which casts the object it reads back to Date.
        dest.writeSerializable(mCreateDate);
    }
}
