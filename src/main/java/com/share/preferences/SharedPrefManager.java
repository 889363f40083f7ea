package com.share.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.share.models.user.UserModel;

/**
 * The signed-in session: token, login status, the user (as Gson JSON), the last location and
 * a few counters. logout() clears all of it; the app language lives in LanguagePrefManager.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "session_pref";

    private static final String AUTH_TOKEN = "auth_token";

    private static final String LOGIN_STATUS = "login_status";

    private static final String USER_DATA = "user_data";

    private static final String LATITUDE = "latitude";

    private static final String LONGITUDE = "longitude";

    private static final String VIBRATION = "vibration";

    private final SharedPreferences mSharedPreferences;

    public SharedPrefManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the "Bearer ..." header value, or null when signed out
     */
    public String getAuthToken() {
        return mSharedPreferences.getString(AUTH_TOKEN, null);
    }

    public void setAuthToken(String authToken) {
        mSharedPreferences.edit().putString(AUTH_TOKEN, authToken).apply();
    }

    public boolean getLoginStatus() {
        return mSharedPreferences.getBoolean(LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean loginStatus) {
        mSharedPreferences.edit().putBoolean(LOGIN_STATUS, loginStatus).apply();
    }

    /**
     * @return the stored user, or null when none is stored
     */
    public UserModel getUserData() {
        return new Gson().fromJson(mSharedPreferences.getString(USER_DATA, null), UserModel.class);
    }

    public void setUserData(UserModel userData) {
        mSharedPreferences.edit().putString(USER_DATA, new Gson().toJson(userData)).apply();
    }

    /**
     * Screens read this on a timer, possibly before any location was stored: it is then 0.0, 0.0.
     * Both coordinates are stored as text so they keep their full precision.
     */
    public LatLng getLocation() {
        return new LatLng(Double.parseDouble(mSharedPreferences.getString(LATITUDE, "0.0")),
                Double.parseDouble(mSharedPreferences.getString(LONGITUDE, "0.0")));
    }

    public void setLocation(LatLng location) {
        mSharedPreferences.edit()
                .putString(LATITUDE, String.valueOf(location.latitude))
                .putString(LONGITUDE, String.valueOf(location.longitude))
                .apply();
    }

    /**
     * @return whether notifications vibrate; true unless turned off
     */
    public boolean getVibration() {
        return mSharedPreferences.getBoolean(VIBRATION, true);
    }

    public void putValue(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Clears the whole session.
     */
    public void logout() {
        mSharedPreferences.edit().clear().apply();
    }
}
