/*
 * Declares a getter/setter pair for each persisted UserData field, named realmGet$ and realmSet$
 * plus the field name exactly as written, with its "m" prefix where the field has one. Realm
 * proxies call these accessors instead of touching the fields, so each name and type must match
 * its field.
 */
package io.realm;

import com.bravara.data.user.UserPermissions;

/**
 * Accessors of UserData that Realm's annotation processor generates; written by hand here
 * because the processor does not run in this build.
 */
public interface UserDataRealmProxyInterface {
    String realmGet$chargifyProductHandle();
    void realmSet$chargifyProductHandle(String value);

    String realmGet$chargifySubscriptionStatus();
    void realmSet$chargifySubscriptionStatus(String value);

    String realmGet$companyCreatedAt();
    void realmSet$companyCreatedAt(String value);

    String realmGet$companyTimezone();
    void realmSet$companyTimezone(String value);

    /**
     * The boxed types (Boolean, Long) can return null. Unboxing such a value into a primitive
     * throws NullPointerException.
     */
    Boolean realmGet$hasPlanFeatureDashboard();
    void realmSet$hasPlanFeatureDashboard(Boolean value);

    String realmGet$mActiveFeatures();
    void realmSet$mActiveFeatures(String value);

    String realmGet$mCompanyName();
    void realmSet$mCompanyName(String value);

    String realmGet$mCurrencyCode();
    void realmSet$mCurrencyCode(String value);

    Long realmGet$mDefaultWarehouseId();
    void realmSet$mDefaultWarehouseId(Long value);

    String realmGet$mEmail();
    void realmSet$mEmail(String value);

    String realmGet$mGravatarUrl();
    void realmSet$mGravatarUrl(String value);

    /**
     * The id and company id are primitive longs, so they are never null and default to 0.
     */
    long realmGet$mId();
    void realmSet$mId(long value);

    long realmGet$mIdCompany();
    void realmSet$mIdCompany(long value);

    Boolean realmGet$mIsBravaraLite();
    void realmSet$mIsBravaraLite(Boolean value);

    String realmGet$mName();
    void realmSet$mName(String value);

    /**
     * This is the one accessor that holds another object rather than a plain value.
     */
    UserPermissions realmGet$mPermissions();
    void realmSet$mPermissions(UserPermissions value);

    Boolean realmGet$mStockChangeReasonRequired();
    void realmSet$mStockChangeReasonRequired(Boolean value);

    String realmGet$subscriptionStatus();
    void realmSet$subscriptionStatus(String value);

    String realmGet$timezone();
    void realmSet$timezone(String value);

    String realmGet$bravaraProductName();
    void realmSet$bravaraProductName(String value);
}
