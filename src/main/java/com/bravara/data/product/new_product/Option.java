/*
 * Describes one product option such as Size, Color or a custom type, with its list of values and a
 * saved value, and travels as a Parcelable. Size and Color are fixed types: two such options with
 * the same type, ignoring case, are equal, while custom options are equal only to themselves. The
 * class also joins values for display and reports whether any value is non-empty.
 */
package com.bravara.data.product.new_product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Option implements Parcelable
{
    public static final String SIZE = "Size", COLOR = "Color", CUSTOM = "Custom";

    private String mType, mSavedValue;
    private ArrayList<String> mValues;

    @SuppressWarnings("CopyConstructorMissesField")
    public Option()
    {
        mType = "";
        mSavedValue = "";
        mValues = new ArrayList<>();
    }

    protected Option(Parcel in)
    {
        mType = in.readString();
        mSavedValue = in.readString();
        mValues = in.createStringArrayList();
    }

    public static final Creator<Option> CREATOR = new Creator<Option>()
    {
        @Override
        public Option createFromParcel(Parcel in)
        {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size)
        {
            return new Option[size];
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
        // && binds before ||, so "size" equals "Size" through the type check, while two "Custom"
        // options differ unless they are the same object.
        return ((o instanceof Option)) ? mType.equalsIgnoreCase(((Option) o).getType()) && isFixedType() || super.equals(o) : super.equals(o);
    }

    public String getSavedValue()
    {
        return mSavedValue;
    }

    public String getType()
    {
        return mType;
    }

    public ArrayList<String> getValues()
    {
        return mValues;
    }

    // Joins values with a comma and space and no trailing separator: ["S", "M"] gives "S, M", and
    // an empty list gives an empty string.
    public String getValuesFormatted()
    {
        StringBuilder formatted = new StringBuilder();
        int size = mValues.size();

        for (int i = 0; i < size; i++)
        {
            formatted.append(mValues.get(i));
            if (i != size - 1)
                formatted.append(", ");
        }

        return formatted.toString();
    }

    // Null and empty strings are skipped; a value made only of spaces still counts as data.
    public boolean hasRealData()
    {
        for (String value : mValues)
            if (!TextUtils.isEmpty(value))
                return true;

        return false;
    }

    public boolean isFixedType()
    {
        return (mType.equalsIgnoreCase(SIZE) || mType.equalsIgnoreCase(COLOR));
    }

    public void setSavedValue(String savedValue)
    {
        mSavedValue = savedValue;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public void setValues(ArrayList<String> values)
    {
        mValues = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mType);
        dest.writeString(mSavedValue);
        dest.writeStringList(mValues);
    }
}
