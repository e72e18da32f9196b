/*
 * Serializable holder, read by Gson, that ties a note's text to an order. The note id is a long,
 * while the order id is an int.
 */
package com.bravara.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CustomerNote implements Serializable {
    @SerializedName(value = "id")
    private long mId;
    @SerializedName(value = "order_id")
    private int mIdOrder;
    @SerializedName(value = "text")
    private String mText;

    public long getId() {
        return mId;
    }

    public int getIdOrder() {
        return mIdOrder;
    }

    public String getText() {
        return mText;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setIdOrder(int mIdOrder) {
        this.mIdOrder = mIdOrder;
    }

    public void setText(String mText) {
        this.mText = mText;
    }
}
