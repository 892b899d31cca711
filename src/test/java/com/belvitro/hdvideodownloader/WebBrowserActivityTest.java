/*
 * Exercises WebBrowserActivity against the local web server. setUp starts the server and fetches
 * the player config. It then points downloads at a temporary folder, creates the download service,
 * grants storage and builds the activity. Tests play the WebView's part by hand: openPage drives
 * the client callbacks, and the page script is stood in for by calling the bridge object
 * registered under HTMLLINKPARSER with HTML from pageHtml. Background work such as size threads,
 * downloads and database queries is awaited with idleUntil. The browser menu is reached through
 * openMenu, pickMenu and menuHeader. tearDown stops the server after each test.
 */
package com.belvitro.hdvideodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.browser.utils.WebBrowserUtility;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.thread.WebPageVideoSizeCalculateThread;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Settings;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.LocalWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's jobs. The WebView of Robolectric loads no page and runs no script, so the tests
 * play its part: its client callbacks, and the page script's calls of the HTMLLINKPARSER bridge
 * with the page that the local web server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    /**
     * Started anew for each test; mBase is its base URL, and every page and video URL below is
     * built from it.
     */
    private LocalWebServer mServer;
    private String mBase;
    /**
     * Kept alongside mActivity so a test can pause, stop, restart and resume the same browser.
     */
    private ActivityController<WebBrowserActivity> mController;
    private WebBrowserActivity mActivity;
    private WebView mWebView;
    /**
     * The service instance a test inspects for the downloads it records.
     */
    private VideoDownloadService mService;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        mBase = mServer.getBaseUrl();
        // The config is fetched before the activity is built, so values the tests assert, such as
        // the search base, are already stored.
        DownloaderConfigInfo.downloadPlayerConfig(null);
        // Downloads land in mTemp's root, where the download test looks for the finished file.
        UserPreferedSettingsInfo.setDownloadLocation(mTemp.getRoot().getPath());
        mService = AppHost.createDownloadService();
        // The permission is granted before setup, so the activity starts already holding write
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mController = Robolectric.buildActivity(WebBrowserActivity.class).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.web);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private ShadowWebView web() {
        return shadowOf(mWebView);
    }

    /** The WebView opening url (a link tapped in the page). */
    private void openPage(String url, String title) {
        // Robolectric's loadUrl only records the URL; the onPageStarted call is what runs the
        // activity's page-start handling, such as the video-URL dialog and the YouTube block
        // checked below.
        mWebView.loadUrl(url);
        web().getWebViewClient().onPageStarted(mWebView, url, null);
        if (title != null) {
            web().getWebChromeClient().onReceivedTitle(mWebView, title);
        }
        // Idling lets work posted by these callbacks, such as showing a dialog, run before the
        // test goes on.
        ShadowLooper.idleMainLooper();
    }

    private WebBrowserActivity.MyJavascriptInterface bridge() {
        // Returns the object the activity registered under the bridge name; tests call its methods
        // as the page script would.
        return (WebBrowserActivity.MyJavascriptInterface) web().getJavascriptInterface("HTMLLINKPARSER");
    }

    /** What the page script hands the bridge: the served page inside a head tag. */
    private String pageHtml() {
        return "<head>" + new String(NetworkUtility.getDataFromServer(mBase + "/files/page.html")) + "</head>";
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs up to 400 rounds of idling plus a 25 ms sleep, about ten seconds. The final idle
        // and assertion make a timeout fail the test instead of passing silently.
        for (int i = 0; i < 400 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.call());
    }

    private static boolean showsText(View view, String text) {
        // Depth-first search that stops at the first TextView whose whole text equals the given
        // one; a partial match does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private AlertDialog latestDialog() {
        // Idles first, so a dialog posted to the main looper is already showing when the latest
        // one is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the browser menu; returns its list (the header with back, forward, bookmark, refresh first). */
    private ListView openMenu() {
        mActivity.findViewById(R.id.iv_more_menu_options).performClick();
        ShadowLooper.idleMainLooper();
        // The menu is the latest popup window; its content view is the ListView whose adapter
        // holds the option strings.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void pickMenu(String option) {
        ListView list = openMenu();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Clicks each entry equal to the option; if no entry matches, nothing is clicked and
            // no error is raised.
            if (option.equals(adapter.getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private View menuHeader(int id) {
        // The header row is the adapter's view at position 0; the control is found in it by id so
        // its click listener runs.
        return openMenu().getAdapter().getView(0, null, null).findViewById(id);
    }

    @Test
    public void typedTextLoadsUrlOrSearchesAndEmptyDoesNothing() throws Exception {
        mActivity.findViewById(R.id.browser_search_bar_top_view).performClick();
        AutoCompleteTextView box = mActivity.findViewById(R.id.ac_search_video_display);
        box.setText("");
        // Empty text loads nothing and leaves the suggestion panel open.
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_autocomplete_view_holder).getVisibility());
        box.setText(mBase + "/files/page.html");
        // A URL is loaded as it was typed, and the panel closes.
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(mBase + "/files/page.html", web().getLastLoadedUrl());
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_autocomplete_view_holder).getVisibility());
        // Plain words become a search instead of a page load.
        box.setText("funny clip");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        // the config's search base; "clip" is a special keyword, so its "video" is attached
        assertEquals(mBase + "/search?q=" + URLEncoder.encode("funny clip video -example", "UTF-8"),
                web().getLastLoadedUrl());
    }

    @Test
    public void anEditorActionWithoutAKeyDoesNotCrashAndEnterLoadsTheTypedUrl() {
        mActivity.findViewById(R.id.browser_search_bar_top_view).performClick();
        AutoCompleteTextView box = mActivity.findViewById(R.id.ac_search_video_display);
        box.setText(mBase + "/files/page.html");
        // An editor action with no key event comes first; the Enter down and up pair that follows
        // is what loads the URL checked below.
        box.onEditorAction(EditorInfo.IME_ACTION_NONE);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(mBase + "/files/page.html", web().getLastLoadedUrl());
        assertEquals(View.GONE, mActivity.findViewById(R.id.ll_autocomplete_view_holder).getVisibility());
    }

    @Test
    public void viewAndSendIntentsFromOtherAppsOpenWebLinksOnly() {
        String page = mBase + "/files/page.html";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        // The manifest makes WebBrowserActivity the handler for viewing a web link.
        assertEquals(WebBrowserActivity.class.getName(), mActivity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals(page, urlLoadedAtStart(view));
        // The spaces around a shared link are trimmed before loading; shared text with no link
        // leaves the browser with nothing loaded.
        assertEquals(page, urlLoadedAtStart(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " " + page + " ")));
        assertNull(urlLoadedAtStart(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "just words")));
    }

    private String urlLoadedAtStart(Intent intent) {
        // A fresh browser is built for each intent; the result is the URL loaded during setup, or
        // null.
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        return shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void pageVideosAreCountedListedSizedDownloadedAndPlayed() throws Exception {
        // the served page, and a link the server does not have (no type, no size: it leaves)
        String html = pageHtml().replace("</body>", "<a href=\"" + mBase + "/files/gone.mp4\">x</a></body>");
        openPage(mBase + "/files/page.html", "Test videos");
        // The badge counts all six links on the page at once, including the one the server lacks.
        bridge().storePageVideos(html);
        ShadowLooper.idleMainLooper();
        assertEquals("6", text(mActivity.getWindow().getDecorView(), R.id.txt_no_of_videos_present));
        assertTrue(showsText(mActivity.getWindow().getDecorView(), "6 Videos found in this page."));
        // Waits until no size-calculating thread is still alive, so each link has been checked.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof WebPageVideoSizeCalculateThread));

        mActivity.findViewById(R.id.rl_no_of_videos_present_view).performClick();
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:window.HTMLLINKPARSER.processHTML("));
        // Only five rows are listed: the link with no type and no size was dropped by the size
        // check.
        bridge().processHTML(html);
        RecyclerView list = latestDialog().findViewById(R.id.recycle_view_video_list);
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Test videos.mp4", text(first, R.id.txt_video_file_name));
        // The size shown comes from the server's answer: 256 × 1024 bytes is shown as "256.0 KB".
        assertEquals("256.0 KB", text(first, R.id.txt_video_file_size));
        assertEquals("128.0 KB", text(list.getChildAt(1), R.id.txt_video_file_size));

        first.findViewById(R.id.iv_web_video_play).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        // Play opens VideoPlayerActivity with the row's video URL, not the page URL.
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mBase + "/files/video-256k.mp4", play.getStringExtra(StartActivityUtility.EXTRA_URL));

        first.findViewById(R.id.iv_web_video_download).performClick();
        AlertDialog download = latestDialog();
        assertEquals(mBase + "/files/video-256k.mp4", text(download.getWindow().getDecorView(), R.id.url));
        // The file is named after the page title plus ".mp4", so "Test videos" becomes "Test
        // videos.mp4" in the temporary folder.
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(mTemp.getRoot(), "Test videos.mp4");
        idleUntil(() -> "Download Started".equals(ShadowToast.getTextOfLatestToast()));
        // The download is complete only when both the length and every byte match what the server
        // sends for the 256 KB video.
        idleUntil(() -> file.length() == 256 * 1024
                && Arrays.equals(LocalWebServer.videoBytes(256), Files.readAllBytes(file.toPath())));

        // the list again: the row being downloaded is marked
        mActivity.findViewById(R.id.rl_no_of_videos_present_view).performClick();
        // Scanning the same page again marks the row now downloading and leaves the other rows
        // unmarked.
        bridge().processHTML(html);
        list = latestDialog().findViewById(R.id.recycle_view_video_list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txt_web_video_downloading).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.txt_web_video_downloading).getVisibility());

        // A page with no video shows the "not able to detect" toast and no list.
        bridge().processHTML("<head><title>none</title></head><body><p>no video</p></body>");
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.sorry_app_is_not_able_to_detect_video_present_in_this_webpage),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoListedFromTheSnackbarIsDownloadedWithItsPage() throws Exception {
        openPage(mBase + "/files/page.html", "Test videos");
        bridge().storePageVideos(pageHtml());
        ShadowLooper.idleMainLooper();
        // The snackbar's action opens the same list as the badge.
        mActivity.findViewById(R.id.snackbar_action).performClick();
        RecyclerView list = latestDialog().findViewById(R.id.recycle_view_video_list);
        list.getChildAt(0).findViewById(R.id.iv_web_video_download).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !mService.getmAllDownloadInfoList().isEmpty());
        // The recorded download keeps the page it was found on as its web page URL.
        assertEquals(mBase + "/files/page.html", mService.getmAllDownloadInfoList().get(0).getWebPageUrl());
    }

    @Test
    public void videoUrlOpensNewDownloadDialogInsteadOfPage() {
        openPage(mBase + "/files/page.html", "Test videos");
        // Opening a video URL directly brings up the new-download dialog for that URL.
        openPage(mBase + "/files/video-64k.mp4", null);
        assertEquals(mBase + "/files/video-64k.mp4", text(latestDialog().getWindow().getDecorView(), R.id.url));
        // A download with no content disposition and unknown length (-1) still gets a dialog; the
        // file name field is filled from the current page title.
        web().getDownloadListener().onDownloadStart(mBase + "/nolength/clip.bin", "agent", null, "video/mp4", -1);
        View dialog = latestDialog().getWindow().getDecorView();
        assertEquals(mBase + "/nolength/clip.bin", text(dialog, R.id.url));
        assertEquals("Test videos", text(dialog, R.id.edit_text_file_name));
    }

    @Test
    public void historyAndBookmarksAreKeptListedReopenedDeletedAndCleared() throws Exception {
        openPage(mBase + "/files/page.html", "Test videos");
        openPage(mBase + "/search?q=cats", "cats - Search");
        ImageView bookmark = (ImageView) menuHeader(R.id.iv_browser_action_bookmark);
        // Bookmarking the current page changes the star's color filter in the menu header.
        bookmark.performClick();
        assertEquals(new PorterDuffColorFilter(0xFF304FFE, PorterDuff.Mode.SRC_IN), bookmark.getColorFilter());

        pickMenu(mActivity.getString(R.string.history));
        // History opens for a result with REQUEST_CODE_WEB_HISTORY; the test builds that screen
        // from the captured intent and hands its result back itself.
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(StartActivityUtility.REQUEST_CODE_WEB_HISTORY, asked.requestCode);
        WebHistoryListActivity history = Robolectric.buildActivity(WebHistoryListActivity.class, asked.intent).setup().get();
        RecyclerView rows = history.findViewById(R.id.recycle_view_browser_history_list);
        // Rows are listed newest first, so the search page comes before the earlier video page.
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("cats - Search", text(rows.getChildAt(0), R.id.title));
        assertEquals("Test videos", text(rows.getChildAt(1), R.id.title));
        rows.getChildAt(1).findViewById(R.id.iv_delete_history_item).performClick();
        idleUntil(() -> rows.getChildCount() == 1);
        // Tapping the remaining row finishes the history screen; passing its result back makes the
        // browser load that row's URL.
        rows.getChildAt(0).performClick();
        assertTrue(history.isFinishing());
        shadowOf(mActivity).receiveResult(asked.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals(mBase + "/search?q=cats", web().getLastLoadedUrl());

        pickMenu(mActivity.getString(R.string.bookmarks));
        WebHistoryListActivity bookmarks = Robolectric.buildActivity(WebHistoryListActivity.class,
                shadowOf(mActivity).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView marks = bookmarks.findViewById(R.id.recycle_view_browser_history_list);
        idleUntil(() -> marks.getChildCount() == 1);
        assertEquals(mBase + "/search?q=cats", text(marks.getChildAt(0), R.id.url));
        // On the bookmarks screen this button asks whether to clear all bookmarks; confirming
        // empties the list and shows the empty text.
        bookmarks.findViewById(R.id.fab_add_new_download).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> marks.getChildCount() == 0);
        assertEquals(bookmarks.getString(R.string.bookmark_empty), text(bookmarks.getWindow().getDecorView(), R.id.txt_search_history_empty));

        // Clearing history needs a confirmation, then shows a toast and leaves no visited links.
        pickMenu(mActivity.getString(R.string.clear_history));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Deleted all browsing data", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.getHistoryHandler().getVisitedLinks(null, 0).isEmpty());
    }

    @Test
    public void linksFromTheRootJoinTheSiteAndOtherLinksThePageFolder() throws Exception {
        openPage(mBase + "/pages/one.html", "One");
        // A link that starts with "/" joins the site root. A relative link joins the page's
        // folder, so "clips/video-8k.mp4" on /pages/one.html becomes /pages/clips/video-8k.mp4.
        bridge().storePageVideos("<head><title>One</title></head><body><a href=\"/norange/video-16k.mp4\">a</a>"
                + "<a href=\"clips/video-8k.mp4\">b</a></body>");
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof WebPageVideoSizeCalculateThread));
        // The server's request log shows the HEAD requests the size threads sent, which proves the
        // URLs were resolved this way.
        assertTrue(mServer.getRequests().toString(), mServer.getRequests().containsAll(
                Arrays.asList("HEAD /norange/video-16k.mp4", "HEAD /pages/clips/video-8k.mp4")));
        assertTrue(mServer.getRequests().toString(), mServer.getRequests().stream().noneMatch(r -> r.contains("/pages/norange/")));
    }

    @Test
    public void sourceTagsThatAreNoLinkAreSkippedAndARepeatedOneIsListedOnce() {
        // The data: source is skipped, and the repeated source is listed once, resolved against
        // the page's host.
        String html = "<video><source src=\"data:video/mp4;base64,AAAA\"><source src=\"/clips/a_mp4\">"
                + "<source src=\"/clips/a_mp4\"></video>";
        assertEquals(Arrays.asList(mBase + "/clips/a_mp4"), WebBrowserUtility.getVideoUrlFromHtml(html, mBase + "/pages/one.html"));
    }

    @Test
    public void bookmarksDeletedOnTheBookmarksScreenLeaveTheStarAndTheSuggestions() throws Exception {
        // With history storing off, the bookmark is the only saved entry for this page.
        VideoDownloadApplication.getDefaultPref().edit().putBoolean(Settings.PREF_STORE_HISTORY, false).commit();
        openPage(mBase + "/search?q=cats", "Page C");
        menuHeader(R.id.iv_browser_action_bookmark).performClick();
        pickMenu(mActivity.getString(R.string.bookmarks));
        // The browser is paused and stopped while the bookmarks screen is open, as when another
        // activity covers it.
        mController.pause().stop();
        WebHistoryListActivity bookmarks = Robolectric.buildActivity(WebHistoryListActivity.class,
                shadowOf(mActivity).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView marks = bookmarks.findViewById(R.id.recycle_view_browser_history_list);
        idleUntil(() -> marks.getChildCount() == 1);
        marks.getChildAt(0).findViewById(R.id.iv_delete_history_item).performClick();
        idleUntil(() -> marks.getChildCount() == 0);
        assertEquals(bookmarks.getString(R.string.bookmark_empty), text(bookmarks.getWindow().getDecorView(), R.id.txt_search_history_empty));
        bookmarks.finish();
        // On return, the star shows the un-bookmarked filter and the suggestions no longer list
        // the deleted page.
        mController.restart().resume();

        ImageView star = (ImageView) menuHeader(R.id.iv_browser_action_bookmark);
        assertEquals(new PorterDuffColorFilter(0xFF424242, PorterDuff.Mode.SRC_IN), star.getColorFilter());
        mActivity.findViewById(R.id.browser_search_bar_top_view).performClick();
        AutoCompleteTextView box = mActivity.findViewById(R.id.ac_search_video_display);
        box.setText("Page C");
        ListAdapter rows = box.getAdapter();
        idleUntil(() -> rows.getCount() > 0);
        // The first suggestion row is now a phrase suggestion, shown by its "suggestion" label.
        assertEquals(mActivity.getString(R.string.suggestion), text(rows.getView(0, null, null), R.id.url));
    }

    @Test
    public void suggestionsOfferHistoryBookmarksAndPhrasesAndPickingOneOpensIt() throws Exception {
        openPage(mBase + "/files/page.html", "Test videos");
        // The first page is stored in history before storing is turned off; the second page is
        // only bookmarked.
        idleUntil(() -> mActivity.getHistoryHandler().getVisitedLinks(null, 0).size() == 1);
        VideoDownloadApplication.getDefaultPref().edit().putBoolean(Settings.PREF_STORE_HISTORY, false).commit();
        openPage(mBase + "/search?q=test", "test - Search");
        menuHeader(R.id.iv_browser_action_bookmark).performClick();

        mActivity.findViewById(R.id.browser_search_bar_top_view).performClick();
        AutoCompleteTextView box = mActivity.findViewById(R.id.ac_search_video_display);
        box.setText("test");
        ListAdapter rows = box.getAdapter();
        // Seven rows appear: the history entry first, then the bookmark, then phrase suggestions.
        idleUntil(() -> rows.getCount() == 7);
        assertEquals("Test videos", text(rows.getView(0, null, null), R.id.title));
        assertEquals("test - Search", text(rows.getView(1, null, null), R.id.title));
        View phrase = rows.getView(2, null, null);
        assertEquals("test video", text(phrase, R.id.title));
        assertEquals(mActivity.getString(R.string.suggestion), text(phrase, R.id.url));
        // History still holds one entry, which shows the second page was not stored while storing
        // was off.
        assertTrue(mActivity.getHistoryHandler().getVisitedLinks(null, 0).size() == 1);

        // A phrase suggestion searches with the same suffix as a typed search; a saved row opens
        // its URL.
        box.getOnItemClickListener().onItemClick(null, phrase, 2, 2);
        assertEquals(mBase + "/search?q=" + URLEncoder.encode("test video -example", "UTF-8"), web().getLastLoadedUrl());
        box.getOnItemClickListener().onItemClick(null, rows.getView(0, null, null), 0, 0);
        assertEquals(mBase + "/files/page.html", web().getLastLoadedUrl());
    }

    @Test
    public void adHostsGetEmptyAnswersAndYouTubeIsStopped() throws Exception {
        WebViewClient client = web().getWebViewClient();
        // The first ad-host request is polled until it is intercepted, so the block list is in
        // place before the checks that follow.
        idleUntil(() -> client.shouldInterceptRequest(mWebView, "http://ads.example.com/banner.js") != null);
        WebResourceResponse blocked = client.shouldInterceptRequest(mWebView, "https://cdn.banner.example.com/a.png");
        // A blocked request gets a response whose stream is empty and reads -1 at once.
        assertEquals(-1, blocked.getData().read());
        assertNull(client.shouldInterceptRequest(mWebView, mBase + "/files/page.html"));
        // With ad blocking turned off in preferences, the same ad host is no longer intercepted.
        VideoDownloadApplication.getDefaultPref().edit().putBoolean(Settings.PREF_BLOCK_ADS, false).commit();
        assertNull(client.shouldInterceptRequest(mWebView, "http://ads.example.com/banner.js"));

        // A YouTube watch page is stopped with a toast at page start.
        openPage("https://www.youtube.com/watch?v=abc", null);
        assertEquals(mActivity.getString(R.string.youtube_viewing_or_downloading_not_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshesSharesOpensScreensShowsHelpAndExitsAndHeaderNavigates() {
        String page = mBase + "/files/page.html";
        // Two entries are pushed onto the WebView's history, so back and forward have somewhere to
        // go.
        web().pushEntryToHistory(mBase + "/search?q=cats");
        web().pushEntryToHistory(page);
        pickMenu(mActivity.getString(R.string.refresh));
        assertEquals(page, web().getLastLoadedUrl());
        pickMenu(mActivity.getString(R.string.share));
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(page, share.getStringExtra(Intent.EXTRA_TEXT));
        pickMenu(mActivity.getString(R.string.downloads));
        Intent downloads = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NavigationMainActivity.class.getName(), downloads.getComponent().getClassName());
        // The downloads option opens the main activity on its video download tab.
        assertEquals(R.id.nav_video_download, downloads.getIntExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, 0));
        pickMenu(mActivity.getString(R.string.settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        pickMenu(mActivity.getString(R.string.show_help));
        View guide = mActivity.findViewById(R.id.rl_step_by_step_guide_text);
        assertEquals(View.VISIBLE, guide.getVisibility());
        mActivity.findViewById(R.id.btn_close_help_guide).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        menuHeader(R.id.iv_browser_action_back).performClick();
        assertEquals(mBase + "/search?q=cats", mWebView.getUrl());
        menuHeader(R.id.iv_browser_action_foreword).performClick();
        assertEquals(page, mWebView.getUrl());
        // The back key moves back in the page history; it does not close the browser.
        mActivity.onBackPressed();
        assertEquals(mBase + "/search?q=cats", mWebView.getUrl());
        // This option runs the page-scanning script, just as the badge does.
        pickMenu(mActivity.getString(R.string.show_videos_in_page));
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:window.HTMLLINKPARSER.processHTML("));
        pickMenu(mActivity.getString(R.string.exit));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void folderPickerFillsTheOpenDialogAndKeepsTheFolder() {
        // The tree URI for "primary:Movies/Clips" should map to this path under external storage.
        String folder = Environment.getExternalStorageDirectory().getPath() + "/Movies/Clips";
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies/Clips");
        NavigationMainActivity main = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        main.findViewById(R.id.fab_add_new_download).performClick();
        // Both screens are checked: the main activity's new-download dialog, and the browser's
        // dialog opened by a video URL.
        for (Activity activity : new Activity[]{main, mActivity}) {
            if (activity == mActivity) {
                openPage(mBase + "/files/video-64k.mp4", null);
            }
            AlertDialog dialog = latestDialog();
            dialog.findViewById(R.id.img_btn_edit_download_location).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            // The picker is ACTION_OPEN_DOCUMENT_TREE with request code 101.
            assertEquals(101, picker.requestCode);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
            // The stored location is reset before the result arrives, so the next assertion proves
            // that the picker's result wrote it.
            UserPreferedSettingsInfo.resetDownloadLocation();
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
            assertEquals(folder, ((EditText) dialog.findViewById(R.id.edit_text_download_location)).getText().toString());
            assertEquals(folder, UserPreferedSettingsInfo.getDownloadLocation());
        }
    }
}
