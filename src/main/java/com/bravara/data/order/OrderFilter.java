package com.bravara.data.order;

import com.bravara.data.Tag;

import java.io.Serializable;
import java.util.ArrayList;

import qa.OrderStatus;

/**
 * Filter for the order list. It is Serializable, so OrderStatus and Tag must also be Serializable for it
 * to serialize.
 */
public class OrderFilter implements Serializable {
    /**
     * The lists start empty, so the no-argument constructor gives a filter with nothing selected,
     * not null lists.
     */
    private ArrayList<OrderStatus> orderStatuses = new ArrayList<>();
    private ArrayList<Tag> tags = new ArrayList<>();
    private String pickStatus;
    private ArrayList<Long> warehouses = new ArrayList<>();

    /**
     * Builds a new list each call from the apiName field of each status, keeping the same order. An
     * empty filter gives an empty list.
     */
    public ArrayList<String> getOrderStatusNames() {
        ArrayList<String> statuses = new ArrayList<>();
        for (OrderStatus item : orderStatuses) {
            statuses.add(item.apiName);
        }
        return statuses;
    }

    public ArrayList<OrderStatus> getOrderStatuses() {
        return orderStatuses;
    }

    public String getPickStatus() {
        return pickStatus;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public ArrayList<Long> getWarehouses() {
        return warehouses;
    }

    public void setOrderStatuses(ArrayList<OrderStatus> orderStatuses) {
        this.orderStatuses = orderStatuses;
    }

    public void setPickStatus(String pickStatus) {
        this.pickStatus = pickStatus;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public void setWarehouses(ArrayList<Long> warehouses) {
        this.warehouses = warehouses;
    }

    /**
     * Takes the caller's lists without copying them. Passing null here replaces the empty defaults
     * with null. The pick status and warehouses keep their defaults.
     */
    public OrderFilter(ArrayList<OrderStatus> orderStatuses, ArrayList<Tag> tags) {
        this.orderStatuses = orderStatuses;
        this.tags = tags;
    }

    public OrderFilter() {
    }
}
