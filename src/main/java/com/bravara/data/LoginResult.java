/*
 * Serializable result of a login that holds a single Boolean flag. It uses the wrapper type, so
 * the no-arg constructor leaves the flag null, and callers can get true, false or null.
 */
package com.bravara.data;

import java.io.Serializable;

public class LoginResult implements Serializable {
    private Boolean mAuthenticationRequired;

    public LoginResult(Boolean authenticationRequired) {
        mAuthenticationRequired = authenticationRequired;
    }

    public LoginResult() {
    }

    public Boolean authenticationRequired() {
        return mAuthenticationRequired;
    }
}
