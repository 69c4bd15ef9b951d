package com.cymevo.anroid.mycity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's values in the "SALESZEN" preferences file, the one MainActivity clears on
 * logout. A fragment's task can call it with a null Context once the fragment is detached, so
 * the application context of the last call is kept to answer it.
 */
public class BMSPrefs {

    private static final String PREFS_NAME = "SALESZEN";
    private static Context appContext;

    private static SharedPreferences getPrefs(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
