/*
 * Holds a product's detail data (identity, title, stock totals, images, option names, connected
 * stores and variants) and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and the two typed lists go
 * through their own element CREATOR objects. hasAnyEmptyWarehouseStockData and hasKits both scan
 * the variant list, so that list must be set before either is called.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import qa.ProductType;

public class ProductDetails implements Parcelable {
    private List<ProductDetailsConnectedStore> mConnectedStores;
    private long mId;
    private String mImageUrl;
    private List<String> mImages;
    private List<String> mOptions;
    private List<ProductDetailsVariant> mProductDetailsVariants;
    private String mTitle;
    private int mTotalAllocatedStockLevel;
    private int mTotalAvailableStockLevel;
    private int mTotalStockLevel;

    @Override
    public int describeContents() {
        return 0;
    }

    public ProductDetails() {
    }

    public List<ProductDetailsConnectedStore> getConnectedStores() {
        return mConnectedStores;
    }

    public long getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public List<String> getImages() {
        return mImages;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTotalAllocatedStockLevel() {
        return mTotalAllocatedStockLevel;
    }

    public int getTotalAvailableStockLevel() {
        return mTotalAvailableStockLevel;
    }

    public int getTotalStockLevel() {
        return mTotalStockLevel;
    }

    public List<ProductDetailsVariant> getProductDetailsVariants() {
        return mProductDetailsVariants;
    }

    public void setConnectedStores(List<ProductDetailsConnectedStore> connectedStores) {
        this.mConnectedStores = connectedStores;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setImages(List<String> images) {
        this.mImages = images;
    }

    public void setOptions(List<String> options) {
        this.mOptions = options;
    }

    public void setProductDetailsVariants(List<ProductDetailsVariant> productDetailsVariants) {
        this.mProductDetailsVariants = productDetailsVariants;
    }

    //region Setters
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTotalAllocatedStockLevel(int totalAllocatedStockLevel) {
        mTotalAllocatedStockLevel = totalAllocatedStockLevel;
    }

    public void setTotalAvailableStockLevel(int totalAvailableStockLevel) {
        mTotalAvailableStockLevel = totalAvailableStockLevel;
    }

    public void setTotalStockLevel(int totalStockLevel) {
        mTotalStockLevel = totalStockLevel;
    }
    //endregion


    public static final Parcelable.Creator<ProductDetails> CREATOR = new Parcelable.Creator<ProductDetails>() {
        @Override
        public ProductDetails createFromParcel(Parcel source) {
            return new ProductDetails(source);
        }

        @Override
        public ProductDetails[] newArray(int size) {
            return new ProductDetails[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format; the Parcel constructor reads in exactly this order,
        // so a new field has to go at the same position on both sides.
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeInt(mTotalStockLevel);
        dest.writeInt(mTotalAvailableStockLevel);
        dest.writeInt(mTotalAllocatedStockLevel);
        dest.writeString(mImageUrl);
        // A null list is written as a -1 count, and the matching create*ArrayList call on the
        // reading side returns null for it, so null lists survive the round trip.
        dest.writeStringList(mImages);
        dest.writeTypedList(mConnectedStores);
        dest.writeStringList(mOptions);
        dest.writeTypedList(mProductDetailsVariants);
    }

    protected ProductDetails(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mTotalStockLevel = in.readInt();
        mTotalAvailableStockLevel = in.readInt();
        mTotalAllocatedStockLevel = in.readInt();
        mImageUrl = in.readString();
        mImages = in.createStringArrayList();
        // Each typed list is rebuilt through its element type's CREATOR, matching the
        // writeTypedList calls in writeToParcel.
        mConnectedStores = in.createTypedArrayList(ProductDetailsConnectedStore.CREATOR);
        mOptions = in.createStringArrayList();
        mProductDetailsVariants = in.createTypedArrayList(ProductDetailsVariant.CREATOR);
    }

    /**
     * Returns true when there are no variants at all, or when at least one variant's warehouse map
     * is empty. For example, variants with 2 and 0 warehouse entries give true, while 2 and 1 give
     * false. The loop returns at the first empty map it finds.
     */
    public boolean hasAnyEmptyWarehouseStockData() {

        if (mProductDetailsVariants.size() == 0) {
            return true;
        } else {
            for (ProductDetailsVariant productDetailsVariant : mProductDetailsVariants) {
                if (productDetailsVariant.getWarehousesData().size() == 0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns true as soon as one variant has type KIT. An empty variant list, or one where every
     * type is null or some other value, gives false.
     */
    public boolean hasKits() {

        for (ProductDetailsVariant item : mProductDetailsVariants) {

            if (item.getProductType() != null && item.getProductType() == ProductType.KIT) {

                return true;
            }
        }

        return false;
    }
}
