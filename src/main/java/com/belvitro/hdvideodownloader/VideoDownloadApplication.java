package com.belvitro.hdvideodownloader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: keeps its context so that helpers without one can reach resources and the
 * default preferences.
 */
public class VideoDownloadApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getStringPref(String key) {
        return getDefaultPref().getString(key, null);
    }

    public static void storeInDefaultPref(String key, String value) {
        getDefaultPref().edit().putString(key, value).apply();
    }
}
