/*
 * Describes one shipping option, with its id, name, owning user id, cost, and creation and update
 * dates. The same class serves as a Realm model for local storage and as a Gson target, with its
 * JSON keys set by @SerializedName.
 */
package com.bravara.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class ShippingMethod implements RealmModel {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    /**
     * The user id is an int while the method id is a long, so only the method id can hold values
     * above Integer.MAX_VALUE.
     */
    @SerializedName("user_id")
    private int mIdUser;

    /**
     * Cost is a double, and nothing here rounds it or attaches a currency.
     */
    @SerializedName("cost")
    private double mCost;

    @SerializedName("created_at")
    private Date mCreateDate;

    @SerializedName("updated_at")
    private Date mUpdateDate;

    public double getCost() {
        return mCost;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public long getId() {
        return mId;
    }

    public int getIdUser() {
        return mIdUser;
    }

    public String getName() {
        return mName;
    }

    public Date getUpdateDate() {
        return mUpdateDate;
    }

    public void setCost(double cost) {
        mCost = cost;
    }

    public void setCreateDate(Date createDate) {
        mCreateDate = createDate;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIdUser(int idUser) {
        mIdUser = idUser;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUpdateDate(Date updateDate) {
        mUpdateDate = updateDate;
    }
}
