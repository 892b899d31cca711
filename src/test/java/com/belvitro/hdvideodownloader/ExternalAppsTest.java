/*
 * Robolectric tests of how the app hands video links to other installed apps, driven by package
 * lists in a stored config. Each test stores config JSON through AppHost and fakes installed
 * packages with the shadow package manager. It then triggers a hand-off from the downloads list,
 * the live-video loading screen or DownloaderConfigInfo, and inspects the next started intent or
 * the latest dialog. Every list opens with a package that is never installed, so a hit shows that
 * the first installed entry is chosen, not the first listed one. With no match the tests expect a
 * market dialog, and without lists the app's own player.
 */
package com.belvitro.hdvideodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalAppsTest {

    /**
     * A config fragment, not a whole JSON object: callers wrap it in braces and may append more
     * keys. Each list starts with com.example.absent, which no test installs, so reaching the
     * second entry proves the first was skipped.
     */
    private static final String LISTS = "\"dplayers\": [\"com.example.absent\", \"com.example.player\"],"
            + " \"pplayers\": [\"com.example.absent\", \"com.example.player\"],"
            + " \"downloaders\": [\"com.example.absent\", \"com.example.loader\"]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void firstInstalledPackageOfEachListTakesTheLink() throws Exception {
        // Only the second entry of each list is installed.
        install("com.example.player");
        install("com.example.loader");
        AppHost.storeConfig("{" + LISTS + "}");
        NavigationMainActivity main = startMain();
        File video = finishedDownloadTap(main);
        Intent play = shadowOf(main).getNextStartedActivity();
        // A finished local download is expected to go to the installed player as a view intent
        // carrying a file URI of the temp file and an explicit video/mp4 type.
        assertView(play, "com.example.player", null);
        assertEquals(video, new File(play.getData().getPath()));
        assertEquals("video/mp4", play.getType());

        String url = "http://127.0.0.1:1/files/video-64k.mp4";
        // The loading screen is expected to forward a network URL to the same player with no MIME
        // type and to finish itself at once.
        Activity loading = Robolectric.buildActivity(LiveVideoLoadingActivity.class,
                new Intent().putExtra(StartActivityUtility.EXTRA_URL, url)).setup().get();
        Intent network = shadowOf(loading).getNextStartedActivity();
        assertView(network, "com.example.player", url);
        assertNull(network.getType());
        assertTrue(loading.isFinishing());

        // A true result means an installed downloader was found; the intent must target the loader
        // package with the unchanged URL.
        assertTrue(DownloaderConfigInfo.launchExternalDownloader(main, url));
        assertView(shadowOf(main).getNextStartedActivity(), "com.example.loader", url);

        AppHost.storeConfig("{" + LISTS + "}");
        DownloaderConfigInfo.showUpdatePlayer(main, url);
        assertView(shadowOf(main).getNextStartedActivity(), "com.example.player", url);
    }

    @Test
    public void noneInstalledOffersTheFirstFromTheMarket() throws Exception {
        // Nothing is installed here, so every list misses. The market link at the end shows that
        // mbase is used as the prefix, and pltitle is expected as the dialog title.
        AppHost.storeConfig("{" + LISTS + ", \"mbase\": \"market://details?id=\", \"pltitle\": \"Get a player\"}");
        NavigationMainActivity main = startMain();
        finishedDownloadTap(main);
        // No app starts directly; the choice goes through the dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get a player", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        // The offer is for the first listed package, joined onto mbase.
        assertEquals("market://details?id=com.example.absent",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installOfferOnTheLoadingScreenStaysUntilAnswered() throws Exception {
        // No players are installed, so the loading screen offers the install dialog instead of
        // forwarding the URL.
        AppHost.storeConfig("{" + LISTS + ", \"mbase\": \"market://details?id=\"}");
        Activity loading = Robolectric.buildActivity(LiveVideoLoadingActivity.class,
                new Intent().putExtra(StartActivityUtility.EXTRA_URL, "http://127.0.0.1:1/v.mp4")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The screen must stay open while the dialog shows; dismissing it with back is what
        // finishes it.
        assertFalse(loading.isFinishing());
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void withoutListsTheAppsOwnPlayerIsUsed() throws Exception {
        install("com.example.player");
        // The config has no lists, so the installed player is ignored.
        AppHost.storeConfig("{\"mbase\": \"market://details?id=\"}");
        NavigationMainActivity main = startMain();
        finishedDownloadTap(main);
        assertEquals(main.getPackageName(), shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // Without a downloaders list, launchExternalDownloader reports false, and showUpdatePlayer
        // starts nothing.
        assertFalse(DownloaderConfigInfo.launchExternalDownloader(main, "http://127.0.0.1:1/v.mp4"));
        DownloaderConfigInfo.showUpdatePlayer(main, "http://127.0.0.1:1/v.mp4");
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity loading = Robolectric.buildActivity(LiveVideoLoadingActivity.class,
                new Intent().putExtra(StartActivityUtility.EXTRA_URL, "http://127.0.0.1:1/v.mp4")).setup().get();
        assertEquals(main.getPackageName(), shadowOf(loading).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * A PackageInfo carrying only a package name is enough for the shadow package manager to
     * report that package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Creates the download service, pre-grants storage write access and runs the activity through
     * setup. The final idle lets posted startup work finish before the test goes on.
     */
    private static NavigationMainActivity startMain() {
        AppHost.createDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationMainActivity main = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A tap on the row of a finished download, as the downloads list hands it to its activity. */
    private File finishedDownloadTap(NavigationMainActivity main) throws Exception {
        // An empty temp file. The DownloadFileData below names the same folder and file, so the
        // tapped row refers to it.
        File video = folder.newFile("clip.mp4");
        DownloadFileData download = new DownloadFileData(new LinkedList<>(), "http://127.0.0.1:1/clip.mp4",
                folder.getRoot().getAbsolutePath(), "clip.mp4", "video/mp4", null, 1, 0, false);
        // Marks the download finished, and the tap passes true, so the row stands for a completed
        // file.
        download.setFinished(true);
        main.onListFragmentInteraction(download, true);
        return video;
    }

    /**
     * Checks action and target package. Data is compared only when a non-null value is expected,
     * because file intents are checked by their path instead.
     */
    private static void assertView(Intent intent, String packageName, String data) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(packageName, intent.getPackage());
        if (data != null) {
            assertEquals(data, intent.getDataString());
        }
    }
}
