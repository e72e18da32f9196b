/*
 * Holds the full data of one order as plain mutable fields with a getter and setter for each, plus
 * a toString that prints every field. It implements Serializable, so the referenced Customer,
 * CustomerNote, EmployeeNote and ProductInOrder objects, and the list objects put into its list
 * fields, must be serializable too, or writing an instance fails with NotSerializableException. No
 * setter checks or copies its argument, and each getter hands back the stored reference, so
 * callers share the same lists and Date with this object.
 */
package com.bravara.data.order;

import com.bravara.data.Customer;
import com.bravara.data.CustomerNote;
import com.bravara.data.EmployeeNote;
import com.bravara.data.ProductInOrder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderDetails implements Serializable {

    private long mId;
    private int mImageResId;
    /**
     * Money amounts are kept as float, so a value such as 0.1 is stored only approximately, and
     * sums built from these fields can drift in the last digits.
     */
    private float mTotalPrice;
    private float mTotalTax;
    private float mDeliveryCost;
    private String mNumber;
    private String mTitle;
    private String mStatus;
    private String mPaymentType;
    private String mDeliveryName;
    private String mCurrencySymbol;
    /**
     * Date is mutable and is stored by reference, so changing the Date passed to setCreatedDate
     * afterwards also changes this order's value.
     */
    private Date mCreatedDate;

    private CustomerNote mCustomerNote;
    private Customer mCustomer;

    /**
     * Holds tag ids only, not tag objects; toString prints this list under the label mTags.
     */
    private List<Long> mTagIds;
    private List<EmployeeNote> mEmployeeNotes;
    private List<ProductInOrder> mProducts;

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public CustomerNote getCustomerNote() {
        return mCustomerNote;
    }

    public float getDeliveryCost() {
        return mDeliveryCost;
    }

    public String getDeliveryName() {
        return mDeliveryName;
    }

    /**
     * Returns the live list, so adding to or removing from it edits this order directly; it is
     * null until setEmployeeNotes is called.
     */
    public List<EmployeeNote> getEmployeeNotes() {
        return mEmployeeNotes;
    }

    public long getId() {
        return mId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public List<ProductInOrder> getProducts() {
        return mProducts;
    }

    public String getStatus() {
        return mStatus;
    }

    public List<Long> getTagIds() {
        return mTagIds;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getTotalPrice() {
        return mTotalPrice;
    }

    public float getTotalTax() {
        return mTotalTax;
    }

    public void setCreatedDate(Date mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }

    public void setCurrencySymbol(String mCurrencySymbol) {
        this.mCurrencySymbol = mCurrencySymbol;
    }

    public void setCustomer(Customer mCustomer) {
        this.mCustomer = mCustomer;
    }

    public void setCustomerNote(CustomerNote mCustomerNote) {
        this.mCustomerNote = mCustomerNote;
    }

    public void setDeliveryCost(float mDeliveryCost) {
        this.mDeliveryCost = mDeliveryCost;
    }

    public void setDeliveryName(String mDeliveryName) {
        this.mDeliveryName = mDeliveryName;
    }

    public void setEmployeeNotes(List<EmployeeNote> mEmployeeNotes) {
        this.mEmployeeNotes = mEmployeeNotes;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setImageResId(int mImageResId) {
        this.mImageResId = mImageResId;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public void setPaymentType(String mPaymentType) {
        this.mPaymentType = mPaymentType;
    }

    public void setProducts(List<ProductInOrder> mProducts) {
        this.mProducts = mProducts;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setTagIds(List<Long> mTagIds) {
        this.mTagIds = mTagIds;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTotalPrice(float mTotalPrice) {
        this.mTotalPrice = mTotalPrice;
    }

    public void setTotalTax(float mTotalTax) {
        this.mTotalTax = mTotalTax;
    }

    @Override
    public String toString() {
        // Builds one string from every field; nested objects and lists print through their own
        // toString, and null fields print as the text null.
        return "OrderDetails{" +
                "mId=" + mId +
                ", mImageResId=" + mImageResId +
                ", mTotalPrice=" + mTotalPrice +
                ", mTotalTax=" + mTotalTax +
                ", mDeliveryCost=" + mDeliveryCost +
                ", mNumber='" + mNumber + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mPaymentType='" + mPaymentType + '\'' +
                ", mDeliveryName='" + mDeliveryName + '\'' +
                ", mCurrencySymbol='" + mCurrencySymbol + '\'' +
                ", mCreatedDate=" + mCreatedDate +
                ", mCustomerNote=" + mCustomerNote +
                ", mCustomer=" + mCustomer +
                ", mTags=" + mTagIds +
                ", mEmployeeNotes=" + mEmployeeNotes +
                ", mProducts=" + mProducts +
                '}';
    }
}
