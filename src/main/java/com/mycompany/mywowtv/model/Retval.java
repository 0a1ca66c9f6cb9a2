/*
 * Reply of the token, login, logout and session endpoints; Gson matches fields to JSON keys of
 * identical names, so the server must send retval, accessToken, country and errorMsg as written,
 * and getErrmsg returns the errorMsg key.
 */
package com.mycompany.mywowtv.model;

public class Retval {
    private final String retval;
    private final String accessToken;
    private final String country;
    private final String errorMsg;

    public Retval(String retval, String accessToken, String country, String errorMsg) {
        this.retval = retval;
        this.accessToken = accessToken;
        this.country = country;
        this.errorMsg = errorMsg;
    }

    public String getRetval() {
        return retval;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCountry() {
        return country;
    }

    public String getErrmsg() {
        return errorMsg;
    }
}
