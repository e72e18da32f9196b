/*
 * Groups pick-list entries and tracks picking progress across them. Counts are summed from the
 * entries, incrementPickCount advances the first unfinished entry, and resort reorders the entries
 * with a shared PickListComparator. Id, equality and ordering all come from the first entry, so
 * the list must be non-empty before any of them are used.
 */
package com.bravara.data.product;

import android.os.Parcel;
import android.os.Parcelable;

import hb.PickListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductGroup implements Parcelable, Comparable<ProductGroup> {
    private static final PickListComparator COMPARATOR = new PickListComparator();
    private ProductPickList mCurrentSendProduct;
    private List<ProductPickList> mPickList = new ArrayList<>();

    public ProductGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the sellable id of this group's first entry with either a single pick-list
        // entry or another group's first entry; any other argument falls back to identity.
        if (obj instanceof ProductPickList) {
            return Long.valueOf(mPickList.get(0).getIdSellable()).equals(((ProductPickList) obj).getIdSellable());
        } else if (obj instanceof ProductGroup) {
            return Long.valueOf(mPickList.get(0).getIdSellable()).equals(((ProductGroup) obj).getPickList().get(0).getIdSellable());
        } else {
            return super.equals(obj);
        }
    }

    public int getAllocatedCount() {
        int count = 0;
        for (ProductPickList productPickList : mPickList) {
            count += productPickList.getAllocatedQuantity();
        }
        return count;
    }

    public ProductPickList getCurrentSendProduct() {
        return mCurrentSendProduct;
    }

    public long getId() {
        return mPickList.get(0).getId();
    }

    public List<ProductPickList> getPickList() {
        return mPickList;
    }

    public int getPickedCount() {
        int count = 0;
        for (ProductPickList productPickList : mPickList) {
            count += productPickList.getPickedQuantity();
        }
        return count;
    }

    /**
     * Walks the entries in list order and adds one to the first that is not fully picked,
     * recording it as the current send product. For example, allocated 2 and 3 with picked 2 and 0
     * becomes picked 2 and 1. If every entry is fully picked, nothing changes.
     */
    public void incrementPickCount() {
        for (ProductPickList productPickList : mPickList) {
            if (!productPickList.isFullyPicked()) {
                productPickList.setPickedQuantity(productPickList.getPickedQuantity() + 1);
                mCurrentSendProduct = productPickList;
                break;
            }
        }
    }

    /**
     * Compares summed totals only: allocated 2 + 3 and picked 2 + 3 give 5 == 5, which is true. An
     * empty list gives 0 == 0, also true.
     */
    public boolean isFullyPicked() {
        return getPickedCount() == getAllocatedCount();
    }

    public void resort() {
        Collections.sort(mPickList, COMPARATOR);
    }

    public void setAllUnpicked() {
        for (ProductPickList productPickList : mPickList) {
            productPickList.setPickedQuantity(0);
        }
    }

    public void setCurrentSendProduct(ProductPickList currentSendProduct) {
        mCurrentSendProduct = currentSendProduct;
    }

    public void setPickList(List<ProductPickList> pickList) {
        mPickList = pickList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the pick list is parceled, so a restored group starts with mCurrentSendProduct
        // null.
        dest.writeTypedList(mPickList);
    }

    @Override
    public int compareTo(ProductGroup another) {
        return mPickList.get(0).compareTo(another.getPickList().get(0));
    }

    public static final Creator<ProductGroup> CREATOR = new Creator<ProductGroup>() {
        @Override
        public ProductGroup createFromParcel(Parcel source) {
            return new ProductGroup(source);
        }

        @Override
        public ProductGroup[] newArray(int size) {
            return new ProductGroup[size];
        }
    };

    protected ProductGroup(Parcel in) {

        mPickList = in.createTypedArrayList(ProductPickList.CREATOR);
    }
}
