/*
 * Pairs a chosen category with the channel response fetched for it. Both start null and are set
 * separately; CatsActivity sets the channel response before storing the object through
 * ApplicationSettingsManager.
 */
package com.mycompany.mywowtv.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SelectedCategory implements Serializable
{
    @Expose
    private Category selectedCat;
    private ResponseChannels selectedCatChans;

    public Category getSelectedCat() {
        return selectedCat;
    }

    public void setSelectedCat(Category selectedCat) {
        this.selectedCat = selectedCat;
    }

    public ResponseChannels getSelectedCatChans() {
        return selectedCatChans;
    }

    public void setSelectedCatChans(ResponseChannels selectedCatChans) {
        this.selectedCatChans = selectedCatChans;
    }
}
