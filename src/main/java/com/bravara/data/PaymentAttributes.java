/*
 * Carries a payment type and a reference number as plain strings, which Gson reads and writes
 * under the payment_type and reference_number keys.
 */
package com.bravara.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentAttributes {

    @Expose
    @SerializedName("payment_type")
    private String mPaymentType;

    @Expose
    @SerializedName("reference_number")
    private String mReferenceNumber;

    public String getPaymentType() {
        return mPaymentType;
    }

    public String getReferenceNumber() {
        return mReferenceNumber;
    }

    public void setPaymentType(String paymentType) {
        mPaymentType = paymentType;
    }

    public void setReferenceNumber(String referenceNumber) {
        mReferenceNumber = referenceNumber;
    }

}
