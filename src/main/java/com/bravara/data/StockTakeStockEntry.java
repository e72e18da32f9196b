/*
 * Holds where one sellable item is stored: the entry id, a location string, and the ids of the
 * sellable and its warehouse. Gson maps the snake_case JSON keys onto the fields through
 * @SerializedName. The class is Serializable, so it can travel inside a StockTake.
 */
package com.bravara.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StockTakeStockEntry implements Serializable {

    @SerializedName("id")
    private long mId;
    @SerializedName("location")
    private String mLocation;
    @SerializedName("sellable_id")
    private long mSellableId;
    @SerializedName("warehouse_id")
    private long mWarehouseId;

    public long getId() {
        return mId;
    }

    public String getLocation() {
        return mLocation;
    }

    public long getSellableId() {
        return mSellableId;
    }

    public long getWarehouseId() {
        return mWarehouseId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setSellableId(long sellableId) {
        mSellableId = sellableId;
    }

    public void setWarehouseId(long warehouseId) {
        mWarehouseId = warehouseId;
    }
}
