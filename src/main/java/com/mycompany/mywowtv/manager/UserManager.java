/*
 * Holds the signed-in user's id and access token in one shared instance, saved as Gson JSON in a
 * private SharedPreferences file and loaded once when the instance is built. setUser creates the
 * User on first use, sets both fields and writes with apply(). getAccessToken returns an empty
 * string when no user is available. As in ApplicationSettingsManager, double-checked locking on a
 * volatile field builds only one instance, and the first caller's Context supplies the
 * preferences.
 */
package com.mycompany.mywowtv.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mycompany.mywowtv.model.User;

public class UserManager {

    private static volatile UserManager INSTANCE;
    private final SharedPreferences userPreferences;
    private final Gson gson = new GsonBuilder().create();
    private User user;


    private static final String TAG = "UserManager";
    private static final String USER_VALUE = "user_value";


    private UserManager(Context context) {
        userPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        user = reloadUser();
    }

    public static UserManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (UserManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserManager(context);
                }
            }
        }

        return INSTANCE;
    }

    // load and save user part

    private void saveUser(User user) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString(USER_VALUE, gson.toJson(user));
        editor.apply();
    }

    private User reloadUser() {
        try {
            String json = userPreferences.getString(USER_VALUE, "");
            // Malformed stored JSON is caught, so the user stays null and construction does not
            // fail.
            return gson.fromJson(json, User.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(String id, String key) {
        // A user that was null, because nothing was stored or it could not be parsed, is replaced
        // with a new User, so the first call after install still saves.
        if (user == null) user = new User();
        user.setId(id);
        user.setAccessToken(key);
        saveUser(user);

    }

    public String getAccessToken() {
        String key;
        try {
            key = getUser().getAccessToken();
        } catch (Exception e) {
            key = "";
        }
        return key;
    }

}
