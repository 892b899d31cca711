/*
 * Checks that the package's launcher intent opens NavigationMainActivity, that its frame holds the
 * download list, and that the add button opens a new-download dialog filled from the user's saved
 * settings. The download service is created first, and the main looper is idled before the
 * fragment is looked up.
 */
package com.belvitro.hdvideodownloader;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.fragment.VideoDownloadListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationMainActivityTest {

    @Test
    public void launcherShowsDownloadsAndAddButtonOpensNewDownloadDialog() {
        // The download service exists before the activity is built, so anything the activity asks
        // of it at start finds an instance.
        AppHost.createDownloadService();
        // Resolving the launcher intent through the package manager checks the manifest itself,
        // not just that the activity class can be built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(NavigationMainActivity.class.getName(), launch.getComponent().getClassName());
        NavigationMainActivity activity = Robolectric.buildActivity(NavigationMainActivity.class, launch)
                .setup().get();
        // Idling runs the queued main-looper work, so the fragment transaction has been carried
        // out before the frame is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_housing_frame_layout) instanceof VideoDownloadListFragment);

        // The dialog's fields must match the saved download location and thread count, not fixed
        // values.
        activity.findViewById(R.id.fab_add_new_download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(UserPreferedSettingsInfo.getDownloadLocation(),
                ((EditText) dialog.findViewById(R.id.edit_text_download_location)).getText().toString());
        Spinner speed = dialog.findViewById(R.id.spinner_speed_selector);
        // The spinner offers eight choices, matching the eight thread-count values "1" to "8" on
        // the settings screen.
        assertEquals(8, speed.getCount());
        // The spinner index is the thread count minus one; a saved count of 4 selects position 3.
        assertEquals(UserPreferedSettingsInfo.getThreadCount() - 1, speed.getSelectedItemPosition());
    }
}
