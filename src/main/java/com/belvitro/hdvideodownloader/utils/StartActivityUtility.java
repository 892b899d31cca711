package com.belvitro.hdvideodownloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.PlayerActivity;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.SettingsActivity;
import com.belvitro.hdvideodownloader.VideoPlayerActivity;
import com.belvitro.hdvideodownloader.WebBrowserActivity;
import com.belvitro.hdvideodownloader.WebHistoryListActivity;
import com.belvitro.hdvideodownloader.browser.utils.WebBrowserUtility;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;

import java.text.DateFormat;
import java.util.Date;

/**
 * Starts the app's screens with the extras they read, and the system folder picker.
 */
public class StartActivityUtility {

    /**
     * Player extras: the video's url or file path (String), its name (String), the collection it
     * belongs to (VideoCollectionData, may be absent), its position in that collection (int) and
     * a subtitle file path (String, may be absent).
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_COLLECTION = "mediaitems";
    public static final String EXTRA_POSITION = "position";

    /**
     * Where FullScreenAdActivity puts its banner: 1 in the toolbar holder, 2 in the root view,
     * anything else none.
     */
    public static final String EXTRA_BANNER_AD_POS = "INTENT_EXTRA_BANNER_AD_POS";

    public static final String EXTRA_IS_DISPLAY_BOOKMARK = "IS_DISPLAY_BOOKMARK";

    /**
     * Request code of the history and bookmark screens (WebBrowserActivity loads their "url").
     */
    public static final int REQUEST_CODE_WEB_HISTORY = 305;

    /**
     * The browser, opening the url when one is given; the help guide shows when the config asks
     * for it.
     */
    public static void startBrowserActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra(WebBrowserUtility.IS_SHOW_HELP, DownloaderConfigInfo.isShowHelp());
        activity.startActivity(intent);
    }

    public static void showHistoryActivity(Activity activity) {
        startWebHistoryActivity(activity, false);
    }

    public static void showBookmarkActivity(Activity activity) {
        startWebHistoryActivity(activity, true);
    }

    private static void startWebHistoryActivity(Activity activity, boolean bookmarks) {
        Intent intent = new Intent(activity, WebHistoryListActivity.class);
        intent.putExtra(EXTRA_IS_DISPLAY_BOOKMARK, bookmarks);
        activity.startActivityForResult(intent, REQUEST_CODE_WEB_HISTORY);
    }

    public static void showSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /**
     * The system picker for the result code: a folder (ACTION_OPEN_DOCUMENT_TREE, the result's
     * data is the tree uri) or, with pickFile, one file (ACTION_OPEN_DOCUMENT). A toast tells when
     * the device has no picker.
     */
    public static void handleFileChooser(Activity activity, int requestCode, boolean pickFile) {
        Intent intent;
        if (pickFile) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        } else {
            Toast.makeText(activity, R.string.no_file_chooser_found, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_file_chooser_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the screen listing a network video's links (VideoPlayerActivity, which hands every
     * extra on to the loading screen). The banner position goes to EXTRA_BANNER_AD_POS.
     */
    public static void launchPlayer(Activity activity, String url, String name, boolean isLiveVideo,
                                    int bannerPosition) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_BANNER_AD_POS, bannerPosition);
        activity.startActivity(intent);
    }

    /**
     * Plays a liked video.
     */
    public static void startPlayerActivity(Context context, FavouriteVideoData video) {
        if (video == null) {
            return;
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_URL, video.getUrl());
        intent.putExtra(EXTRA_NAME, video.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Plays a video file; with a collection, the player can move on through it from position.
     */
    public static void startPlayerActivity(Activity activity, PhoneVideoFileData video,
                                           int position, VideoCollectionData collection) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra(EXTRA_URL, video.getFilePath());
        intent.putExtra(EXTRA_NAME, video.getFileName());
        intent.putExtra(EXTRA_POSITION, position);
        if (collection != null) {
            intent.putExtra(EXTRA_COLLECTION, collection);
        }
        activity.startActivity(intent);
    }

    /**
     * A dialog with the video's name, path, size and date.
     */
    public static void launchVideoDetails(Activity activity, PhoneVideoFileData video) {
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(video.getDateAdded()));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.information)
                .setMessage(activity.getString(R.string.video_details, video.getFileName(),
                        video.getFilePath(), Utility.formatBytes(video.getFileSize()), date))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
