/*
 * Stores the session cookie as a Realm model. getCookie prefers DEBUG_COOKIE when it is non-empty
 * and otherwise returns mCookie, while setCookie writes only mCookie; all access goes through
 * realmGet$/realmSet$ so that a managed proxy can serve it from the database.
 */
package com.bravara.data.user;

import io.realm.internal.RealmObjectProxy;
import io.realm.RealmModel;
import io.realm.UserCredsRealmProxyInterface;

public class UserCreds  implements RealmModel, UserCredsRealmProxyInterface {

    private String mCookie;

    String DEBUG_COOKIE;

    public UserCreds() {
        // Managed proxies need their object context set up before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // getCookie calls isEmpty on this value, so it must not be null; starting it empty makes
        // getCookie fall back to mCookie.
        realmSet$DEBUG_COOKIE("");
    }

    public String getCookie() {
        return !realmGet$DEBUG_COOKIE().isEmpty() ? realmGet$DEBUG_COOKIE() : realmGet$mCookie();
    }

    public void setCookie(String cookie) {
        realmSet$mCookie(cookie);
    }


    @Override
    public String realmGet$DEBUG_COOKIE() {
        return this.DEBUG_COOKIE;
    }

    @Override
    public String realmGet$mCookie() {
        return this.mCookie;
    }

    @Override
    public void realmSet$DEBUG_COOKIE(String debugCookie) {
        this.DEBUG_COOKIE = debugCookie;
    }

    @Override
    public void realmSet$mCookie(String mCookie) {
        this.mCookie = mCookie;
    }
}
