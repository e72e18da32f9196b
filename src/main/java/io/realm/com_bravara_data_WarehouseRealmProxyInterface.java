/*
 * Declares a realmGet$/realmSet$ pair for each persisted Warehouse field, named after the field
 * including its "m" prefix. The names and types must stay in step with the fields, because Realm
 * reaches the fields through these accessors.
 */
package io.realm;

import java.util.Date;

/**
 * Accessors of Warehouse that Realm's annotation processor generates; written by hand here
 * because the processor does not run in this build.
 */
public interface com_bravara_data_WarehouseRealmProxyInterface {
    String realmGet$mAddressLine1();
    void realmSet$mAddressLine1(String value);

    String realmGet$mAddressLine2();
    void realmSet$mAddressLine2(String value);

    String realmGet$mCity();
    void realmSet$mCity(String value);

    String realmGet$mClickAndCollectDays();
    void realmSet$mClickAndCollectDays(String value);

    String realmGet$mCodeInventoryType();
    void realmSet$mCodeInventoryType(String value);

    String realmGet$mCountry();
    void realmSet$mCountry(String value);

    /**
     * The create, update and delete dates are java.util.Date references and may be null. The id
     * fields beside them are primitive longs and default to 0.
     */
    Date realmGet$mCreateDate();
    void realmSet$mCreateDate(Date value);

    /**
     * The numeric and flag accessors use primitives (int, double, boolean), so they cannot report
     * a missing value; they read 0 or false instead.
     */
    int realmGet$mDefaultMinReorder();
    void realmSet$mDefaultMinReorder(int value);

    Date realmGet$mDeleteDate();
    void realmSet$mDeleteDate(Date value);

    long realmGet$mId();
    void realmSet$mId(long value);

    long realmGet$mIdCreator();
    void realmSet$mIdCreator(long value);

    long realmGet$mIdDeletor();
    void realmSet$mIdDeletor(long value);

    long realmGet$mIdUpdator();
    void realmSet$mIdUpdator(long value);

    boolean realmGet$mIsCarrierAccountRequested();
    void realmSet$mIsCarrierAccountRequested(boolean value);

    boolean realmGet$mIsClickAndCollectEnabled();
    void realmSet$mIsClickAndCollectEnabled(boolean value);

    String realmGet$mName();
    void realmSet$mName(String value);

    double realmGet$mOnHandValue();
    void realmSet$mOnHandValue(double value);

    String realmGet$mPhone();
    void realmSet$mPhone(String value);

    String realmGet$mPostCode();
    void realmSet$mPostCode(String value);

    String realmGet$mRegion();
    void realmSet$mRegion(String value);

    Date realmGet$mUpdateDate();
    void realmSet$mUpdateDate(Date value);
}
