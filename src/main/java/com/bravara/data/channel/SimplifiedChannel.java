/*
 * Serializable channel summary that Gson maps from the JSON keys id, name and type_code onto the
 * m-prefixed fields.
 */
package com.bravara.data.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimplifiedChannel implements Serializable {
    /**
     * Gson sets only the fields whose keys appear in the JSON, so a missing id leaves this long at
     * 0.
     */
    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("type_code")
    private String mTypeCode;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getTypeCode() {
        return mTypeCode;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTypeCode(String typeCode) {
        mTypeCode = typeCode;
    }
}
