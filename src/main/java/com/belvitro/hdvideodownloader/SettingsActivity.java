package com.belvitro.hdvideodownloader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the preferences that the downloader and the browser read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
