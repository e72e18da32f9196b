/*
 * Holds one variant of a product: titles, SKU and UPC codes, price, image, product type, a current
 * flag, and per-warehouse stock entries keyed by warehouse id. It travels as a Parcelable. The
 * scalar fields are written first, then the warehouse map as id and entry pairs. The Parcel
 * constructor reads them back in that order into a fresh TreeMap.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

import qa.ProductType;

public class ProductDetailsVariant implements Parcelable {

    //region Attributes
    private String mFullTitle;
    private long mId;
    private boolean mIsCurrent = false;
    private String mSkuCode;
    private String mSubTitle;
    /**
     * A TreeMap keeps warehouse ids in ascending order, so both iteration and the parcel list them
     * sorted. setWarehousesData can replace it with any Map, and that map's own order then
     * applies.
     */
    private Map<Long, ProductDetailsStockEntry> mWarehousesData = new TreeMap<>();

    private double mPrice;
    private String mImgUrl;

    private String mProductTitle;
    private ProductType mProductType;
    private String mUpcCode;

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    //region Constructors
    public ProductDetailsVariant() {

    }
    //endregion

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the id, as does hashCode. The non-variant branch falls back to
        // identity.
        if (obj instanceof ProductDetailsVariant) {
            final ProductDetailsVariant variant = (ProductDetailsVariant) obj;

            return mId == variant.getId();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mId);
    }

    //region Getters
    public String getFullTitle() {
        return mFullTitle;
    }

    public long getId() {
        return mId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getProductTitle() {
        return mProductTitle;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getSkuCode() {
        return mSkuCode;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getUpcCode() {
        return mUpcCode;
    }

    /**
     * Returns the live map rather than a copy, so changes the caller makes show up in this variant
     * and in any later parcel.
     */
    public Map<Long, ProductDetailsStockEntry> getWarehousesData() {
        return mWarehousesData;
    }

    public boolean isCurrent() {
        return mIsCurrent;
    }
    //endregion

    //region Setters
    public void setCurrent(boolean current) {
        mIsCurrent = current;
    }

    public void setFullTitle(String fullTitle) {
        mFullTitle = fullTitle;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public void setProductTitle(String productTitle) {
        mProductTitle = productTitle;
    }

    public void setProductType(ProductType productType) {
        mProductType = productType;
    }

    public void setSkuCode(String skuCode) {
        mSkuCode = skuCode;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setUpcCode(String upcCode) {
        mUpcCode = upcCode;
    }

    public void setWarehousesData(Map<Long, ProductDetailsStockEntry> warehousesData) {
        mWarehousesData = warehousesData;
    }
    //endregion

    public static final Parcelable.Creator<ProductDetailsVariant> CREATOR = new Parcelable.Creator<ProductDetailsVariant>() {
        @Override
        public ProductDetailsVariant createFromParcel(Parcel source) {
            return new ProductDetailsVariant(source);
        }

        @Override
        public ProductDetailsVariant[] newArray(int size) {
            return new ProductDetailsVariant[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields in exactly this order, so a new field has to be
        // added at the same point on both sides.
        dest.writeLong(mId);
        dest.writeString(mSubTitle);
        dest.writeString(mFullTitle);
        dest.writeString(mProductTitle);
        dest.writeString(mSkuCode);
        dest.writeString(mUpcCode);
        dest.writeDouble(mPrice);
        dest.writeString(mImgUrl);
        dest.writeByte((byte) (mIsCurrent ? 1 : 0));
        // ProductType goes through Java serialization; a null type is written, and read back, as
        // null.
        dest.writeSerializable(mProductType);

        // The count is written first so the reader knows how many pairs follow.
        dest.writeInt(mWarehousesData.size());

        // Each key is followed by its entry. A key mapped to null writes a null parcelable, which
        // reads back as a null value.
        for (Long warehouseId : mWarehousesData.keySet()) {
            dest.writeLong(warehouseId);
            dest.writeParcelable(mWarehousesData.get(warehouseId), flags);
        }
    }

    protected ProductDetailsVariant(Parcel in) {
        mIsCurrent = false;

        mId = in.readLong();
        mSubTitle = in.readString();
        mFullTitle = in.readString();
        mProductTitle = in.readString();
        mSkuCode = in.readString();
        mUpcCode = in.readString();
        mPrice = in.readDouble();
        mImgUrl = in.readString();
        mIsCurrent = in.readByte() != 0;
        mProductType = (ProductType) in.readSerializable();

        // The count read here bounds the loop; it must match the writeInt in writeToParcel, or the
        // pairs that follow are misread.
        int size = in.readInt();
        mWarehousesData = new TreeMap<>();

        for (int i = 0; i < size; i++) {

            // Java evaluates arguments left to right, so the warehouse id is read before its
            // entry, matching the write order. The stock entry's class loader lets readParcelable
            // find that type's CREATOR.
            mWarehousesData.put(in.readLong(), in.<ProductDetailsStockEntry>readParcelable(ProductDetailsStockEntry.class.getClassLoader()));
        }
    }
}
