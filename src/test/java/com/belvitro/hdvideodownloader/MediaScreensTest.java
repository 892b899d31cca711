/*
 * Robolectric tests of the app's video screens: the bottom-navigation tabs for local videos,
 * folders, downloads and liked clips, a folder's own screen, the player, thumbnails and the
 * live-video chain that starts in the browser. Tests write small video files into Robolectric's
 * external storage with chosen modification times. They open NavigationMainActivity on a tab
 * picked by an intent extra, then drive rows, popup menus and dialogs. Lists and thumbnails are
 * not ready right after an activity is built, so helpers poll through waitFor until the adapter
 * and the laid-out rows match. Activities started for a result are built by hand from the recorded
 * intent, and their result is fed back to the caller.
 */
package com.belvitro.hdvideodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvitro.hdvideodownloader.cache.VideoThumbStore;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.db.FavouriteVideoSqliteUtility;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileBlock;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.fragment.VideoFolderListFragment;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;
import com.belvitro.hdvideodownloader.threads.PhoneVideoMineThread;
import com.belvitro.hdvideodownloader.threads.ThumbNailCreatorThread;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.PermissionUtility;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.LocalWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video section: the Videos, Folders and Liked tabs, a folder's screen, the player,
 * thumbnails and the live-video screens. Videos are small files in Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Per-test web roots that useConfig serves its config file from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videosFoldersAndBrowserTabs() throws Exception {
        // Modification times of 1000, 3000 and 2000 seconds. The tab is expected to sort newest
        // first, giving new, mid, old.
        video("Movies/old.mp4", 1000);
        video("Camera/new.mp4", 3000);
        video("Camera/mid.3gp", 2000);
        // A non-video file in the same folder must not be listed, so the tab shows three rows and
        // Camera counts only two videos.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Camera/notes.txt").toPath(), new byte[8]);
        NavigationMainActivity main = openTab(R.id.nav_videos);
        RecyclerView list = listOf(main, 3);
        assertEquals(Arrays.asList("new.mp4", "mid.3gp", "old.mp4"), Arrays.asList(text(list, 0, R.id.txt_video_file_name),
                text(list, 1, R.id.txt_video_file_name), text(list, 2, R.id.txt_video_file_name)));
        // The add-download button is hidden on the Videos tab.
        assertEquals(View.GONE, main.findViewById(R.id.fab_add_new_download).getVisibility());

        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.nav_folders);
        // Camera (two videos) comes before Movies (one), and the count label is singular for one
        // video.
        list = listOf(main, 2);
        assertEquals("Camera", text(list, 0, R.id.txt_video_file_name));
        assertEquals("2 Videos", text(list, 0, R.id.txt_no_of_video));
        assertEquals("1 Video", text(list, 1, R.id.txt_no_of_video));

        // The browser entry opens no tab; it starts WebBrowserActivity.
        navigation.setSelectedItemId(R.id.nav_browser);
        assertEquals(WebBrowserActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherAsksForStorageAndReloadsTheTabWhenGranted() throws Exception {
        video("Camera/old.mp4", 1000);
        NavigationMainActivity main = openTab(R.id.nav_videos);
        listOf(main, 1);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without a grant, the existing video is still listed, but storage write access is
        // requested.
        assertEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // This video appears only if handling the grant reloads the tab.
        video("Camera/new.mp4", 2000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The permission result is delivered by hand, matching the grant just made.
        main.onRequestPermissionsResult(PermissionUtility.REQUEST_CODE_STORAGE, new String[]{storage},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("new.mp4", text(listOf(main, 2), 0, R.id.txt_video_file_name));
    }

    @Test
    public void folderScreenRenamesAndDeletesAndTheTabTakesItsResult() throws Exception {
        // a is newer (2000 s against 1000 s), so it is row 0 and b is row 1.
        File a = video("Camera/a.mp4", 2000);
        File b = video("Camera/b.mp4", 1000);
        NavigationMainActivity main = openTab(R.id.nav_folders);
        RecyclerView folders = listOf(main, 1);
        CollectionVideoListActivity collection = openFolder(main, folders);
        RecyclerView videos = collection.findViewById(R.id.recycle_view_browser_history_list);

        // Menu entry 0 opens a dialog whose message contains the file's absolute path.
        menu(row(videos, 0), 0);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().contains(a.getAbsolutePath()));
        // Entry 1 renames: the dialog's text field gets "clip", and confirming turns b into
        // clip.mp4, so the extension is kept.
        menu(row(videos, 1), 1);
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("clip");
        positive();
        // Entry 2 deletes. Confirming removes a, and the action bar subtitle then counts one
        // video.
        menu(row(videos, 0), 2);
        positive();
        assertEquals("1 Video", collection.getSupportActionBar().getSubtitle());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(new File(b.getParentFile(), "clip.mp4").exists());

        // Back delivers the folder screen's result to the main activity, whose folder row must
        // then show the new count.
        returnResult(main, collection);
        assertEquals("1 Video", text(folders, 0, R.id.txt_no_of_video));

        // Reopening the folder shows the renamed file. Deleting it empties the folder, so the
        // returned result must remove the folder row and show the empty-list text.
        collection = openFolder(main, folders);
        videos = collection.findViewById(R.id.recycle_view_browser_history_list);
        assertEquals("clip.mp4", text(videos, 0, R.id.txt_video_file_name));
        menu(row(videos, 0), 2);
        positive();
        returnResult(main, collection);
        assertEquals(0, folders.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_empty_list).getVisibility());
    }

    @Test
    public void videosTabDeletesAndShowsItsEmptyTextAfterTheLast() throws Exception {
        File only = video("Camera/only.mp4", 1000);
        NavigationMainActivity main = openTab(R.id.nav_videos);
        // Menu entry 2 plus confirmation deletes the only file, after which the empty-list text
        // must show.
        menu(row(listOf(main, 1), 0), 2);
        positive();
        assertFalse(only.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_empty_list).getVisibility());
    }

    @Test
    public void folderResultGoesToTheOpenedFolderAfterTheListChanged() throws Exception {
        // A video at the storage root forms a folder of its own.
        video("root.mp4", 1000);
        NavigationMainActivity main = openTab(R.id.nav_folders);
        RecyclerView folders = listOf(main, 1);
        CollectionVideoListActivity collection = openFolder(main, folders);
        video("Fresh/new.mp4", 2000);
        // While the folder screen is open, a new folder gets a video and a rescan runs on the
        // folder fragment, so the folder list grows from one row to two.
        new PhoneVideoMineThread(false, (VideoFolderListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_housing_frame_layout), false).start();
        listOf(main, 2);
        // Deleting the opened folder's only video and returning must remove that folder, not
        // whichever row now sits where it was, leaving only Fresh.
        menu(row(collection.findViewById(R.id.recycle_view_browser_history_list), 0), 2);
        positive();
        returnResult(main, collection);
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Fresh", text(folders, 0, R.id.txt_video_file_name));
    }

    @Test
    public void playerPlaysTheCollectionOnAndLikes() throws Exception {
        File first = video("Camera/one.mp4", 2000);
        File second = video("Camera/two.mp4", 1000);
        ArrayList<PhoneVideoFileData> list = new ArrayList<>();
        for (File f : new File[]{first, second}) {
            list.add(new PhoneVideoFileData(f.getAbsolutePath(), f.getName(), f.length(), f.lastModified()));
        }
        // The collection goes straight into the intent, so the folder list is not involved.
        Intent intent = new Intent().putExtra(StartActivityUtility.EXTRA_COLLECTION, new VideoCollectionData("Camera", list));
        CollectionVideoListActivity collection = Robolectric.buildActivity(CollectionVideoListActivity.class, intent)
                .setup().get();
        // The folder screen's floating button starts the player on the first video.
        collection.findViewById(R.id.fab_add_new_download).performClick();
        PlayerActivity player = startNext(collection, PlayerActivity.class);
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(first.getAbsolutePath(), shadowOf(videoView).getVideoURIString());

        // Calling the completion listener by hand stands for the first clip ending. The player is
        // expected to switch to the next video and update its title.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(second.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertEquals("two.mp4", ((TextView) player.findViewById(R.id.txt_video_title)).getText().toString());
        // Liking a local file stores its path as both the URL and the thumbnail URL.
        player.findViewById(R.id.iv_like_video).performClick();
        ArrayList<FavouriteVideoData> liked = likedVideos();
        assertEquals(second.getAbsolutePath(), liked.get(0).getUrl());
        assertEquals(second.getAbsolutePath(), liked.get(0).getThumbUrl());
        assertEquals("two.mp4", liked.get(0).getName());

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void likedNetworkVideoHasNoThumbnailUrl() throws Exception {
        // A network URL liked in the player is stored with a null thumbnail URL.
        Intent intent = new Intent().putExtra(StartActivityUtility.EXTRA_URL, "http://127.0.0.1:1/files/web.mp4");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.iv_like_video).performClick();
        assertNull(likedVideos().get(0).getThumbUrl());
    }

    @Test
    public void finishedDownloadRowOpensThePlayerWhenNoExternalPlayerTakesIt() throws Exception {
        // An empty config has no player lists, so a finished download must open in the app's own
        // player.
        useConfig("{}");
        AppHost.createDownloadService();
        File file = video("Download/done.mp4", 1000);
        DownloadFileData done = new DownloadFileData(new LinkedList<DownloadFileBlock>(), "http://127.0.0.1:1/done.mp4",
                file.getParent(), file.getName(), "video/mp4", null, 1, file.length(), false);
        done.setFinished(true);
        // The download is saved to the database, and the downloads tab is expected to list it as
        // its single row.
        NetworkUtility.storeObjectInDB(done);
        NavigationMainActivity main = openTab(R.id.nav_video_download);
        row(listOf(main, 1), 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the file's absolute path as its URL extra.
        assertEquals(file.getAbsolutePath(), play.getStringExtra(StartActivityUtility.EXTRA_URL));
    }

    @Test
    public void likedTabPlaysAndRemoves() throws Exception {
        like(new FavouriteVideoData(7, "Liked clip", null, "/sdcard/liked.mp4", 1, null));
        NavigationMainActivity main = openTab(R.id.nav_liked);
        RecyclerView list = listOf(main, 1);
        assertEquals("Liked clip", text(list, 0, R.id.txt_video_file_name));
        // A click on a liked row starts the player with the stored URL.
        row(list, 0).performClick();
        assertEquals("/sdcard/liked.mp4", shadowOf(main).getNextStartedActivity()
                .getStringExtra(StartActivityUtility.EXTRA_URL));

        // Menu entry 1 removes the liked video. The test polls until the database is empty, then
        // expects the adapter to be empty too.
        menu(row(list, 0), 1);
        waitFor(() -> likedVideos().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void likedTabShowsItsEmptyTextWhenTheLastVideoIsRemoved() throws Exception {
        like(new FavouriteVideoData(9, "Last clip", null, "/sdcard/last.mp4", 1, null));
        NavigationMainActivity main = openTab(R.id.nav_liked);
        // Removing the last liked clip must show the empty text with the liked-tab wording; the
        // database is still polled until empty afterwards.
        menu(row(listOf(main, 1), 0), 1);
        TextView empty = main.findViewById(R.id.txt_empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No liked videos yet.", empty.getText().toString());
        waitFor(() -> likedVideos().isEmpty());
    }

    @Test
    public void thumbnailsOfLocalVideosAndFromTheWeb() throws Exception {
        // A web thumbnail is fetched from the local server. Once a bitmap is shown, it must be
        // cached under NET_THUMB_IMAGES in a file named after the URL's hashCode.
        LocalWebServer server = AppHost.startServer();
        String thumbUrl = server.getBaseUrl() + "/files/thumb.png";
        like(new FavouriteVideoData(8, "Web clip", thumbUrl, "http://example.invalid/v.mp4", 1, null));
        NavigationMainActivity main = openTab(R.id.nav_liked);
        IVVideoThumbView thumb = row(listOf(main, 1), 0).findViewById(R.id.iv_preview_video);
        waitFor(() -> hasBitmap(thumb));
        assertTrue(cached(VideoThumbStore.NET_THUMB_IMAGES, thumbUrl).isFile());
        server.stop();

        String path = video("Camera/thumb.mp4", 1000).getAbsolutePath();
        // The shadow retriever knows a file only through the data given here: 32 by 24 pixels, a
        // 2000 ms duration and one frame at 1,000,000 microseconds, one second in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        main = openTab(R.id.nav_videos);
        IVVideoThumbView local = row(listOf(main, 1), 0).findViewById(R.id.iv_preview_video);
        waitFor(() -> hasBitmap(local));
        // The generated local thumbnail is cached under VIDEO_THUMB_IMAGES, keyed by the path's
        // hashCode.
        assertTrue(cached(ThumbNailCreatorThread.VIDEO_THUMB_IMAGES, path).isFile());
    }

    @Test
    public void liveVideoLinkShowsTheAdHolderAndStartsThePlayer() throws Exception {
        // nadloading set to 1 is expected to make the loading screen show its ad placeholder.
        useConfig("{\"nadloading\": 1}");
        AppHost.createDownloadService();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        String url = "http://127.0.0.1:1/files/live.mp4";
        // The chain runs from the browser to the link list (VideoPlayerActivity), then a tap on
        // the first link opens LiveVideoLoadingActivity, which opens PlayerActivity with the URL.
        browser.playVideo(browser, url);
        VideoPlayerActivity links = startNext(browser, VideoPlayerActivity.class);
        row(links.findViewById(R.id.list), 0).performClick();
        LiveVideoLoadingActivity loading = startNext(links, LiveVideoLoadingActivity.class);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.fl_native_adplaceholder).getVisibility());
        // No external player is configured, so the loading screen starts the app's player and
        // finishes right away.
        assertTrue(loading.isFinishing());
        Intent play = shadowOf(loading).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra(StartActivityUtility.EXTRA_URL));
    }

    /**
     * Makes the app fetch this remote config now (it is kept in a static field across tests).
     */
    private void useConfig(String json) throws Exception {
        // Each call gets a fresh web root holding config.json.
        File www = tmp.newFolder();
        Files.write(new File(www, "config.json").toPath(), json.getBytes());
        LocalWebServer server = new LocalWebServer(www);
        server.start(0);
        // Points the CONFIG_URL preference at the served file; commit writes it before returning.
        // The server is stopped right after downloadPlayerConfig, so the fetch must be done when
        // that call returns.
        VideoDownloadApplication.getDefaultPref().edit()
                .putString(DownloaderConfigInfo.CONFIG_URL, server.getBaseUrl() + "/config.json").commit();
        DownloaderConfigInfo.downloadPlayerConfig(null);
        server.stop();
    }

    private static File video(String path, long modifiedSeconds) throws Exception {
        // Writes one unit of LocalWebServer.videoBytes under external storage, creating parent
        // folders. The modification time is given in seconds, so 1000 becomes 1,000,000 ms.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), LocalWebServer.videoBytes(1));
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    private static NavigationMainActivity openTab(int tab) {
        // The download service is created first. INT_EXTRA_CUR_TAB chooses the tab shown after
        // setup.
        AppHost.createDownloadService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationMainActivity.class)
                .putExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, tab);
        return Robolectric.buildActivity(NavigationMainActivity.class, intent).setup().get();
    }

    private static RecyclerView listOf(Activity activity, int count) throws Exception {
        // Both the adapter count and the number of laid-out children must equal count, so the rows
        // are bound and not just counted; waitFor fails after its 10-second limit.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.list);
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return activity.findViewById(R.id.list);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // The holder exists only once that position has been laid out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Opens a row's menu and picks the entry at index (the support PopupMenu shows in a window).
     */
    private static void menu(View row, int index) {
        row.findViewById(R.id.iv_action_more_options).performClick();
        // The popup's content view is its ListView of entries. performItemClick with a null view
        // selects by position alone, and idling then runs the menu handler.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, index, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search returning the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // A view that is not a group fails the loop condition at once, so leaves are never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CollectionVideoListActivity openFolder(NavigationMainActivity main, RecyclerView folders) throws Exception {
        // The folder row starts its screen for a result. Peek leaves that request queued, so
        // returnResult can take it later.
        row(folders, 0).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CollectionVideoListActivity.class, intent).setup().get();
    }

    private static void returnResult(NavigationMainActivity main, CollectionVideoListActivity collection) {
        // Back sets the folder screen's result, which is handed to the main activity against the
        // recorded request; the 100 ms idle also runs slightly delayed main-thread work.
        collection.onBackPressed();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(collection).getResultCode(), shadowOf(collection).getResultIntent());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Asserts the type of the next started activity, then builds it from that same intent so
        // its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void like(FavouriteVideoData video) {
        // Opens the shared database helper for one insert and closes it again.
        FavouriteVideoSqliteUtility utility = FavouriteVideoSqliteUtility.getInstance();
        utility.open();
        utility.insertLikedVideo(video);
        utility.close();
    }

    private static ArrayList<FavouriteVideoData> likedVideos() {
        // Opens the shared helper, reads every liked row and closes it before returning the list.
        FavouriteVideoSqliteUtility utility = FavouriteVideoSqliteUtility.getInstance();
        utility.open();
        ArrayList<FavouriteVideoData> liked = utility.getAllLikedVideo();
        utility.close();
        return liked;
    }

    /**
     * Requires the view's drawable to be a BitmapDrawable; the test is whether a bitmap has been
     * set on it yet.
     */
    private static boolean hasBitmap(IVVideoThumbView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    private static File cached(String folder, String url) {
        // Cache location is cacheDir/folder/String.valueOf(url.hashCode()).
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), folder),
                String.valueOf(url.hashCode()));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds. Each miss asserts the deadline has not passed, idles the
        // main looper for 20 ms of posted work and sleeps 5 ms so background threads can progress.
        // A final idle flushes anything the last poll left queued.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }
}
