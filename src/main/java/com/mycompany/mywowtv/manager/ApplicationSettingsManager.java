/*
 * Keeps app-wide settings (the selected category, a country code and a channel-type string) in one
 * shared instance backed by a private SharedPreferences file named after TAG. Category and country
 * code are stored as Gson JSON strings and read back only once, when the instance is created. The
 * setters update the field in memory and then write with apply(), which returns at once. The
 * channel type lives in memory only and starts as "0" in each new instance. getInstance uses
 * double-checked locking on a volatile field, so only one instance is built, and the Context of
 * the first call supplies the preferences.
 */
package com.mycompany.mywowtv.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mycompany.mywowtv.model.SelectedCategory;

public class ApplicationSettingsManager {

    private static volatile ApplicationSettingsManager INSTANCE;
    private final SharedPreferences userPreferences;
    private final Gson gson = new GsonBuilder().create();
    private SelectedCategory mSelectedCategory;
    private String mCountryCode;
    private String mSelchanType;

    private static final String TAG = "ApplicationSettingsManager";
    private static final String APP_SETTINGS_VALUE = "application_settings";
    private static final String COUNTRY_CODE_VALUE = "country_code";

    private ApplicationSettingsManager(Context context) {
        userPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mSelectedCategory = reloadSelectedCategory();
        mCountryCode = reloadCountryCode();
        mSelchanType = "0";
    }

    public static ApplicationSettingsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ApplicationSettingsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApplicationSettingsManager(context);
                }
            }
        }

        return INSTANCE;
    }

    private void saveApplicationSettings(SelectedCategory selectedCategory) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(APP_SETTINGS_VALUE, gson.toJson(selectedCategory));
        editor.apply();
    }

    private SelectedCategory reloadSelectedCategory() {
        try {
            // Stored text that is not valid JSON throws JsonSyntaxException, which is caught here
            // so construction leaves the category null instead of failing.
            String json = userPreferences.getString(APP_SETTINGS_VALUE, "");
            return gson.fromJson(json, SelectedCategory.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private String reloadCountryCode() {
        try {
            String json = userPreferences.getString(COUNTRY_CODE_VALUE, "");
            // setCountryCode saves the code as a JSON string literal, so parsing it as
            // String.class removes the quotes again. Example: ES is saved as "ES" with quotes and
            // read back as ES.
            return gson.fromJson(json, String.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public SelectedCategory getSelectedCategory() {
        return mSelectedCategory;
    }

    public void setSelectedCategory(SelectedCategory mSelectedCategory) {
        this.mSelectedCategory = mSelectedCategory;
        // The field changes first, so getSelectedCategory returns the new value even before
        // apply() finishes writing to disk.
        saveApplicationSettings(mSelectedCategory);
    }

    public void setCountryCode(String user) {
        mCountryCode = user;
        // The value is written as JSON to match the parsing in reloadCountryCode.
        userPreferences.edit().putString(COUNTRY_CODE_VALUE, gson.toJson(user)).apply();
    }

    public String getCategoryId() {
        // Returns null when no category was stored or it could not be parsed, and also when the
        // nested selected category is null.
        if (getSelectedCategory() != null && getSelectedCategory().getSelectedCat() != null) {
            return getSelectedCategory().getSelectedCat().getCatId();
        }
        return null;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getSelchanType() {
        return mSelchanType;
    }

    public void setSelchanType(String selchanType) {
        // The value is not persisted and returns to "0" once a new instance is created.
        this.mSelchanType = selchanType;
    }
}
