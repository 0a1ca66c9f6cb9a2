/*
 * Robolectric test that a user, a token, a selected category with its channels, and a country code
 * are still readable after a restart. Harness.restart clears the managers' INSTANCE fields by
 * reflection, so the values read afterwards come from what the managers stored, not from live
 * objects.
 */
package com.mycompany.mywowtv;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Category;
import com.mycompany.mywowtv.model.Channel;
import com.mycompany.mywowtv.model.ResponseChannels;
import com.mycompany.mywowtv.model.SelectedCategory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    @Test
    public void userTokenCategoryAndCountrySurviveARestart() throws Exception {
        Harness.reset();
        Context context = RuntimeEnvironment.getApplication();
        UserManager.getInstance(context).setUser("cliente_es", "tok-9");
        SelectedCategory selected = new SelectedCategory();
        selected.setSelectedCat(new Category("4", "Cine"));
        // The third argument is the session uid "s-1", which the assertions read back later.
        selected.setSelectedCatChans(new ResponseChannels("1", "", "s-1",
                Collections.singletonList(new Channel("301", "World News", "http://a/301.wav", "1", "301"))));
        ApplicationSettingsManager.getInstance(context).setSelectedCategory(selected);
        ApplicationSettingsManager.getInstance(context).setCountryCode("ES");

        // Only the singleton instances are dropped; the stored data stays.
        Harness.restart();
        assertEquals("cliente_es", UserManager.getInstance(context).getUser().getId());
        assertEquals("tok-9", UserManager.getInstance(context).getAccessToken());
        ApplicationSettingsManager settings = ApplicationSettingsManager.getInstance(context);
        assertEquals("ES", settings.getCountryCode());
        // getCategoryId returns the id of the stored selected category, here "4".
        assertEquals("4", settings.getCategoryId());
        ResponseChannels chans = settings.getSelectedCategory().getSelectedCatChans();
        assertEquals("s-1", chans.getSessUid());
        // Nested channel fields survive as well, not just the top-level session uid.
        assertEquals("http://a/301.wav", chans.getChannels().get(0).getUrl());
    }
}
