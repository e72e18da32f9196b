/*
 * Extends ProductList with selection state: an availability flag, a checked flag and a list of
 * ProductVariant items. Both flags default to false, and the list stays null until it is set.
 */
package com.bravara.data.product;

import java.util.List;

public class ProductForChoose extends ProductList {

    //region Attributes
    private boolean mIsAvailable;
    private boolean mIsChecked;
    /**
     * The setter stores the given list itself, so later changes the caller makes to that list
     * appear here too.
     */
    private List<ProductVariant> mVariantItems;
    //endregion

    //region Constructors
    public ProductForChoose() {
    }
    //endregion

    //region Getters
    public List<ProductVariant> getVariantItems() {
        return mVariantItems;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public boolean isChecked() {
        return mIsChecked;
    }
    //endregion

    //region Setters
    public void setAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public void setVariantItems(List<ProductVariant> variantItems) {
        mVariantItems = variantItems;
    }
    //endregion

}
