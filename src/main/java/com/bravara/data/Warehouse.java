/*
 * Holds one warehouse record that Gson fills from the JSON keys named in @SerializedName and that
 * Realm can store as a RealmModel. Every public getter and setter delegates to a matching
 * realmGet$ or realmSet$ accessor instead of touching the field, and only those accessors read or
 * write the fields. Because of that indirection, an instance whose runtime class overrides the
 * accessors, such as the RealmObjectProxy checked in the constructor, serves its own values
 * through the same getters. Equality depends on the id alone.
 */
package com.bravara.data;

import com.google.gson.annotations.SerializedName;

import io.realm.internal.RealmObjectProxy;
import io.realm.com_bravara_data_WarehouseRealmProxyInterface;
import io.realm.RealmModel;

import java.util.Date;

public class Warehouse implements RealmModel, com_bravara_data_WarehouseRealmProxyInterface {
    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("address_line_1")
    private String mAddressLine1;
    @SerializedName("address_line_2")
    private String mAddressLine2;
    @SerializedName("city")
    private String mCity;
    @SerializedName("region")
    private String mRegion;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("post_code")
    private String mPostCode;
    @SerializedName("phone")
    private String mPhone;
    /**
     * The three Date fields stay null when their key is absent from the JSON, since Gson leaves
     * fields it does not find at the value the constructor left.
     */
    @SerializedName("created_at")
    private Date mCreateDate;
    @SerializedName("updated_at")
    private Date mUpdateDate;
    @SerializedName("deleted_at")
    private Date mDeleteDate;
    /**
     * The creator, updater and deleter ids are primitive longs, so an absent or null key leaves 0
     * rather than null, and that 0 cannot be told apart from a real id of 0.
     */
    @SerializedName("created_by_id")
    private long mIdCreator;
    @SerializedName("updated_by_id")
    private long mIdUpdator;
    @SerializedName("deleted_by_id")
    private long mIdDeletor;
    @SerializedName("default_min_reorder")
    private int mDefaultMinReorder;
    @SerializedName("inventory_type_code")
    private String mCodeInventoryType;
    /**
     * The getter for this flag is isCarrierAccountRequested and the setter
     * setCarrierAccountRequested, both dropping the Is of the field name.
     */
    @SerializedName("requested_carrier_account")
    private boolean mIsCarrierAccountRequested;
    @SerializedName("click_and_collect_enabled")
    private boolean mIsClickAndCollectEnabled;
    /**
     * Kept as a raw string; this class does no parsing of its content.
     */
    @SerializedName("click_and_collect_days")
    private String mClickAndCollectDays;
    /**
     * Stored as a double, so a fractional JSON number keeps its fraction, subject to binary
     * floating-point rounding.
     */
    @SerializedName("on_hand_value")
    private double mOnHandValue;

    /**
     * The call to realm$injectObjectContext() runs only when the runtime object is also a RealmObjectProxy; for any other instance the
     * constructor does nothing beyond field defaults.
     */
    public Warehouse() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Two Warehouses are equal when their ids match, whatever their other fields hold: ids 7 and 7
     * give true even with different names, and two instances never given an id both hold 0 and
     * compare equal. The argument is read through getId and this side through realmGet$mId, so
     * either may be a proxy; a null or non-Warehouse argument goes to Object.equals, a reference
     * check that returns false here.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Warehouse) {
            return ((Warehouse) object).getId() == realmGet$mId();
        } else {
            return super.equals(object);
        }
    }

    /**
     * Each getter returns the realmGet$ accessor's value rather than the field, so an override of
     * that accessor decides what callers see.
     */
    public String getAddressLine1() {
        return realmGet$mAddressLine1();
    }

    public String getAddressLine2() {
        return realmGet$mAddressLine2();
    }

    public String getCity() {
        return realmGet$mCity();
    }

    public String getClickAndCollectDays() {
        return realmGet$mClickAndCollectDays();
    }

    public String getCodeInventoryType() {
        return realmGet$mCodeInventoryType();
    }

    public String getCountry() {
        return realmGet$mCountry();
    }

    public Date getCreateDate() {
        return realmGet$mCreateDate();
    }

    public int getDefaultMinReorder() {
        return realmGet$mDefaultMinReorder();
    }

    public Date getDeleteDate() {
        return realmGet$mDeleteDate();
    }

    /**
     * This is the value equals reads from the other object.
     */
    public long getId() {
        return realmGet$mId();
    }

    public long getIdCreator() {
        return realmGet$mIdCreator();
    }

    public long getIdDeletor() {
        return realmGet$mIdDeletor();
    }

    public long getIdUpdator() {
        return realmGet$mIdUpdator();
    }

    public String getName() {
        return realmGet$mName();
    }

    public double getOnHandValue() {
        return realmGet$mOnHandValue();
    }

    public String getPhone() {
        return realmGet$mPhone();
    }

    public String getPostCode() {
        return realmGet$mPostCode();
    }

    public String getRegion() {
        return realmGet$mRegion();
    }

    public Date getUpdateDate() {
        return realmGet$mUpdateDate();
    }

    public boolean isCarrierAccountRequested() {
        return realmGet$mIsCarrierAccountRequested();
    }

    public boolean isClickAndCollectEnabled() {
        return realmGet$mIsClickAndCollectEnabled();
    }

    /**
     * The realmGet$ accessors are the only code that reads the fields directly; a getter for a new
     * field must route through such an accessor to keep the same behaviour for subclasses that
     * override them.
     */
    public String realmGet$mAddressLine1() {
        return mAddressLine1;
    }

    public String realmGet$mAddressLine2() {
        return mAddressLine2;
    }

    public String realmGet$mCity() {
        return mCity;
    }

    public String realmGet$mClickAndCollectDays() {
        return mClickAndCollectDays;
    }

    public String realmGet$mCodeInventoryType() {
        return mCodeInventoryType;
    }

    public String realmGet$mCountry() {
        return mCountry;
    }

    public Date realmGet$mCreateDate() {
        return mCreateDate;
    }

    public int realmGet$mDefaultMinReorder() {
        return mDefaultMinReorder;
    }

    public Date realmGet$mDeleteDate() {
        return mDeleteDate;
    }

    public long realmGet$mId() {
        return mId;
    }

    public long realmGet$mIdCreator() {
        return mIdCreator;
    }

    public long realmGet$mIdDeletor() {
        return mIdDeletor;
    }

    public long realmGet$mIdUpdator() {
        return mIdUpdator;
    }

    public boolean realmGet$mIsCarrierAccountRequested() {
        return mIsCarrierAccountRequested;
    }

    public boolean realmGet$mIsClickAndCollectEnabled() {
        return mIsClickAndCollectEnabled;
    }

    public String realmGet$mName() {
        return mName;
    }

    public double realmGet$mOnHandValue() {
        return mOnHandValue;
    }

    public String realmGet$mPhone() {
        return mPhone;
    }

    public String realmGet$mPostCode() {
        return mPostCode;
    }

    public String realmGet$mRegion() {
        return mRegion;
    }

    public Date realmGet$mUpdateDate() {
        return mUpdateDate;
    }

    /**
     * The realmSet$ accessors are the only code that writes the fields, and they apply no
     * validation, so null strings and dates and any numeric value are stored as given.
     */
    public void realmSet$mAddressLine1(String addressLine1) {
        this.mAddressLine1 = addressLine1;
    }

    public void realmSet$mAddressLine2(String addressLine2) {
        this.mAddressLine2 = addressLine2;
    }

    public void realmSet$mCity(String city) {
        this.mCity = city;
    }

    public void realmSet$mClickAndCollectDays(String clickAndCollectDays) {
        this.mClickAndCollectDays = clickAndCollectDays;
    }

    public void realmSet$mCodeInventoryType(String codeInventoryType) {
        this.mCodeInventoryType = codeInventoryType;
    }

    public void realmSet$mCountry(String country) {
        this.mCountry = country;
    }

    public void realmSet$mCreateDate(Date date) {
        this.mCreateDate = date;
    }

    public void realmSet$mDefaultMinReorder(int defaultMinReorder) {
        this.mDefaultMinReorder = defaultMinReorder;
    }

    public void realmSet$mDeleteDate(Date date) {
        this.mDeleteDate = date;
    }

    public void realmSet$mId(long id) {
        this.mId = id;
    }

    public void realmSet$mIdCreator(long creatorId) {
        this.mIdCreator = creatorId;
    }

    public void realmSet$mIdDeletor(long deletorId) {
        this.mIdDeletor = deletorId;
    }

    public void realmSet$mIdUpdator(long updatorId) {
        this.mIdUpdator = updatorId;
    }

    public void realmSet$mIsCarrierAccountRequested(boolean isCarrierAccountRequested) {
        this.mIsCarrierAccountRequested = isCarrierAccountRequested;
    }

    public void realmSet$mIsClickAndCollectEnabled(boolean isClickAndCollectEnabled) {
        this.mIsClickAndCollectEnabled = isClickAndCollectEnabled;
    }

    public void realmSet$mName(String name) {
        this.mName = name;
    }

    public void realmSet$mOnHandValue(double onHandValue) {
        this.mOnHandValue = onHandValue;
    }

    public void realmSet$mPhone(String phone) {
        this.mPhone = phone;
    }

    public void realmSet$mPostCode(String postCode) {
        this.mPostCode = postCode;
    }

    public void realmSet$mRegion(String region) {
        this.mRegion = region;
    }

    public void realmSet$mUpdateDate(Date date) {
        this.mUpdateDate = date;
    }

    /**
     * Each setter forwards to its realmSet$ accessor, keeping writes on the same override path as
     * reads.
     */
    public void setAddressLine1(String addressLine1) {
        realmSet$mAddressLine1(addressLine1);
    }

    public void setAddressLine2(String addressLine2) {
        realmSet$mAddressLine2(addressLine2);
    }

    public void setCarrierAccountRequested(boolean isCarrierAccountRequested) {
        realmSet$mIsCarrierAccountRequested(isCarrierAccountRequested);
    }

    public void setCity(String city) {
        realmSet$mCity(city);
    }

    public void setClickAndCollectDays(String clickAndCollectDays) {
        realmSet$mClickAndCollectDays(clickAndCollectDays);
    }

    public void setClickAndCollectEnabled(boolean isClickAndCollectEnabled) {
        realmSet$mIsClickAndCollectEnabled(isClickAndCollectEnabled);
    }

    public void setCodeInventoryType(String codeInventoryType) {
        realmSet$mCodeInventoryType(codeInventoryType);
    }

    public void setCountry(String country) {
        realmSet$mCountry(country);
    }

    public void setCreateDate(Date date) {
        realmSet$mCreateDate(date);
    }

    public void setDefaultMinReorder(int defaultMinReorder) {
        realmSet$mDefaultMinReorder(defaultMinReorder);
    }

    public void setDeleteDate(Date date) {
        realmSet$mDeleteDate(date);
    }

    /**
     * The parameter named mId shadows the field; the realmSet$mId call, not a field assignment,
     * stores the value, and a new id changes which Warehouses this one equals.
     */
    public void setId(long mId) {
        realmSet$mId(mId);
    }

    public void setIdCreator(long creatorId) {
        realmSet$mIdCreator(creatorId);
    }

    public void setIdDeletor(long deletorId) {
        realmSet$mIdDeletor(deletorId);
    }

    public void setIdUpdator(long updatorId) {
        realmSet$mIdUpdator(updatorId);
    }

    public void setName(String name) {
        realmSet$mName(name);
    }

    public void setOnHandValue(double onHandValue) {
        realmSet$mOnHandValue(onHandValue);
    }

    public void setPhone(String phone) {
        realmSet$mPhone(phone);
    }

    public void setPostCode(String postCode) {
        realmSet$mPostCode(postCode);
    }

    public void setRegion(String region) {
        realmSet$mRegion(region);
    }

    public void setUpdateDate(Date date) {
        realmSet$mUpdateDate(date);
    }
}
