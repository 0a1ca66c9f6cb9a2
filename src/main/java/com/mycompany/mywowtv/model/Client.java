/*
 * Immutable record of an account's details as returned by the user-information endpoint, where
 * Gson fills each field from the JSON key named in its annotation; values stay as strings exactly
 * as sent, with no parsing or checks.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.SerializedName;

public class Client {
    @SerializedName("fname")
    private final String fname;
    @SerializedName("lname")
    private final String lname;
    @SerializedName("phone")
    private final String phone;
    @SerializedName("username")
    private final String username;
    @SerializedName("ccnum")
    private final String ccnum;
    @SerializedName("lastpay")
    private final String lastpay;
    @SerializedName("products")
    private final String products;

    /**
     * Assigns the seven values unchanged; nulls are accepted and come back as null from the
     * getters.
     */
    public Client(String fname, String lname, String phone, String username, String ccnum, String lastpay, String products) {
        this.fname = fname;
        this.lname = lname;
        this.phone = phone;
        this.username = username;
        this.ccnum = ccnum;
        this.lastpay = lastpay;
        this.products = products;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }

    public String getCcnum() {
        return ccnum;
    }

    public String getLastpay() {
        return lastpay;
    }

    public String getProducts() {
        return products;
    }
}
