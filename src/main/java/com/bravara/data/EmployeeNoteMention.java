/*
 * A user mentioned in an EmployeeNote: EmployeeNote.getFormattedText compares this id, as text,
 * with the id in a [@U...] token and uses the login as the replacement.
 */
package com.bravara.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class EmployeeNoteMention implements Serializable {

    @SerializedName(value = "id")
    private long mId;

    @SerializedName(value = "login")
    private String mLogin;

    public long getmId() {
        return mId;
    }

    public String getmLogin() {
        return mLogin;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setmLogin(String mLogin) {
        this.mLogin = mLogin;
    }
}
