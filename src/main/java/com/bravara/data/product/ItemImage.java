/*
 * Gson model holding a single image URL, read from and written to the JSON key picture_url.
 */
package com.bravara.data.product;

import com.google.gson.annotations.SerializedName;

public class ItemImage {
    @SerializedName("picture_url")
    private String mImgUrl;

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }
}
