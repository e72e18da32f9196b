/*
 * Address record mapped to and from JSON by Gson, with each field's key set by @SerializedName. It
 * also builds one-line and multi-line display strings and a display name. equals and hashCode
 * compare the ten text fields only. Because the id carries @Expose(serialize = false), a Gson that
 * honours @Expose reads it from JSON but leaves it out of the output.
 */
package com.bravara.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.CountryNames;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("unused")
public class AddressData implements Serializable {
    /**
     * With excludeFieldsWithoutExposeAnnotation on the Gson builder, this id is filled when
     * parsing and omitted when writing.
     */
    @Expose(serialize = false)
    @SerializedName(value = "id")
    private long mId;

    @Expose
    @SerializedName(value = "first_name")
    private String mFirstName;

    @Expose
    @SerializedName(value = "last_name")
    private String mLastName;

    @Expose
    @SerializedName(value = "company")
    private String mCompany;

    @Expose
    @SerializedName(value = "address1")
    private String mAddress1;

    @Expose
    @SerializedName(value = "address2")
    private String mAddress2;

    @Expose
    @SerializedName(value = "city")
    private String mCity;

    @Expose
    @SerializedName(value = "state")
    private String mState;

    @Expose
    @SerializedName(value = "country")
    private String mCountry;

    @Expose
    @SerializedName(value = "zip")
    private String mZip;

    @Expose
    @SerializedName(value = "phone")
    private String mPhone;

    /**
     * Unlike mId, customer_id is exposed in both directions.
     */
    @Expose
    @SerializedName(value = "customer_id")
    private long mCustomerId;

    /**
     * True only when address1, city, zip and country are all null or empty; address2, state,
     * names, company and phone do not affect the result.
     */
    public boolean isMainAddressEmpty() {
        return TextUtils.isEmpty(mAddress1) && TextUtils.isEmpty(mCity)
                && TextUtils.isEmpty(mZip) && TextUtils.isEmpty(mCountry);
    }

    /**
     * Each non-empty part is appended in a fixed order. For example, address1 "12 Main St", city
     * "Lyon" and zip "69001" with no country give "12 Main St Lyon, 69001, ". Address1 is followed
     * by a space, not a comma.
     */
    public String getFullAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(mAddress1)) {
            stringBuilder.append(mAddress1).append(" ");
        }
        if (!TextUtils.isEmpty(mAddress2)) {
            stringBuilder.append(mAddress2).append(", ");
        }
        if (!TextUtils.isEmpty(mCity)) {
            stringBuilder.append(mCity).append(", ");
        }
        if (!TextUtils.isEmpty(mState)) {
            stringBuilder.append(mState).append(", ");
        }
        if (!TextUtils.isEmpty(mZip)) {
            stringBuilder.append(mZip).append(", ");
        }
        if (!TextUtils.isEmpty(mCountry)) {
            // The stored country value is not shown as is; it goes through CountryNames.getName
            // first.
            stringBuilder.append(CountryNames.getName(mCountry));
        }
        return stringBuilder.toString();
    }

    /**
     * Leaves out state and country and uses line breaks. For example, "12 Main St", "Apt 4",
     * "Lyon" and "69001" become "12 Main St Apt 4\nLyon\n69001". With all four parts empty the
     * result is "".
     */
    public String getMainAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(mAddress1)){
            stringBuilder.append(mAddress1).append(" ");
        }
        if (!TextUtils.isEmpty(mAddress2)){
            stringBuilder.append(mAddress2).append("\n");
        }
        if (!TextUtils.isEmpty(mCity)){
            stringBuilder.append(mCity).append("\n");
        }
        if (!TextUtils.isEmpty(mZip)){
            stringBuilder.append(mZip);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when both names are empty, one name alone when only one is set, and "first
     * last" when both are set.
     */
    public String getFullName() {
        String fullName = null;
        if (!TextUtils.isEmpty(mFirstName)) {
            fullName = mFirstName;
        }
        if (!TextUtils.isEmpty(mLastName)) {
            if (fullName != null) {
                fullName += String.format(Locale.getDefault(), " %s", mLastName);
            } else {
                fullName = mLastName;
            }
        }
        return fullName;
    }

    public long getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getZip() {
        return mZip;
    }

    public String getPhone() {
        return mPhone;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public void setCompany(String mCompany) {
        this.mCompany = mCompany;
    }

    public void setAddress1(String mAddress1) {
        this.mAddress1 = mAddress1;
    }

    public void setAddress2(String mAddress2) {
        this.mAddress2 = mAddress2;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public void setZip(String mZip) {
        this.mZip = mZip;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setCustomerId(long mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    /**
     * Compares the text fields only; id and customerId are ignored, so the same address saved
     * under different ids counts as equal. hashCode hashes the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so an instance of a subclass never equals an AddressData.
        if (o == null || getClass() != o.getClass()) return false;

        AddressData that = (AddressData) o;

        // Each field is compared with null in mind: two nulls are equal, but null and "" are not.
        if (mFirstName != null ? !mFirstName.equals(that.mFirstName) : that.mFirstName != null)
            return false;
        if (mLastName != null ? !mLastName.equals(that.mLastName) : that.mLastName != null)
            return false;
        if (mCompany != null ? !mCompany.equals(that.mCompany) : that.mCompany != null)
            return false;
        if (mAddress1 != null ? !mAddress1.equals(that.mAddress1) : that.mAddress1 != null)
            return false;
        if (mAddress2 != null ? !mAddress2.equals(that.mAddress2) : that.mAddress2 != null)
            return false;
        if (mCity != null ? !mCity.equals(that.mCity) : that.mCity != null) return false;
        if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null)
            return false;
        if (mState != null ? !mState.equals(that.mState) : that.mState != null) return false;
        if (mZip != null ? !mZip.equals(that.mZip) : that.mZip != null) return false;
        return mPhone != null ? mPhone.equals(that.mPhone) : that.mPhone == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal addresses give equal hash
        // codes.
        return Objects.hash(mFirstName, mLastName, mCompany, mAddress1, mAddress2, mCity, mCountry, mState, mZip, mPhone);
    }

}
