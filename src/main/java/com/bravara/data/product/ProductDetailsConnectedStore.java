/*
 * Holds one store a product is listed in, with its price both as a number and as a preformatted
 * currency string, plus the related Store object. It travels between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order: id, price,
 * formatted price, name, store.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import qa.Store;

public class ProductDetailsConnectedStore implements Parcelable {

    private long mId;
    private String mName;
    private double mPrice;
    private String mCurrencyPriceFormatted;
    private Store mStore;

    @Override
    public int describeContents() {
        return 0;
    }

    public ProductDetailsConnectedStore() {
    }

    /**
     * Returns the preformatted text as it was stored; nothing here derives it from mPrice, so the
     * two are set independently of each other.
     */
    public String getCurrencyPriceFormatted() {
        return mCurrencyPriceFormatted;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public double getPrice() {
        return mPrice;
    }

    public Store getStore() {
        return mStore;
    }

    public void setCurrencyPriceFormatted(String currencyPriceFormatted) {
        this.mCurrencyPriceFormatted = currencyPriceFormatted;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public void setStore(Store store) {
        this.mStore = store;
    }

    public static final Creator<ProductDetailsConnectedStore> CREATOR = new Creator<ProductDetailsConnectedStore>() {
        @Override
        public ProductDetailsConnectedStore createFromParcel(Parcel source) {
            return new ProductDetailsConnectedStore(source);
        }

        @Override
        public ProductDetailsConnectedStore[] newArray(int size) {
            return new ProductDetailsConnectedStore[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeDouble(mPrice);
        dest.writeString(mCurrencyPriceFormatted);
        dest.writeString(mName);
        // The Store goes through Java serialization rather than Parcelable, which requires Store
        // to be Serializable; the reader casts readSerializable's result back to Store.
        dest.writeSerializable(mStore);
    }

    protected ProductDetailsConnectedStore(Parcel in) {
        mId = in.readLong();
        mPrice = in.readDouble();
        mCurrencyPriceFormatted = in.readString();
        mName = in.readString();
        mStore = (Store) in.readSerializable();
    }
}
