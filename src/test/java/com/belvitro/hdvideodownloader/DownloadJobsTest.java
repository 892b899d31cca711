/*
 * End-to-end Robolectric tests of the download jobs, each driven the way a user would drive them:
 * a tap on the add button, the new-download dialog, the row popup menus and the notification
 * actions. Every test gets a fresh local web server, a download folder and a VideoDownloadService
 * from AppHost. The service's lists, the rows, the database entries, the notifications, the
 * server's request log and the written files are then checked. Downloads run on worker threads, so
 * each check polls with waitFor, which also idles the main looper so that UI work posted by those
 * threads gets run.
 */
package com.belvitro.hdvideodownloader;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadDataSqliteHelper;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadSQLiteUtility;
import com.belvitro.hdvideodownloader.threads.InitDownloadThread;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.LocalWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download jobs, each started from the downloads tab, its dialog, rows and the service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The Robolectric application, used to reach its package manager and to send broadcasts.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Started again for each test on a free port, so its base url changes from test to test.
     */
    private LocalWebServer mServer;
    /**
     * Download folder that every assertFile and File check reads from.
     */
    private File mFolder;
    /**
     * Replaced by the restart tests, which also reassign it so the later waits target the new
     * instance.
     */
    private VideoDownloadService mService;
    /**
     * Kept so a test can run the activity through pause, stop and destroy, as when the screen
     * closes.
     */
    private ActivityController<NavigationMainActivity> mController;

    /**
     * The server must be started first, because startServer writes the config url into the
     * preferences that the app reads.
     */
    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        mFolder = new File(Environment.getExternalStorageDirectory(), "Download/test");
        // Download/test under the Robolectric external storage directory, so written files can be
        // compared byte for byte.
        UserPreferedSettingsInfo.setDownloadLocation(mFolder.getAbsolutePath());
        // Each test gets its own service and database helper, registered so that binding to the
        // service from the activity reaches it.
        mService = AppHost.createDownloadService();
    }

    @After
    public void tearDown() {
        // Frees the port and the server's threads, so the next test's server starts cleanly.
        mServer.stop();
    }

    /**
     * Builds and sets up a new main activity; the restart tests call it a second time to get a
     * fresh screen.
     */
    private NavigationMainActivity launch() {
        // Granted before setup, so the activity finds the storage permission already held when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mController = Robolectric.buildActivity(NavigationMainActivity.class).setup();
        // Runs what the activity posted while starting, such as the service binding and the list
        // fill.
        ShadowLooper.idleMainLooper();
        return mController.get();
    }

    /** Types the url into the FAB's new-download dialog, picks the speed step and taps DOWNLOAD. */
    private void download(NavigationMainActivity activity, String url, int speedStep) {
        // Opens the new-download dialog, which Robolectric then reports as the latest dialog.
        activity.findViewById(R.id.fab_add_new_download).performClick();
        // Urls starting with "/" get the server's base url in front. Spinner positions count from
        // 0, so speed step 3 selects position 2.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(url.startsWith("/") ? mServer.getBaseUrl() + url : url);
        ((Spinner) dialog.findViewById(R.id.spinner_speed_selector)).setSelection(speedStep - 1);
        // The positive button is DOWNLOAD; idling afterwards runs what the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls the condition every 20 ms, idling the main looper on each pass, and fails with "timed
     * out" after 20 seconds. A final idle lets the UI catch up with the state that met the
     * condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The newest download, once it is the one named and has started to fetch. */
    private DownloadFileData started(String name) throws InterruptedException {
        // Newest downloads sit at index 0 of the service's list. A non-null progress string is the
        // sign that fetching has begun. The name check stops an older entry that is still at the
        // top from being returned.
        waitFor(() -> !mService.getmAllDownloadInfoList().isEmpty()
                && mService.getmAllDownloadInfoList().get(0).getFileName().equals(name)
                && mService.getmAllDownloadInfoList().get(0).getUIProgressStr() != null);
        return mService.getmAllDownloadInfoList().get(0);
    }

    /** With room for one download, starts video-600k.mp4 from url and queues video-100k.mp4 behind it. */
    private NavigationMainActivity oneRunningOneWaiting(String url) throws InterruptedException {
        // A limit of 1 lets only one download run at a time, so the second one added gets the
        // "Waiting..." status.
        VideoDownloadApplication.getDefaultPref().edit().putString("list_pref_max_simultaneous_downloads", "1").commit();
        NavigationMainActivity activity = launch();
        download(activity, url, 1);
        // The first download must be running before the second is added, or the two could both
        // contend for the one slot.
        started("video-600k.mp4");
        download(activity, "/files/video-100k.mp4", 1);
        waitFor(() -> mService.getmAllDownloadInfoList().size() == 2);
        // The newer, waiting download shows in row 0, so the running one is in row 1 and at index
        // 1.
        assertEquals("Waiting...", text(row(activity, 0), R.id.txt_download_status));
        return activity;
    }

    /**
     * Gives the list an exact 1080x1920 size and lays it out, because without a layout pass the
     * RecyclerView has no view holders to find.
     */
    private static View row(NavigationMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws a NullPointerException when the position is not laid out on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's popup menu and picks the entry with that id. */
    private static void menu(NavigationMainActivity activity, int position, int itemId) {
        row(activity, position).findViewById(R.id.iv_action_more_options).performClick();
        ShadowLooper.idleMainLooper();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // Clicks through the ListView with the adapter's id, as a finger tap would, so the
                // menu's item handler runs.
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Thrown when the row's menu has no entry with that id, for example pause on a finished
        // row.
        throw new AssertionError("menu entry not shown");
    }

    /**
     * Compares the whole file with the bytes the server serves for a file of that many KiB.
     */
    private void assertFile(String name, int kib) throws Exception {
        assertArrayEquals(LocalWebServer.videoBytes(kib), Files.readAllBytes(new File(mFolder, name).toPath()));
    }

    /**
     * Changes only the state of the active network info, so code that checks whether a network is
     * connected sees the change. No connectivity broadcast is sent.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Reads the saved entries through the app's own database helper. Index 0 is used as the newest
     * entry in the waits below.
     */
    private static List<DownloadFileData> stored() {
        return DownloadSQLiteUtility.getAllEntries(DownloadDataSqliteHelper.getInstance().getReadableDatabase());
    }

    private static Notification notification(DownloadFileData data) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the tag "NewDownload", with the download id cast to int
        // as the id. The result is null once a notification is cancelled.
        return shadowOf(manager).getNotification("NewDownload", (int) data.getId());
    }

    private static String text(Notification notification) {
        // An absent notification reads as "", so waits that compare its text never see a null.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * With 3 threads, a 1300 KiB file (1331200 bytes) is asked for in 512 KiB blocks: 0-524287,
     * 524288-1048575, and the last, shorter block 1048576-1331199.
     */
    @Test
    public void rangeDownloadIsFetchedInBlocksByTheChosenThreads() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/files/video-1300k.mp4", 3);
        waitFor(() -> !mService.getmFinishedDownloadInfoList().isEmpty());
        assertFile("video-1300k.mp4", 1300);
        List<String> requests = mServer.getRequests();
        assertTrue(requests.contains("GET /files/video-1300k.mp4 bytes=0-524287"));
        assertTrue(requests.contains("GET /files/video-1300k.mp4 bytes=524288-1048575"));
        assertTrue(requests.contains("GET /files/video-1300k.mp4 bytes=1048576-1331199"));
        // The saved entry is turned into a JSON tree by Gson to read its mNoOfThreads field, which
        // checks that the chosen thread count was stored.
        assertEquals(3, new Gson().toJsonTree(stored().get(0)).getAsJsonObject().get("mNoOfThreads").getAsInt());
        View row = row(activity, 0);
        assertEquals("video-1300k.mp4", text(row, R.id.txt_video_file_name));
        assertEquals("Complete", text(row, R.id.txt_download_status));
        assertEquals("100%", text(row, R.id.txt_download_percent));
        assertEquals("1.3 MB", text(row, R.id.txt_video_file_size));
    }

    /**
     * Servers under /norange and /nolength must be read in one plain request. No request may carry
     * a range starting at 0, whatever speed step is chosen.
     */
    @Test
    public void serversWithoutRangeOrLengthDownloadInOneStream() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/norange/video-700k.mp4", 4);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 1);
        download(activity, "/nolength/video-200k.mp4", 4);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 2);
        assertFile("video-700k.mp4", 700);
        assertFile("video-200k.mp4", 200);
        for (String request : mServer.getRequests()) {
            assertFalse(request, request.matches("GET /\\w+/video-\\d+k.mp4 bytes=0-.*"));
        }
        assertEquals("Complete", text(row(activity, 0), R.id.txt_download_status));
        // Newest first: the 200 KiB file is row 0 and the 700 KiB file is row 1. Sizes under 1 MB
        // show in KB with one decimal place.
        assertEquals("200.0 KB", text(row(activity, 0), R.id.txt_video_file_size));
        assertEquals("700.0 KB", text(row(activity, 1), R.id.txt_video_file_size));
    }

    /**
     * The /broken server breaks the first block's stream. The block is then asked for again with
     * the same range, 0-524287, so the request appears exactly twice, and the file still comes out
     * whole.
     */
    @Test
    public void aBlockWhoseStreamBreaksIsFetchedAgainFromItsStart() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/broken/video-1100k.mp4", 2);
        waitFor(() -> !mService.getmFinishedDownloadInfoList().isEmpty());
        assertFile("video-1100k.mp4", 1100);
        assertEquals(2, Collections.frequency(mServer.getRequests(), "GET /broken/video-1100k.mp4 bytes=0-524287"));
        assertEquals("Complete", text(row(activity, 0), R.id.txt_download_status));
    }

    /**
     * A link the server answers with a page is not downloaded. Instead it opens WebBrowserActivity
     * at that url, no entry is added, and the dialog closes.
     */
    @Test
    public void htmlLinkOpensTheBrowser() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/files/page.html", 2);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/files/page.html", browser.getDataString());
        assertTrue(mService.getmAllDownloadInfoList().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedUrlsSearchInTheBrowserOrShowTheError() throws Exception {
        NavigationMainActivity activity = launch();
        int closedPort;
        // Binding to port 0 and closing the socket right away leaves a local port that nothing
        // listens on, so connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/video.mp4";
        download(activity, unreachable, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(unreachable, shadowOf(activity).getNextStartedActivity().getDataString());

        // Text that is not a url is opened in the browser as a search. The query carries the words
        // with "+" for the space.
        download(activity, "funny cats", 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("funny+cats"));

        // Blank input shows a toast and starts nothing. No waitFor is needed because download
        // already idles the looper.
        download(activity, "  ", 1);
        assertEquals(activity.getString(R.string.please_provide_a_valid_url), ShadowToast.getTextOfLatestToast());

        String missing = mServer.getBaseUrl() + "/files/missing.mp4";
        download(activity, missing, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(missing, shadowOf(activity).getNextStartedActivity().getDataString());
        // When a redirect leads to a missing file, the browser gets the final url, not the
        // /redirect one.
        download(activity, "/redirect?to=" + missing, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(missing, shadowOf(activity).getNextStartedActivity().getDataString());
        File notAFolder = new File(mFolder, "not-a-folder");
        // A plain file takes the place of the download folder, so the download can't be saved and
        // the browser is opened with its url instead.
        assertTrue(mFolder.mkdirs() && notAFolder.createNewFile());
        UserPreferedSettingsInfo.setDownloadLocation(notAFolder.getAbsolutePath());
        download(activity, "/norange/video-64k.mp4", 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(mServer.getBaseUrl() + "/norange/video-64k.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

        // Offline, even the unreachable url only shows the "no internet" toast. No activity is
        // started and no download is added.
        setConnected(false);
        download(activity, unreachable, 1);
        waitFor(() -> activity.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(mService.getmAllDownloadInfoList().isEmpty());
    }

    @Test
    public void aSilentServerEndsInAnErrorAndTheInitializingDialogClosesWithTheScreen() throws Exception {
        NavigationMainActivity activity = launch();
        // /stallbody answers but then sends no body. It is added to the list and must end in an
        // error.
        download(activity, "/stallbody/video-64k.mp4", 1);
        waitFor(() -> mService.getmAllDownloadInfoList().size() == 1);
        DownloadFileData mute = mService.getmAllDownloadInfoList().get(0);
        // This socket is bound and never accepts a connection, so connections can still be queued
        // but no reply ever comes. Requests to it can only end through a timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            String unanswered = "http://127.0.0.1:" + silent.getLocalPort() + "/video.mp4";
            download(activity, unanswered, 1);
            download(activity, "/redirect?to=" + unanswered, 1);
            download(activity, "/stall/video-64k.mp4", 1);
            List<String> opened = new ArrayList<>();
            // The deadline covers the connect timeout plus 20 seconds of margin, because the three
            // stalled urls end only after that timeout.
            long end = System.currentTimeMillis() + InitDownloadThread.CONNECT_TIMEOUT + 20000;
            while (opened.size() < 3) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                // Each started activity is taken off the queue as it arrives, so all three browser
                // openings are counted.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    opened.add(next.getDataString());
                }
            }
            // The direct url and the redirect to it each open the browser with the unanswered url,
            // and /stall opens it once, which makes three.
            assertEquals(2, Collections.frequency(opened, unanswered));
            assertTrue(opened.contains(mServer.getBaseUrl() + "/stall/video-64k.mp4"));
            waitFor(mute::ismError);
            // The failed /stallbody entry stays in the list, and the other three added none.
            assertEquals(1, mService.getmAllDownloadInfoList().size());

            download(activity, unanswered, 1);
            Dialog initializing = ShadowDialog.getLatestDialog();
            assertTrue(initializing.isShowing());
            // The initializing dialog, still waiting on the silent socket, must close when the
            // activity is destroyed.
            mController.pause().stop().destroy();
            assertFalse(initializing.isShowing());
        }
    }

    @Test
    public void pauseAndResumeFromTheRowMenuKeepTheFetchedBytes() throws Exception {
        NavigationMainActivity activity = launch();
        // On /held paths the server's replies are let through only by allow and allowAll, so the
        // pause below lands while the first block is still unfinished.
        download(activity, "/held/video-1100k.mp4", 1);
        DownloadFileData item = started("video-1100k.mp4");
        menu(activity, 0, R.id.action_pause_download);
        assertEquals("Paused", text(row(activity, 0), R.id.txt_download_status));
        mServer.allowAll();
        // A 1100 KiB file splits into three blocks, 0-524287, 524288-1048575 and 1048576-1126399.
        // The queue holding all three means their state is set before resuming.
        waitFor(() -> item.getDownloadQueue().size() == 3);
        menu(activity, 0, R.id.action_resume_download);
        waitFor(item::isIsFinished);
        assertFile("video-1100k.mp4", 1100);
        // After resuming, the first block is asked for from a nonzero offset up to 524287, so the
        // bytes fetched before the pause are kept.
        assertTrue(mServer.getRequests().stream().anyMatch(r -> r.matches("GET /held/video-1100k.mp4 bytes=[1-9]\\d*-524287")));
        assertEquals("Complete", text(row(activity, 0), R.id.txt_download_status));
    }

    @Test
    public void rowMenuSharesInformsRedownloadsAndDeletes() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/files/video-100k.mp4", 1);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 1);
        download(activity, "/files/video-200k.mp4", 1);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 2);

        // Registers a target for ACTION_SEND_MULTIPLE with any type, so the share entry has
        // something to resolve to and a chooser is started.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.share";
        share.activityInfo.name = "Share";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(send, share);
        menu(activity, 0, R.id.action_share_download);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> uris = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Row 0 is the newer 200 KiB file. Its path under external storage is turned into a
        // content url of the app's file provider.
        assertEquals("content://com.belvitro.hdvideodownloader.provider/external_files/Download/test/video-200k.mp4",
                uris.get(0).toString());

        menu(activity, 0, R.id.action_information);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.download_information, "video-200k.mp4", mFolder.getAbsolutePath(),
                mServer.getBaseUrl() + "/files/video-200k.mp4", "200.0 KB", "Complete"), info);

        // Redownload of row 1, the 100 KiB file, opens the new-download dialog with that file's
        // url filled in.
        menu(activity, 1, R.id.action_redownload);
        assertEquals(mServer.getBaseUrl() + "/files/video-100k.mp4",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());

        menu(activity, 0, R.id.action_delete_download);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming without ticking the checkbox removes only the entry, so the file stays on
        // disk.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(mFolder, "video-200k.mp4").exists());
        menu(activity, 0, R.id.action_delete_download);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.check_box_confirm_delete)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(mFolder, "video-100k.mp4").exists());
        assertTrue(mService.getmAllDownloadInfoList().isEmpty());
        assertTrue(mService.getmFinishedDownloadInfoList().isEmpty());
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty_list).getVisibility());
    }

    @Test
    public void aNewServiceInstanceLoadsTheSavedDownloads() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/files/video-300k.mp4", 1);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 1);
        download(activity, "/files/video-100k.mp4", 1);
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 2);
        // The finished 100 KiB download loses its file, so the new service reloads only the 300
        // KiB entry as finished.
        assertTrue(new File(mFolder, "video-100k.mp4").delete());
        download(activity, "/held/video-1100k.mp4", 1);
        started("video-1100k.mp4");
        setConnected(false);
        mServer.allow(7); // the rest of the first block
        // Going offline while the block is running stores "Auto Pause - NO NETWORK" for the newest
        // entry before the screen and service go away.
        waitFor(() -> stored().get(0).getStrStatus().equals("Auto Pause - NO NETWORK"));
        mController.pause().stop().destroy();
        mService.onDestroy();

        setConnected(true);
        // A new service and activity stand for a new process that reads the saved downloads back
        // from the database.
        VideoDownloadService second = AppHost.createDownloadService();
        NavigationMainActivity again = launch();
        waitFor(second::isFetchedFromDB);
        assertEquals(2, second.getmAllDownloadInfoList().size());
        assertEquals(1, second.getmFinishedDownloadInfoList().size());
        assertEquals("video-300k.mp4", second.getmFinishedDownloadInfoList().get(0).getFileName());
        assertEquals(1, second.getmDownloadingInfoList().size());
        DownloadFileData reloaded = second.getmDownloadingInfoList().get(0);
        // With the network back, the auto-paused download reloads as "Downloading" and finishes
        // once the server lets the rest through.
        assertEquals("Downloading", reloaded.getStrStatus());
        mServer.allowAll();
        waitFor(reloaded::isIsFinished);
        assertFile("video-1100k.mp4", 1100);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("Complete", text(row(again, 0), R.id.txt_download_status));
    }

    @Test
    public void aPausedDownloadReloadsWithItsHalfFetchedBlockAndStaysPaused() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/held/video-1100k.mp4", 1);
        started("video-1100k.mp4");
        menu(activity, 0, R.id.action_pause_download);
        mServer.allowAll();
        // Waits until both the Paused status and the three blocks are saved, so the reload has a
        // half-fetched first block to restore.
        waitFor(() -> stored().get(0).getStrStatus().equals("Paused") && stored().get(0).getDownloadQueue().size() == 3);
        mController.pause().stop().destroy();
        mService.onDestroy();

        mService = AppHost.createDownloadService();
        NavigationMainActivity again = launch();
        waitFor(mService::isFetchedFromDB);
        DownloadFileData reloaded = mService.getmDownloadingInfoList().get(0);
        // The first block's fetched byte count after reload. The resumed request must start at
        // exactly this offset and end at 524287.
        long fetched = reloaded.getDownloadQueue().getFirst().mDownloadedSize;
        assertTrue(fetched > 0);
        // A download paused by the user stays stopped after a restart, unlike the auto-paused one
        // above.
        assertTrue(reloaded.ismIsStopped());
        assertEquals("Paused", text(row(again, 0), R.id.txt_download_status));
        menu(again, 0, R.id.action_resume_download);
        waitFor(reloaded::isIsFinished);
        assertFile("video-1100k.mp4", 1100);
        assertTrue(mServer.getRequests().contains("GET /held/video-1100k.mp4 bytes=" + fetched + "-524287"));
        waitFor(() -> "Finished Download.".equals(text(notification(reloaded))));
        assertTrue(mService.getmFinishedDownloadInfoList().contains(reloaded));
    }

    @Test
    public void aPausedDownloadWithoutRangeFreesItsSlotAndStaysPausedAfterARestart() throws Exception {
        // /slow serves without ranges. Pausing row 1, the running download, must free the only
        // slot so the waiting 100 KiB download can finish.
        NavigationMainActivity activity = oneRunningOneWaiting("/slow/video-600k.mp4");
        menu(activity, 1, R.id.action_pause_download);
        mServer.allowAll();
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 1
                && stored().stream().anyMatch(d -> d.getStrStatus().equals("Paused")));
        assertFile("video-100k.mp4", 100);
        mController.pause().stop().destroy();
        mService.onDestroy();

        mService = AppHost.createDownloadService();
        launch();
        waitFor(mService::isFetchedFromDB);
        // The paused entry reloads as "Paused" and is not restarted.
        assertEquals("Paused", mService.getmDownloadingInfoList().get(0).getStrStatus());
    }

    @Test
    public void aPausedDownloadWithoutRangeResumedOfflineIsNotMarkedComplete() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/slow/video-600k.mp4", 1);
        DownloadFileData item = started("video-600k.mp4");
        menu(activity, 0, R.id.action_pause_download);
        mServer.allowAll();
        waitFor(() -> stored().get(0).getStrStatus().equals("Paused"));
        // Resuming a no-range download while offline must not mark it finished or move it into the
        // finished list.
        setConnected(false);
        menu(activity, 0, R.id.action_resume_download);
        // Its status, saved state and lists are checked only after every block worker has ended,
        // so none can change them afterwards.
        waitFor(() -> item.countRunningThreads() == 0); // any block workers that the resume started have ended
        assertEquals("Paused", text(row(activity, 0), R.id.txt_download_status));
        assertFalse(stored().get(0).isIsFinished());
        assertTrue(mService.getmFinishedDownloadInfoList().isEmpty());
    }

    @Test
    public void notificationsShowProgressPauseTheirOwnDownloadAndFinish() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/held/video-1100k.mp4", 1);
        DownloadFileData first = started("video-1100k.mp4");
        download(activity, "/held/video-600k.mp4", 1);
        DownloadFileData second = started("video-600k.mp4");
        // Over a second passes before any bytes are released, so the progress notifications show
        // what was downloaded.
        Thread.sleep(1100);
        mServer.allow(1);
        waitFor(() -> text(notification(first)).contains("Downloaded - "));
        mServer.allow(1);
        waitFor(() -> text(notification(second)).contains("Downloaded - "));
        Notification progress = notification(first);
        assertEquals("video-1100k.mp4", progress.extras.getString(Notification.EXTRA_TITLE));
        // The running row's size text reads as fetched/total with a speed in brackets, for example
        // "200.0 KB/1.1 MB (50.0 KB/s)".
        assertTrue(text(row(activity, 1), R.id.txt_video_file_size).matches(".+/1\\.1 MB \\(.+/s\\)"));

        // The first notification action sends its pending intent. runStartedServices then delivers
        // the resulting startService intent to the service, which pauses only that download.
        progress.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        AppHost.runStartedServices(mService);
        assertEquals("Paused", first.getStrStatus());
        assertEquals("Downloading", second.getStrStatus());
        mServer.allowAll();
        waitFor(() -> "Finished Download.".equals(text(notification(second))));
        // The paused download's notification is gone by the time the other one has finished.
        assertNull(notification(first));
    }

    @Test
    public void aWaitingDownloadResumedFromItsRowReportsToTheService() throws Exception {
        NavigationMainActivity activity = oneRunningOneWaiting("/held/video-600k.mp4");
        // Index 0 holds the waiting 100 KiB download. Resuming it from its row must still report
        // its finish to the service and post the finished notification.
        DownloadFileData waiting = mService.getmAllDownloadInfoList().get(0);
        menu(activity, 0, R.id.action_resume_download);
        waitFor(waiting::isIsFinished);
        assertFile("video-100k.mp4", 100);
        waitFor(() -> "Finished Download.".equals(text(notification(waiting))));
        assertTrue(mService.getmFinishedDownloadInfoList().contains(waiting));
    }

    @Test
    public void networkBackResumesTheDownloadsItPaused() throws Exception {
        NavigationMainActivity activity = launch();
        download(activity, "/held/video-1100k.mp4", 1);
        DownloadFileData item = started("video-1100k.mp4");
        setConnected(false);
        mServer.allowAll();
        waitFor(() -> "Auto Pause - NO NETWORK".equals(text(row(activity, 0), R.id.txt_download_status)));
        setConnected(true);
        // Robolectric does not send the connectivity broadcast by itself. The receiver's
        // startService intent is then passed on to the service by hand.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        AppHost.runStartedServices(mService);
        waitFor(item::isIsFinished);
        assertFile("video-1100k.mp4", 1100);
    }

    @Test
    public void extraDownloadsWaitAndStartWhenOneIsPausedOrFinishes() throws Exception {
        NavigationMainActivity activity = oneRunningOneWaiting("/held/video-600k.mp4");
        // Index 1 is the running 600 KiB download on /held. It becomes row 2 once a third download
        // is added on top.
        DownloadFileData running = mService.getmAllDownloadInfoList().get(1);
        download(activity, "/files/video-200k.mp4", 1);
        waitFor(() -> mService.getmAllDownloadInfoList().size() == 3);
        assertEquals("Waiting...", text(row(activity, 0), R.id.txt_download_status));
        assertEquals("Waiting...", text(row(activity, 1), R.id.txt_download_status));
        // Pausing the running download frees its slot, so the two waiting ones start one after the
        // other.
        menu(activity, 2, R.id.action_pause_download);
        mServer.allowAll();
        waitFor(() -> mService.getmFinishedDownloadInfoList().size() == 2);
        assertFile("video-100k.mp4", 100);
        assertFile("video-200k.mp4", 200);
        assertFalse(running.isIsFinished());
        List<String> requests = mServer.getRequests();
        // The 100 KiB file, queued first, is requested (0-102399) before the 200 KiB one
        // (0-204799), so waiting downloads start in the order they were added.
        assertTrue(requests.indexOf("GET /files/video-100k.mp4 bytes=0-102399")
                < requests.indexOf("GET /files/video-200k.mp4 bytes=0-204799"));
    }
}
