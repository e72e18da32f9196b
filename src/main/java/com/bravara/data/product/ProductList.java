/*
 * Plain serializable holder for one product's summary as shown in a list: id, image URL, title,
 * total stock, variant count and an infinite flag, each set and read through its own getter and
 * setter with no checks or derived values.
 */
package com.bravara.data.product;

import java.io.Serializable;

public class ProductList implements Serializable
{
    private long mId;
    private String mImgUrl, mTitle;
    private int mTotalStock, mVariants;
    /**
     * Stored independently of mTotalStock; nothing here links the flag to the stock count.
     */
    private boolean mIsInfinite;

    public long getId()
    {
        return mId;
    }

    public String getImgUrl()
    {
        return mImgUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getTotalStock()
    {
        return mTotalStock;
    }

    public int getVariants()
    {
        return mVariants;
    }

    public boolean isInfinite()
    {
        return mIsInfinite;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public void setImgUrl(String imgUrl)
    {
        mImgUrl = imgUrl;
    }

    public void setInfinite(boolean isInfinite)
    {
        mIsInfinite = isInfinite;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setTotalStock(int totalStock)
    {
        mTotalStock = totalStock;
    }

    public void setVariants(int variants)
    {
        mVariants = variants;
    }
}
