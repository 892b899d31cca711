package com.belvitro.hdvideodownloader;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;

/**
 * The settings screen: the preferences that the downloader and the browser read. The download
 * folder shows and edits the folder that downloads use, DEFAULT_DOWNLOAD_LOCATION until changed.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        EditTextPreference location = (EditTextPreference) findPreference("download_location");
        location.setText(UserPreferedSettingsInfo.getDownloadLocation());
        location.setSummary(location.getText());
        location.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary((String) newValue);
                return true;
            }
        });
    }
}
