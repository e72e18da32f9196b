/*
 * Stores an email address with its creation time as a Realm model.
 */
package com.bravara.data;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RealmClass
public class RecentEmail implements RealmModel {
    private String mEmail;
    private long mCreateTime;

    public String getEmail() {
        return mEmail;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Addresses are compared ignoring case, so ABC equals abc. A null address on this side
     * compares unequal, and any object that is not a RecentEmail falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof RecentEmail) {
            return ((RecentEmail) o).getEmail().equalsIgnoreCase(mEmail);
        } else {
            return super.equals(o);
        }
    }
}
