/*
 * Holds the draft of a product being created: one main variant, its options, generated variants
 * and photo strings, all starting empty. It is passed between Android components as a Parcelable
 * whose reads mirror writeToParcel in order. isProductChanged tells whether the draft differs from
 * a fresh one by checking the variant list, the main variant's text and numeric fields, and
 * finally its warehouse entries.
 */
package com.bravara.data.product.new_product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class NewProduct implements Parcelable
{
    private Variant mMainVariant;
    private List<Option> mOptions;
    private List<Variant> mVariants;
    private List<String> mPhotos;

    public NewProduct()
    {
        mMainVariant = new Variant();
        mOptions = new ArrayList<>();
        mVariants = new ArrayList<>();
        mPhotos = new ArrayList<>();
    }

    /**
     * The main variant comes first, then the option and variant lists built with their own
     * CREATORs, then the photos, matching writeToParcel.
     */
    protected NewProduct(Parcel in)
    {
        mMainVariant = in.readParcelable(Variant.class.getClassLoader());
        mOptions = in.createTypedArrayList(Option.CREATOR);
        mVariants = in.createTypedArrayList(Variant.CREATOR);
        mPhotos = in.createStringArrayList();
    }

    public static final Creator<NewProduct> CREATOR = new Creator<NewProduct>()
    {
        @Override
        public NewProduct createFromParcel(Parcel in)
        {
            return new NewProduct(in);
        }

        @Override
        public NewProduct[] newArray(int size)
        {
            return new NewProduct[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Variant getMainVariant()
    {
        return mMainVariant;
    }

    public List<Option> getOptions()
    {
        return mOptions;
    }

    public List<String> getPhotos()
    {
        return mPhotos;
    }

    public List<Variant> getVariants()
    {
        return mVariants;
    }

    /**
     * Returns true as soon as any variant exists or the main variant has a non-blank name, a
     * non-empty SKU or barcode, or any non-zero price, cost, tax or dimension; only when all of
     * these are empty does it scan warehouse entries for a non-zero quantity or non-empty
     * sub-location. A draft with name "  " and all zeros but one entry of quantity 3 returns true.
     */
    public boolean isProductChanged()
    {
        if (!(mVariants.size() > 0 || !TextUtils.isEmpty(mMainVariant.getName().trim()) || !TextUtils.isEmpty(mMainVariant.getSku())
                || !TextUtils.isEmpty(mMainVariant.getBarcode()) || mMainVariant.getPrice() != 0
                || mMainVariant.getCostPrice() != 0 || mMainVariant.getTax() != 0 || mMainVariant.getWidth() != 0
                || mMainVariant.getHeight() != 0 || mMainVariant.getDepth() != 0 || mMainVariant.getWeight() != 0))
        {
            Map<Long, WarehouseEntry> warehouseEntriesMap = mMainVariant.getWarehouseEntriesMap();

            for (Long id : warehouseEntriesMap.keySet())
                if (warehouseEntriesMap.containsKey(id))
                {
                    WarehouseEntry warehouseEntry = warehouseEntriesMap.get(id);

                    if (warehouseEntry.getQuantity() != 0 || !TextUtils.isEmpty(warehouseEntry.getSubLocation()))
                        return true;
                }

            return false;
        }

        return true;
    }

    public void setMainVariant(Variant mainVariant)
    {
        mMainVariant = mainVariant;
    }

    public void setOptions(List<Option> options)
    {
        mOptions = options;
    }

    public void setPhotos(List<String> photos)
    {
        mPhotos = photos;
    }

    public void setVariants(List<Variant> variants)
    {
        mVariants = variants;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mMainVariant, flags);
        dest.writeTypedList(mOptions);
        dest.writeTypedList(mVariants);
        dest.writeStringList(mPhotos);
    }
}
