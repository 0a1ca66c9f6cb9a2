/*
 * Mutable pair of a user id and an access token; both stay null until their setters run.
 */
package com.mycompany.mywowtv.model;

public class User {
    private String id;
    private String accessToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
