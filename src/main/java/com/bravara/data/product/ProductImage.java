/*
 * Holds a single product picture URL that Gson reads from and writes to the JSON key picture_url.
 */
package com.bravara.data.product;

import com.google.gson.annotations.SerializedName;

public class ProductImage {
    /**
     * The annotation fixes the JSON key, so renaming this field leaves serialization unchanged.
     */
    @SerializedName("picture_url")
    private String mImgUrl;

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }
}
