/*
 * Receives the category list that Gson reads from the response's "data" key; the list is null when
 * that key is absent.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseCategories
{
    @SerializedName("data")
    private final List<Category> categories;

    public ResponseCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
