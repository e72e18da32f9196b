/*
 * Serializable record for one product variant as an entry with price, discount, tax rate, quantity
 * and available count, plus three flags for selection, expansion and deletion animation. The
 * constructor sets a quantity of 1 and a PRICE discount type; every other member is a plain getter
 * or setter with no validation or price calculation.
 */
package com.bravara.data.product;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ProductVariant implements Serializable
{
    private long mId, mProductId;
    private String mImageUrl, mTitle, mMainTitle, mSkuCode;
    private float mPrice, mDiscount, mTaxRate;
    private DiscountType mDiscountType;
    private int mQuantity, mAvailableCount;
    /**
     * These flags are not transient, so they are serialized along with the data fields.
     */
    private boolean isAnimatingDeletion, mIsSelected, isFullyExpanded;

    public ProductVariant()
    {
        // A new variant starts with one unit rather than zero.
        mQuantity = 1;

        // PRICE is the default; the two flags below are set to false, which is already their Java
        // default.
        mDiscountType = DiscountType.PRICE;
        isFullyExpanded = false;
        isAnimatingDeletion = false;
    }

    public int getAvailableCount()
    {
        return mAvailableCount;
    }

    public float getDiscount()
    {
        return mDiscount;
    }

    public DiscountType getDiscountType()
    {
        return mDiscountType;
    }

    public long getId()
    {
        return mId;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public String getMainTitle()
    {
        return mMainTitle;
    }

    public float getPrice()
    {
        return mPrice;
    }

    public long getProductId()
    {
        return mProductId;
    }

    public int getQuantity()
    {
        return mQuantity;
    }

    public String getSkuCode()
    {
        return mSkuCode;
    }

    public float getTaxRate()
    {
        return mTaxRate;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public boolean isAnimatingDeletion()
    {
        return isAnimatingDeletion;
    }

    public boolean isFullyExpanded()
    {
        return isFullyExpanded;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setAnimatingDeletion(boolean isAnimatingDeletion)
    {
        this.isAnimatingDeletion = isAnimatingDeletion;
    }

    public void setAvailableCount(int availableCount)
    {
        mAvailableCount = availableCount;
    }

    /**
     * Stored as given; no range is enforced for either discount type.
     */
    public void setDiscount(float discount)
    {
        mDiscount = discount;
    }

    public void setDiscountType(DiscountType discountType)
    {
        mDiscountType = discountType;
    }

    public void setFullyExpanded(boolean fullyExpanded)
    {
        isFullyExpanded = fullyExpanded;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public void setImageUrl(String imageUrl)
    {
        mImageUrl = imageUrl;
    }

    public void setMainTitle(String mainTitle)
    {
        mMainTitle = mainTitle;
    }

    public void setPrice(float price)
    {
        mPrice = price;
    }

    public void setProductId(long productId)
    {
        mProductId = productId;
    }

    /**
     * Any int is stored, including zero or negative counts, and it is not compared with
     * mAvailableCount.
     */
    public void setQuantity(int quantity)
    {
        mQuantity = quantity;
    }

    public void setSelected(boolean selected)
    {
        mIsSelected = selected;
    }

    public void setSkuCode(String skuCode)
    {
        mSkuCode = skuCode;
    }

    public void setTaxRate(float taxRate)
    {
        mTaxRate = taxRate;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    /**
     * Selects between the two discount kinds; this class stores mDiscount the same way for both
     * and never applies it.
     */
    public enum DiscountType
    {
        PRICE,
        PERCENT
    }
}
