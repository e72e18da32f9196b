/*
 * Holds one product variant being edited: name, codes, prices, tax, dimensions with their unit,
 * and a map from warehouse id to warehouse entry. As a Parcelable it writes scalars first, then
 * the map as a count followed by id and entry pairs, and the Parcel constructor reads them back in
 * the same order. Two copy methods and rewriteToVariant move values between variants, differing in
 * whether the name and edited flag travel and how entries are copied. Equality rests on the
 * trimmed name alone.
 */
package com.bravara.data.product.new_product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.TreeMap;

import na.DimensionUnits;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Variant implements Parcelable, Cloneable
{
    private boolean mIsEdited;
    // The constructors and both clone methods fill this with a TreeMap, so entries iterate in
    // ascending warehouse id unless a setter supplies another map.
    private Map<Long, WarehouseEntry> mWarehouseEntriesMap;
    private String mDimensionsUnit, mName, mSku, mBarcode;
    private double mWidth, mHeight, mDepth, mWeight, mPrice, mCostPrice, mTax;

    public Variant()
    {
        mDimensionsUnit = DimensionUnits.DEFAULT_UNIT;
        mWarehouseEntriesMap = new TreeMap<>();
        // Name, SKU and barcode start as empty strings rather than null, which equals and
        // isProductChanged rely on when calling trim and isEmpty.
        mName = "";
        mSku = "";
        mBarcode = "";
    }

    public Variant(String name)
    {
        this();
        mName = name;
    }

    protected Variant(Parcel in)
    {
        mIsEdited = in.readByte() != 0;
        mWidth = in.readDouble();
        mHeight = in.readDouble();
        mDepth = in.readDouble();
        mWeight = in.readDouble();
        mDimensionsUnit = in.readString();
        mName = in.readString();
        mSku = in.readString();
        mBarcode = in.readString();
        mPrice = in.readDouble();
        mCostPrice = in.readDouble();
        mTax = in.readDouble();

        // The count tells how many id and entry pairs follow; each pair is read key first,
        // matching the write order.
        int entryCount = in.readInt();
        mWarehouseEntriesMap = new TreeMap<>();
        for (int i = 0; i < entryCount; i++)
            mWarehouseEntriesMap.put(in.readLong(), in.readParcelable(WarehouseEntry.class.getClassLoader()));
    }


    public static final Creator<Variant> CREATOR = new Creator<Variant>()
    {
        @Override
        public Variant createFromParcel(Parcel in)
        {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size)
        {
            return new Variant[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        // Names are compared after trimming, so "Red " equals "Red"; a String argument is matched
        // the same way, and other types fall back to identity.
        if (o instanceof Variant)
            return mName.trim().equals(((Variant) o).getName().trim());
        else
            return (o instanceof String) ? mName.trim().equals(((String) o).trim()) : super.equals(o);
    }

    // Copies every scalar field including the name and edited flag, and passes each warehouse
    // entry through its own fullClone into a new TreeMap under the same id.
    public Variant fullClone()
    {
        Variant variant = new Variant();

        variant.setEdited(mIsEdited);
        variant.setName(mName);
        variant.setSku(mSku);
        variant.setBarcode(mBarcode);
        variant.setPrice(mPrice);
        variant.setDimensionsUnit(mDimensionsUnit);
        variant.setWidth(mWidth);
        variant.setHeight(mHeight);
        variant.setDepth(mDepth);
        variant.setWeight(mWeight);
        variant.setCostPrice(mCostPrice);
        variant.setTax(mTax);

        Map<Long, WarehouseEntry> map = new TreeMap<>();
        for (Map.Entry<Long, WarehouseEntry> entry : mWarehouseEntriesMap.entrySet())
            map.put(entry.getKey(), entry.getValue().fullClone());

        variant.setWarehouseEntriesMap(map);

        return variant;
    }

    public String getBarcode()
    {
        return mBarcode;
    }

    public double getCostPrice()
    {
        return mCostPrice;
    }

    public double getDepth()
    {
        return mDepth;
    }

    public String getDimensionsUnit()
    {
        return mDimensionsUnit;
    }

    public double getHeight()
    {
        return mHeight;
    }

    public String getName()
    {
        return mName;
    }

    public double getPrice()
    {
        return mPrice;
    }

    public String getSku()
    {
        return mSku;
    }

    public double getTax()
    {
        return mTax;
    }

    public Map<Long, WarehouseEntry> getWarehouseEntriesMap()
    {
        return mWarehouseEntriesMap;
    }

    public double getWeight()
    {
        return mWeight;
    }

    public double getWidth()
    {
        return mWidth;
    }

    public boolean isEdited()
    {
        return mIsEdited;
    }

    // Copies every field except the name from the given variant, and for each warehouse id in it
    // updates the sub-location and quantity of this variant's entry with that id; entries only
    // here are left as they are. Every id in the source map must already be present here, since
    // the existing entry is written to rather than replaced. A null argument does nothing.
    public void rewriteToVariant(Variant variant)
    {
        if (variant == null)
            return;

        setEdited(variant.isEdited());
        setSku(variant.getSku());
        setBarcode(variant.getBarcode());
        setPrice(variant.getPrice());
        setDimensionsUnit(variant.getDimensionsUnit());
        setWidth(variant.getWidth());
        setHeight(variant.getHeight());
        setDepth(variant.getDepth());
        setWeight(variant.getWeight());
        setCostPrice(variant.getCostPrice());
        setTax(variant.getTax());

        for (Map.Entry<Long, WarehouseEntry> entry : variant.getWarehouseEntriesMap().entrySet())
        {
            WarehouseEntry valueToClone = entry.getValue();
            WarehouseEntry oldValue = mWarehouseEntriesMap.get(entry.getKey());

            oldValue.setSubLocation(valueToClone.getSubLocation());
            oldValue.setQuantity(valueToClone.getQuantity());
        }
    }

    public void setBarcode(String barcode)
    {
        mBarcode = barcode;
    }

    public void setCostPrice(double costPrice)
    {
        mCostPrice = costPrice;
    }

    public void setDepth(double depth)
    {
        mDepth = depth;
    }

    public void setDimensionsUnit(String dimensionsUnit)
    {
        mDimensionsUnit = dimensionsUnit;
    }

    public void setEdited(boolean edited)
    {
        mIsEdited = edited;
    }

    public void setHeight(double height)
    {
        mHeight = height;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setPrice(double price)
    {
        mPrice = price;
    }

    public void setSku(String sku)
    {
        mSku = sku;
    }

    public void setTax(double tax)
    {
        mTax = tax;
    }

    public void setWarehouseEntriesMap(Map<Long, WarehouseEntry> warehouseEntriesMap)
    {
        mWarehouseEntriesMap = warehouseEntriesMap;
    }

    public void setWeight(double weight)
    {
        mWeight = weight;
    }

    public void setWidth(double width)
    {
        mWidth = width;
    }

    // Lists the name, codes, prices and dimensions; the edited flag and warehouse entries are left
    // out.
    @Override
    public String toString()
    {
        return ("mName = " + mName + ", mSku = " + mSku + ", mBarcode = " + mBarcode + ", " +
                "mPrice = " + mPrice + ", mCostPrice = " + mCostPrice + ", mTax = " + mTax + ", " +
                "mDimensionsUnit = " + mDimensionsUnit + ", mWidth = " + mWidth + ", mHeight = " + mHeight +
                ", mDepth = " + mDepth + ", mWeight = " + mWeight);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (mIsEdited ? 1 : 0));
        dest.writeDouble(mWidth);
        dest.writeDouble(mHeight);
        dest.writeDouble(mDepth);
        dest.writeDouble(mWeight);
        dest.writeString(mDimensionsUnit);
        dest.writeString(mName);
        dest.writeString(mSku);
        dest.writeString(mBarcode);
        dest.writeDouble(mPrice);
        dest.writeDouble(mCostPrice);
        dest.writeDouble(mTax);

        // Pairs go out in the map's iteration order; the reader rebuilds a TreeMap, so order on
        // arrival is by id either way.
        dest.writeInt(mWarehouseEntriesMap.size());
        for (Long warehouseId : mWarehouseEntriesMap.keySet())
        {
            dest.writeLong(warehouseId);
            dest.writeParcelable(mWarehouseEntriesMap.get(warehouseId), flags);
        }
    }

    // Builds a variant that shares the pricing, codes and dimensions but keeps the default empty
    // name and a false edited flag; each warehouse entry goes through locationClone, so the result
    // is an unnamed variant that equals any variant with a blank name.
    @Override
    public Variant clone()
    {
        Variant variant = new Variant();

        variant.setSku(mSku);
        variant.setBarcode(mBarcode);
        variant.setPrice(mPrice);
        variant.setDimensionsUnit(mDimensionsUnit);
        variant.setWidth(mWidth);
        variant.setHeight(mHeight);
        variant.setDepth(mDepth);
        variant.setWeight(mWeight);
        variant.setCostPrice(mCostPrice);
        variant.setTax(mTax);

        Map<Long, WarehouseEntry> map = new TreeMap<>();
        for (Map.Entry<Long, WarehouseEntry> entry : mWarehouseEntriesMap.entrySet())
            map.put(entry.getKey(), entry.getValue().locationClone());

        variant.setWarehouseEntriesMap(map);

        return variant;
    }
}
