/*
 * Tests how the remote config drives the app. One test checks fetching and refresh timing. The
 * others check what the config turns on or off: banner and interstitial ads, the download button,
 * and where the video-count badge leads. Each test sets the config through AppHost.storeConfig, or
 * installs a package that the config names as premium, and only then builds the activity under
 * test. Private ad fields are read by reflection, and ad views are counted by walking the content
 * view tree.
 */
package com.belvitro.hdvideodownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void startFetchesConfigOnceAMinuteAndMalformedAnswerKeepsIt() throws Exception {
        // Null is passed as the config here, so the value checked below can only come from the
        // fetch that the activity starts.
        AppHost.storeConfig(null);
        LocalWebServer server = AppHost.startServer();
        try {
            AppHost.createDownloadService();
            Robolectric.buildActivity(NavigationMainActivity.class).setup();
            String search = server.getBaseUrl() + "/search?q=";
            // Each round runs queued main-looper tasks and then sleeps 10 ms, giving the fetch
            // about five seconds before the assertion below decides.
            for (int i = 0; i < 500 && !search.equals(DownloaderConfigInfo.getDefaultSearchEngine()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(search, DownloaderConfigInfo.getDefaultSearchEngine());
            // Right after a fetch, no refresh is due.
            assertFalse(DownloaderConfigInfo.shouldRefreshPlayerConfig());
            // Backdating the stored fetch time by 61 seconds puts it one second past the minute,
            // so shouldRefreshPlayerConfig turns true.
            VideoDownloadApplication.getDefaultPref().edit()
                    .putLong("CONFIG_DOWNLODED_TIME", System.currentTimeMillis() - 61_000).commit();
            assertTrue(DownloaderConfigInfo.shouldRefreshPlayerConfig());

            // The config URL now points at an HTML page, which is not valid config.
            VideoDownloadApplication.getDefaultPref().edit()
                    .putString(DownloaderConfigInfo.CONFIG_URL, server.getBaseUrl() + "/files/page.html").commit();
            // This fetch still resets the refresh clock, as the next line shows.
            DownloaderConfigInfo.downloadPlayerConfig(null);
            assertFalse(DownloaderConfigInfo.shouldRefreshPlayerConfig());
            // Storing the "players_supported" pref again and finding the same search base shows
            // that the malformed answer did not overwrite what the earlier fetch stored.
            AppHost.storeConfig(VideoDownloadApplication.getStringPref("players_supported"));
            assertEquals(search, DownloaderConfigInfo.getDefaultSearchEngine());
        } finally {
            server.stop();
        }
    }

    @Test
    public void premiumConfigStopsAdLoadsAndNoDownloadButtonSendsBadgeToDownloads() throws Exception {
        // The package the config names as "premiumapp" is installed here, so the app sees the
        // premium app as present.
        PackageInfo premium = new PackageInfo();
        premium.packageName = "com.example.premium";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(premium);
        AppHost.createDownloadService();
        // "dwnenable" is 0 in this config, which the later checks tie to the hidden download
        // button.
        AppHost.storeConfig("{\"premiumapp\": \"com.example.premium\", \"dwnenable\": 0}");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();

        // Counting AdView nodes in the whole content tree catches a banner wherever the layout
        // places it.
        assertEquals(0, countAdViews(browser.findViewById(android.R.id.content)));
        assertNull(ReflectionHelpers.getField(browser, "mInterstitialAd"));
        assertEquals(View.GONE, browser.findViewById(R.id.fab_add_new_download).getVisibility());
        // With the download button gone, the badge starts NavigationMainActivity on its video
        // download tab instead of scanning the page.
        browser.findViewById(R.id.rl_no_of_videos_present_view).performClick();
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(NavigationMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.id.nav_video_download, next.getIntExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, 0));
    }

    @Test
    public void withoutConfigBannerLoadsAndBadgeLooksForVideosInPage() throws Exception {
        // With null stored as config and no premium package, both the banner and the interstitial
        // are set up.
        AppHost.storeConfig(null);
        AppHost.createDownloadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();

        assertEquals(1, countAdViews(browser.findViewById(android.R.id.content)));
        // The interstitial object exists right after setup, so a later load can be seen to replace
        // it.
        Object failed = ReflectionHelpers.getField(browser, "mInterstitialAd");
        assertNotNull(failed);
        ShadowLooper.idleMainLooper();
        // A new load builds a fresh interstitial instead of reusing the old one, which is what
        // assertNotSame checks.
        browser.loadAdMobInterstitialAd(null, "ca-app-pub-0000000000000000/0000000000");
        assertNotSame(failed, ReflectionHelpers.getField(browser, "mInterstitialAd"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fab_add_new_download).getVisibility());
        browser.findViewById(R.id.rl_no_of_videos_present_view).performClick();
        // No activity starts this time; the click runs the page-scanning script in the WebView
        // instead.
        assertNull(shadowOf(browser).getNextStartedActivity());
        WebView webView = browser.findViewById(R.id.web);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("HTMLLINKPARSER.processHTML"));
    }

    @Test
    public void playerInterstitialFollowsAdsAndTheConfigCode() throws Exception {
        // With "hideintersial" set to 2, a local file path gets no interstitial while an http URL
        // does.
        AppHost.storeConfig("{\"hideintersial\": 2}");
        assertNull(interstitialOfPlayer("/sdcard/clip.mp4"));
        assertNotNull(interstitialOfPlayer("http://127.0.0.1:1/clip.mp4"));
        PackageInfo premium = new PackageInfo();
        premium.packageName = "com.example.premium";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(premium);
        // Once the named premium package is installed, even the http URL gets no interstitial.
        AppHost.storeConfig("{\"premiumapp\": \"com.example.premium\"}");
        assertNull(interstitialOfPlayer("http://127.0.0.1:1/clip.mp4"));
    }

    /**
     * Builds a PlayerActivity fresh for each URL and reads its private interstitial field by
     * reflection, so each call reflects the config stored at that moment.
     */
    private static Object interstitialOfPlayer(String url) {
        Intent intent = new Intent().putExtra(StartActivityUtility.EXTRA_URL, url);
        return ReflectionHelpers.getField(Robolectric.buildActivity(PlayerActivity.class, intent).setup().get(),
                "mInterstitialAd");
    }

    /**
     * Recursive count over the tree. Only a ViewGroup enters the loop; any other view adds 1 if it
     * is an AdView and 0 otherwise.
     */
    private static int countAdViews(View view) {
        int count = view instanceof AdView ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += countAdViews(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
