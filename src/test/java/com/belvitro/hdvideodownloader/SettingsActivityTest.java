/*
 * Opens SettingsActivity the way the app does, from the main activity through
 * StartActivityUtility. It checks the preference screen's keys, order and defaults, then changes
 * the thread count and download location through their dialogs. Finally it checks that the main
 * activity's new-download dialog picks up both new values. The temporary folder supplies a real
 * directory for the new location.
 */
package com.belvitro.hdvideodownloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A real directory that exists for the test's lifetime and serves as the new download
     * location.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsHoldWhatTheCodeReadsWithItsDefaultsAndChangesReachTheNextDownload() throws Exception {
        AppHost.createDownloadService();
        NavigationMainActivity main = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        // The started intent is taken from the main activity's shadow, so the settings screen is
        // built exactly as the app requests it.
        StartActivityUtility.showSettings(main);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        // Collects the keys in screen order and requires every switch to start checked.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            keys.add(preference.getKey());
            if (preference instanceof SwitchPreference) {
                assertTrue(preference.getKey(), ((SwitchPreference) preference).isChecked());
            }
        }
        assertEquals(Arrays.asList("list_pref_max_simultaneous_downloads", "list_downloading_thread_count",
                "download_location", "switch_pref_auto_resume", "switch_pref_show_notification",
                "switch_pref_block_ads", "switch_pref_store_history"), keys);
        // Both list preferences default to "4".
        assertEquals("4", ((ListPreference) screen.getPreference(0)).getValue());
        ListPreference threads = (ListPreference) screen.getPreference(1);
        assertEquals("4", threads.getValue());
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6", "7", "8"}, threads.getEntryValues());
        // Each thread-count value needs one label from the speed resource array, so the two arrays
        // must be the same length.
        assertEquals(settings.getResources().getStringArray(R.array.download_speed_multiple).length,
                threads.getEntries().length);
        EditTextPreference location = (EditTextPreference) screen.getPreference(2);
        assertEquals(UserPreferedSettingsInfo.DEFAULT_DOWNLOAD_LOCATION, location.getSummary());

        ListView list = settings.getListView();
        // Position 1 in the list is the thread-count preference, following the key order asserted
        // above.
        list.performItemClick(null, 1, 1);
        AlertDialog threadDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 of the dialog's choices is the value "2".
        threadDialog.getListView().performItemClick(null, 1, 1);
        threadDialog.dismiss(); // the list posts this to the dialog's decor view, which the host leaves queued
        // The queued dismissal and value change run here, so the value is "2" when it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2", threads.getValue());
        // Position 2 is the download location; its dialog is shown only after the looper is idled.
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        AlertDialog locationDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit box starts with the default location shown as the summary.
        assertEquals(UserPreferedSettingsInfo.DEFAULT_DOWNLOAD_LOCATION, location.getEditText().getText().toString());
        location.getEditText().setText(folder.getRoot().getAbsolutePath());
        // Confirming with the positive button stores the text and updates the summary to the new
        // folder.
        locationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getRoot().getAbsolutePath(), location.getSummary());

        // The main activity built before the changes still reads the new values when its dialog
        // opens.
        main.findViewById(R.id.fab_add_new_download).performClick();
        android.support.v7.app.AlertDialog download = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(folder.getRoot().getAbsolutePath(),
                ((EditText) download.findViewById(R.id.edit_text_download_location)).getText().toString());
        // Position 1 is thread count 2 minus one, the same mapping the main screen's spinner uses.
        assertEquals(1, ((Spinner) download.findViewById(R.id.spinner_speed_selector)).getSelectedItemPosition());
    }
}
