package com.bravara.data;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An order tag: a name and an optional "#RRGGBB" colour. Two tags are equal when their ids are.
 */
public class Tag implements Serializable {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("colour")
    private String mColour;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The colour as an int, or -1 when the tag has none or it does not parse.
     */
    public int getColourInt() {
        try {
            return mColour == null ? -1 : Color.parseColor(mColour);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Name and colour don't count, so a tag with the same id but another name or colour
        // matches in sets and lists.
        return o instanceof Tag && ((Tag) o).mId == mId;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, in step with equals.
        return Long.hashCode(mId);
    }
}
