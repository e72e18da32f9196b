/*
 * Holds user and company settings as one Realm model that can also be Java-serialized. Each public
 * getter and setter forwards to the matching realmGet$/realmSet$ accessor, and the local versions
 * of these only read or write the backing field. An unmanaged instance therefore behaves as a
 * plain bean, while a managed Realm proxy can override the accessors to use the database.
 * getCurrencySymbol is the only derived value, mapping the stored currency code through
 * CurrencySymbols. Everything else is returned as stored, with no validation or defaults beyond
 * Java's own.
 */
package com.bravara.data.user;

import hb.CurrencySymbols;

import io.realm.UserDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmModel;

import java.io.Serializable;

/**
 * Implementing RealmModel rather than extending RealmObject means no Realm helper methods are
 * inherited, so persistence relies on the realmGet$/realmSet$ accessors of
 * UserDataRealmProxyInterface.
 */
@SuppressWarnings("UnusedDeclaration")
public class UserData implements RealmModel, Serializable, UserDataRealmProxyInterface {

    /**
     * mId and mIdCompany are primitives, so an instance whose ids were never set reports 0 rather
     * than null; every other field here is an object type and starts as null.
     */
    private long            mId;
    private long            mIdCompany;
    private String          mName;
    private String          mEmail;
    /**
     * A link to another model object; Java serialization of UserData also writes this object, so
     * it fails with NotSerializableException unless UserPermissions is Serializable.
     */
    private UserPermissions mPermissions;
    private String          mGravatarUrl;
    private String          mCurrencyCode;
    private String          mCompanyName;
    /**
     * Stored and returned as one string; this class does not split it into separate features.
     */
    private String          mActiveFeatures;
    /**
     * A boxed Long can hold null, and getDefaultWarehouseId passes that null through, so unboxing
     * the result into a long would throw NullPointerException.
     */
    private Long            mDefaultWarehouseId;
    private String          chargifySubscriptionStatus;
    private String          chargifyProductHandle;
    /**
     * These flags are boxed Booleans and stay null until set; their getters return them unchanged,
     * so a caller writing if (isStockChangeReasonRequired()) would throw NullPointerException on
     * null.
     */
    private Boolean         mStockChangeReasonRequired;
    private Boolean         mIsBravaraLite;
    private Boolean         hasPlanFeatureDashboard;
    private String          subscriptionStatus;
    private String          bravaraProductName;
    private String          companyCreatedAt;
    private String companyTimezone;
    private String timezone;

    /**
     * Public getters read through realmGet$ rather than the field, because on a managed proxy the
     * accessor is overridden to read the database and the plain field is bypassed.
     */
    public long getId() {
        return realmGet$mId();
    }

    public long getIdCompany() {
        return realmGet$mIdCompany();
    }

    public String getName() {
        return realmGet$mName();
    }

    public String getEmail() {
        return realmGet$mEmail();
    }

    public UserPermissions getPermissions() {
        return realmGet$mPermissions();
    }

    public String getGravatarUrl() {
        return realmGet$mGravatarUrl();
    }

    public String getCurrencyCode() {
        return realmGet$mCurrencyCode();
    }

    /**
     * Computed on every call from the stored code rather than persisted, so a new code set through
     * setCurrencyCode changes the symbol at once; the code is passed as stored, including null.
     */
    public String getCurrencySymbol() {
        return CurrencySymbols.currencySymbolFor(realmGet$mCurrencyCode());
    }

    public String getCompanyName() {
        return realmGet$mCompanyName();
    }

    public String getActiveFeatures() {
        return realmGet$mActiveFeatures();
    }

    public Long getDefaultWarehouseId() {
        return realmGet$mDefaultWarehouseId();
    }

    public String getChargifySubscriptionStatus() {
        return realmGet$chargifySubscriptionStatus();
    }

    public String getChargifyProductHandle() {
        return realmGet$chargifyProductHandle();
    }

    public Boolean isStockChangeReasonRequired() {
        return realmGet$mStockChangeReasonRequired();
    }

    public Boolean getIsBravaraLite() {
        return realmGet$mIsBravaraLite();
    }

    public Boolean getHasPlanFeatureDashboard() {
        return realmGet$hasPlanFeatureDashboard();
    }

    public String getSubscriptionStatus() {
        return realmGet$subscriptionStatus();
    }

    public String getBravaraProductName() {
        return realmGet$bravaraProductName();
    }

    public String getCompanyCreatedAt() {
        return realmGet$companyCreatedAt();
    }

    public String getCompanyTimezone() {
        return realmGet$companyTimezone();
    }

    public String getTimezone() {
        return realmGet$timezone();
    }

    public UserData() {
        // Managed proxies need their object context set up before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    /**
     * Each accessor overrides a method of UserDataRealmProxyInterface, so its name and type must
     * stay in step with that interface; Realm names the pair for a field realmGet$/realmSet$ plus
     * the field name, so renaming a field means renaming both accessors.
     */
    @Override
    public String realmGet$chargifyProductHandle() {
        return this.chargifyProductHandle;
    }

    @Override
    public String realmGet$chargifySubscriptionStatus() {
        return this.chargifySubscriptionStatus;
    }

    @Override
    public String realmGet$companyCreatedAt() {
        return this.companyCreatedAt;
    }

    @Override
    public String realmGet$companyTimezone() {
        return this.companyTimezone;
    }

    @Override
    public Boolean realmGet$hasPlanFeatureDashboard() {
        return this.hasPlanFeatureDashboard;
    }

    @Override
    public String realmGet$mActiveFeatures() {
        return this.mActiveFeatures;
    }

    @Override
    public String realmGet$mCompanyName() {
        return this.mCompanyName;
    }

    @Override
    public String realmGet$mCurrencyCode() {
        return this.mCurrencyCode;
    }

    @Override
    public Long realmGet$mDefaultWarehouseId() {
        return this.mDefaultWarehouseId;
    }

    @Override
    public String realmGet$mEmail() {
        return this.mEmail;
    }

    @Override
    public String realmGet$mGravatarUrl() {
        return this.mGravatarUrl;
    }

    /**
     * 0 is also what an instance with no assigned id returns, so it cannot be told apart from an
     * id of 0.
     */
    @Override
    public long realmGet$mId() {
        return this.mId;
    }

    @Override
    public long realmGet$mIdCompany() {
        return this.mIdCompany;
    }

    @Override
    public Boolean realmGet$mIsBravaraLite() {
        return this.mIsBravaraLite;
    }

    @Override
    public String realmGet$mName() {
        return this.mName;
    }

    @Override
    public UserPermissions realmGet$mPermissions() {
        return this.mPermissions;
    }

    @Override
    public Boolean realmGet$mStockChangeReasonRequired() {
        return this.mStockChangeReasonRequired;
    }

    @Override
    public String realmGet$subscriptionStatus() {
        return this.subscriptionStatus;
    }

    @Override
    public String realmGet$timezone() {
        return this.timezone;
    }

    @Override
    public String realmGet$bravaraProductName() {
        return this.bravaraProductName;
    }

    /**
     * The setters below only assign the field, with no validation, null checks or copying, so on
     * an unmanaged instance the caller's objects, such as a UserPermissions, are held by
     * reference.
     */
    @Override
    public void realmSet$chargifyProductHandle(String chargifyProductHandle) {
        this.chargifyProductHandle = chargifyProductHandle;
    }

    @Override
    public void realmSet$chargifySubscriptionStatus(String chargifySubscriptionStatus) {
        this.chargifySubscriptionStatus = chargifySubscriptionStatus;
    }

    @Override
    public void realmSet$companyCreatedAt(String companyCreatedAt) {
        this.companyCreatedAt = companyCreatedAt;
    }

    @Override
    public void realmSet$companyTimezone(String companyTimezone) {
        this.companyTimezone = companyTimezone;
    }

    @Override
    public void realmSet$hasPlanFeatureDashboard(Boolean hasPlanFeatureDashboard) {
        this.hasPlanFeatureDashboard = hasPlanFeatureDashboard;
    }

    @Override
    public void realmSet$mActiveFeatures(String mActiveFeatures) {
        this.mActiveFeatures = mActiveFeatures;
    }

    @Override
    public void realmSet$mCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    @Override
    public void realmSet$mCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    @Override
    public void realmSet$mDefaultWarehouseId(Long mDefaultWarehouseId) {
        this.mDefaultWarehouseId = mDefaultWarehouseId;
    }

    @Override
    public void realmSet$mEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    @Override
    public void realmSet$mGravatarUrl(String mGravatarUrl) {
        this.mGravatarUrl = mGravatarUrl;
    }

    @Override
    public void realmSet$mId(long mId) {
        this.mId = mId;
    }

    @Override
    public void realmSet$mIdCompany(long mIdCompany) {
        this.mIdCompany = mIdCompany;
    }

    @Override
    public void realmSet$mIsBravaraLite(Boolean mIsBravaraLite) {
        this.mIsBravaraLite = mIsBravaraLite;
    }

    @Override
    public void realmSet$mName(String mName) {
        this.mName = mName;
    }

    @Override
    public void realmSet$mPermissions(UserPermissions mPermissions) {
        this.mPermissions = mPermissions;
    }

    @Override
    public void realmSet$mStockChangeReasonRequired(Boolean mStockChangeReasonRequired) {
        this.mStockChangeReasonRequired = mStockChangeReasonRequired;
    }

    @Override
    public void realmSet$subscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    @Override
    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void realmSet$bravaraProductName(String bravaraProductName) {
        this.bravaraProductName = bravaraProductName;
    }

    /**
     * Public setters forward to realmSet$ so that on a managed proxy the value is written to the
     * database; Realm requires such writes on managed objects to happen inside a write
     * transaction, while unmanaged instances can be set freely.
     */
    public void setIdCompany(long id) {
        realmSet$mIdCompany(id);
    }

    public void setId(long id) {
        realmSet$mId(id);
    }

    public void setName(String name) {
        realmSet$mName(name);
    }

    public void setEmail(String email) {
        realmSet$mEmail(email);
    }

    public void setPermissions(UserPermissions permissions) {
        realmSet$mPermissions(permissions);
    }

    public void setGravatarUrl(String pictureUrl) {
        realmSet$mGravatarUrl(pictureUrl);
    }

    public void setCurrencyCode(String currency) {
        realmSet$mCurrencyCode(currency);
    }

    public void setCompanyName(String name) {
        realmSet$mCompanyName(name);
    }

    public void setActiveFeatures(String activeFeatures) {
        realmSet$mActiveFeatures(activeFeatures);
    }

    /**
     * Passing null clears the default warehouse; the value is stored as given.
     */
    public void setDefaultWarehouseId(Long defaultWarehouseId) {
        realmSet$mDefaultWarehouseId(defaultWarehouseId);
    }

    public void setChargifySubscriptionStatus(String chargifySubscriptionStatus) {
        realmSet$chargifySubscriptionStatus(chargifySubscriptionStatus);
    }

    public void setChargifyProductHandle(String chargifyProductHandle) {
        realmSet$chargifyProductHandle(chargifyProductHandle);
    }

    /**
     * null is accepted and later returned by isStockChangeReasonRequired, not converted to false.
     */
    public void setStockChangeReasonRequired(Boolean stockChangeReasonRequired) {
        realmSet$mStockChangeReasonRequired(stockChangeReasonRequired);
    }

    public void setIsBravaraLite(Boolean isBravaraLite) {
        realmSet$mIsBravaraLite(isBravaraLite);
    }

    public void setHasPlanFeatureDashboard(Boolean hasPlanFeatureDashboard) {
        realmSet$hasPlanFeatureDashboard(hasPlanFeatureDashboard);
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        realmSet$subscriptionStatus(subscriptionStatus);
    }

    public void setBravaraProductName(String bravaraProductName) {
        realmSet$bravaraProductName(bravaraProductName);
    }

    public void setCompanyCreatedAt(String companyCreatedAt) {
        realmSet$companyCreatedAt(companyCreatedAt);
    }

    public void setCompanyTimezone(String companyTimezone) {
        realmSet$companyTimezone(companyTimezone);
    }

    /**
     * Sets only the user time zone; the company time zone is a separate field set through
     * setCompanyTimezone.
     */
    public void setTimezone(String timezone) {
        realmSet$timezone(timezone);
    }
}
