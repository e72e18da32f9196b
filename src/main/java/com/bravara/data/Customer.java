/*
 * Customer record read by Gson, with no @Expose marks, so every field maps under its
 * @SerializedName key. The name is not stored on the customer itself; the first, last and full
 * name getters read it from the billing address and return null instead of an empty string. Phone,
 * mobile and email start as empty strings.
 */
package com.bravara.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("unused")
public class Customer implements Serializable {

    @SerializedName(value = "id")
    private long mId;

    /**
     * Phone, mobile and email start as "". Gson builds the object through the implicit no-arg
     * constructor, so a key missing from the JSON leaves "", while an explicit JSON null sets
     * null.
     */
    @SerializedName(value = "phone")
    private String mPhone = "";

    @SerializedName(value = "mobile")
    private String mMobile = "";

    @SerializedName(value = "email")
    private String mEmail = "";

    @SerializedName(value = "billing_address")
    private AddressData mBillingAddress;

    @SerializedName(value = "created_by_id")
    private int mCreatedById;

    /**
     * True only when email, phone and mobile are all null or empty.
     */
    public boolean isMainDataEmpty() {
        return TextUtils.isEmpty(mEmail) && TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mMobile);
    }

    public String getFirstName() {
        // A missing billing address gives null, as does an empty name.
        if (mBillingAddress == null) {
            return null;
        }
        String firstName = mBillingAddress.getFirstName();
        return TextUtils.isEmpty(firstName) ? null : firstName;
    }

    public String getLastName() {
        if (mBillingAddress == null) {
            return null;
        }
        String lastName = mBillingAddress.getLastName();
        return TextUtils.isEmpty(lastName) ? null : lastName;
    }

    /**
     * Joins the names as AddressData.getFullName does. For example, first "Jo" and last empty give
     * "Jo"; both empty, or no billing address, give null.
     */
    public String getFullName() {
        if (mBillingAddress == null) {
            return null;
        }
        String firstName = mBillingAddress.getFirstName();
        String lastName = mBillingAddress.getLastName();
        String fullName = null;
        if (!TextUtils.isEmpty(firstName)) {
            fullName = firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (fullName != null) {
                fullName += String.format(Locale.getDefault(), " %s", lastName);
            } else {
                fullName = lastName;
            }
        }

        return fullName;
    }

    public long getId() {
        return mId;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getCreatedById() {
        return mCreatedById;
    }

    public AddressData getBillingAddress() {
        return mBillingAddress;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setCreatedById(int mCreatedById) {
        this.mCreatedById = mCreatedById;
    }

    public void setBillingAddress(AddressData mBillingAddress) {
        this.mBillingAddress = mBillingAddress;
    }

}
