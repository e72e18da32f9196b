/*
 * Carries one picking group: its id, group type, warehouse id, assigned Picker, line items and a
 * tote flag, through plain getters and setters with no logic. Serializing it writes the Picker and
 * the line items as well, so a non-null Picker must itself be serializable.
 */
package com.bravara.data.batchPicking;

import java.io.Serializable;
import java.util.ArrayList;

public class PickingGroup implements Serializable {
    long id;
    String groupType;
    /**
     * Boxed, so it may be null; unboxing a null usePickingTotes in a condition throws
     * NullPointerException.
     */
    Long warehouseId;
    Picker picker;
    ArrayList<PickingGroupLineItem> lineItems;
    Boolean usePickingTotes;

    public String getGroupType() {
        return groupType;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this group's items.
     */
    public ArrayList<PickingGroupLineItem> getLineItems() {
        return lineItems;
    }

    public Picker getPicker() {
        return picker;
    }

    public Boolean getUsePickingTotes() {
        return usePickingTotes;
    }

    public Long getWarehouseId() {
        return warehouseId;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLineItems(ArrayList<PickingGroupLineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setPicker(Picker picker) {
        this.picker = picker;
    }

    public void setUsePickingTotes(Boolean usePickingTotes) {
        this.usePickingTotes = usePickingTotes;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }
}
