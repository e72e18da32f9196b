/*
 * Request body for creating an order, turned into JSON by Gson with every field marked @Expose
 * under a fixed key. It carries the channel, customer, delivery target and delivery method,
 * payment attributes, line items, totals, a due date and a notification flag. The delivery address
 * nests AddressData, so that class's own @Expose rules apply inside it.
 */
package com.bravara.data;

import com.bravara.data.product.ProductCreatingOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class CreatingOrder {
    @Expose
    @SerializedName(value = "channel_id")
    private String mChannelId;

    @Expose
    @SerializedName(value = "customer_id")
    private long mCustomerId;

    /**
     * Delivery can be given as an id here or as a full address object in mDeliveryAddress; each is
     * written under its own key, and nothing in this class requires only one of them.
     */
    @Expose
    @SerializedName(value = "deliver_to_id")
    private String mDeliverToId;

    @Expose
    @SerializedName(value = "deliver_to_attributes")
    private AddressData mDeliveryAddress;

    @Expose
    @SerializedName(value = "delivery_method_id")
    private String mDeliveryMethodId;

    @Expose
    @SerializedName(value = "payment_attributes")
    private PaymentAttributes mPaymentAttributes;

    /**
     * Null until setProducts is called; Gson leaves out null fields by default, so the key is then
     * missing.
     */
    @Expose
    @SerializedName(value = "line_items_attributes")
    private List<ProductCreatingOrder> mProducts;

    /**
     * Written as a JSON number, not a boolean; 0 unless set.
     */
    @Expose
    @SerializedName(value = "send_notification_email")
    private int mSendNotificationEmail;

    /**
     * Both totals default to 0 and are always written, since primitives are never null.
     */
    @Expose
    @SerializedName(value = "total_discounts")
    private float mTotalDiscounts;

    @Expose
    @SerializedName(value = "total_tax")
    private float mTotalTax;

    /**
     * Starts as "" rather than null, so the due_date key is written even when no date was set.
     */
    @Expose
    @SerializedName(value = "due_date")
    private String mDueDate = "";

    public String getChannelId() {
        return mChannelId;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public String getDeliverToId() {
        return mDeliverToId;
    }

    public AddressData getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public String getDeliveryMethodId() {
        return mDeliveryMethodId;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public PaymentAttributes getPaymentAttributes() {
        return mPaymentAttributes;
    }

    public List<ProductCreatingOrder> getProducts() {
        return mProducts;
    }

    public int getSendNotificationEmail() {
        return mSendNotificationEmail;
    }

    public float getTotalDiscounts() {
        return mTotalDiscounts;
    }

    public float getTotalTax() {
        return mTotalTax;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setCustomerId(long mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public void setDeliverToId(String mDeliverToId) {
        this.mDeliverToId = mDeliverToId;
    }

    public void setDeliveryAddress(AddressData mDeliveryAddress) {
       this.mDeliveryAddress = mDeliveryAddress;
    }

    public void setDeliveryMethodId(String mDeliveryMethodId) {
        this.mDeliveryMethodId = mDeliveryMethodId;
    }

    public void setDueDate(String mDueDate) {
        this.mDueDate = mDueDate;
    }

    public void setPaymentAttributes(PaymentAttributes mPaymentAttributes) {
        this.mPaymentAttributes = mPaymentAttributes;
    }

    public void setProducts(List<ProductCreatingOrder> mProducts) {
        this.mProducts = mProducts;
    }

    public void setSendNotificationEmail(int mSendNotificationEmail) {
        this.mSendNotificationEmail = mSendNotificationEmail;
    }

    public void setTotalDiscounts(float mTotalDiscounts) {
        this.mTotalDiscounts = mTotalDiscounts;
    }

    public void setTotalTax(float mTotalTax) {
        this.mTotalTax = mTotalTax;
    }
}
