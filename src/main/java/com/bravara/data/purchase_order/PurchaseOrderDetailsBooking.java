/*
 * A plain holder that pairs an id with a booked quantity; both default to 0 and have no checks or
 * parceling.
 */
package com.bravara.data.purchase_order;

public class PurchaseOrderDetailsBooking {

    private int mId;
    private int mBookedQuantity;

    public int getBookedQuantity() {
        return mBookedQuantity;
    }

    public int getId() {
        return mId;
    }

    public void setBookedQuantity(int bookedQuantity) {
        mBookedQuantity = bookedQuantity;
    }

    public void setId(int id) {
        mId = id;
    }
}
