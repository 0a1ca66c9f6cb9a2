/*
 * Immutable category record that Gson fills from the catId and catName keys.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable
{
    @SerializedName("catId")
    private final String catId;
    @SerializedName("catName")
    private final String catName;

    public Category(String catId, String catName) {
        this.catId = catId;
        this.catName = catName;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    /**
     * Puts catId into a fixed image address ending in "_1.png", so id "4" gives a name ending in
     * "cat4_1.png"; a null id becomes the text "null".
     */
    public String getPicture()
    {
        return ("http://api.service.example/apps/Images/cat"+catId+"_1.png");
    }
}
