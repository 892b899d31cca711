/*
 * Moves the user between the app's sections. Selecting a bottom navigation item builds a fresh
 * fragment for that section and puts it in the single frame, except the browser item, which only
 * launches another activity. The activity owns one VideoDownloadServiceConnection for its whole
 * life: the connection is given the activity before binding, is passed to the download dialog and
 * item deletions, and is cleared and unbound in onDestroy. The tab comes from INT_EXTRA_CUR_TAB on
 * first creation and on each new intent.
 */
package com.belvitro.hdvideodownloader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.config.entity.AppConfig;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.helper.DownloadDialogUtility;
import com.belvitro.hdvideodownloader.fragment.LikedVideoListFragment;
import com.belvitro.hdvideodownloader.fragment.PhoneVideoListFragment;
import com.belvitro.hdvideodownloader.fragment.VideoDownloadListFragment;
import com.belvitro.hdvideodownloader.fragment.VideoFolderListFragment;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.utils.PermissionUtility;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.io.File;

/**
 * The launcher: a bottom navigation over the app's sections, the downloads tab first. It starts
 * and binds VideoDownloadService, whose list the downloads tab shows, and asks for the remote
 * config and the storage permission (once granted, the tab on screen loads again).
 */
public class NavigationMainActivity extends BaseActivity implements
        VideoDownloadListFragment.OnListFragmentInteractionListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra holding the menu item id of the tab to open; when it is absent, the downloads
     * tab is chosen.
     */
    public static final String INT_EXTRA_CUR_TAB = "INT_EXTRA_CUR_TAB";

    /**
     * Final and created with the activity, so the same object is bound in onCreate, unbound in
     * onDestroy and handed out through getServiceConnection.
     */
    private final VideoDownloadServiceConnection mServiceConnection = new VideoDownloadServiceConnection();
    private BottomNavigationView mNavigationView;
    /**
     * Visible only while the downloads tab is selected; a tap opens the download dialog with no
     * url.
     */
    private View mAddDownloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAddDownloadButton = findViewById(R.id.fab_add_new_download);
        mAddDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog(null);
            }
        });

        // Set before bindService, so the activity is already in place when the asynchronous
        // connection callback can arrive.
        mServiceConnection.setFragmentActivity(this);
        Intent serviceIntent = new Intent(this, VideoDownloadService.class);
        // Started as well as bound, so the service is not tied only to this binding and can go on
        // running after unbindService in onDestroy.
        startService(serviceIntent);
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);

        mNavigationView = findViewById(R.id.bottom_navigation);
        mNavigationView.setOnNavigationItemSelectedListener(this);
        // Only on a fresh start: after recreation the navigation view and fragment manager restore
        // their own state, and selecting again would replace the restored fragment with a new one.
        if (savedInstanceState == null) {
            selectTab(getIntent());
        }
        // Requested on every creation, whatever the permission state.
        AppConfig.downloadPlayerConfig(null);
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request counts, and only its first result is checked. Reselecting the
        // current item runs onNavigationItemSelected again, which builds a new fragment, so the
        // visible tab reloads now that storage can be read.
        if (requestCode == PermissionUtility.REQUEST_CODE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mNavigationView.setSelectedItemId(mNavigationView.getSelectedItemId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see the newest extras instead of the launch intent.
        setIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        // Example: an intent carrying INT_EXTRA_CUR_TAB = R.id.nav_liked selects the liked tab.
        // setSelectedItemId invokes onNavigationItemSelected, which swaps the fragment.
        mNavigationView.setSelectedItemId(intent.getIntExtra(INT_EXTRA_CUR_TAB, R.id.nav_video_download));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_browser) {
            StartActivityUtility.startBrowserActivity(this, null);
            // Returning false leaves the previous item highlighted and the frame unchanged,
            // because the browser opens as a separate activity.
            return false;
        }
        // Any id not matched here, nav_video_download included, falls through to the downloads
        // list.
        Fragment fragment = itemId == R.id.nav_videos ? new PhoneVideoListFragment()
                : itemId == R.id.nav_folders ? new VideoFolderListFragment()
                : itemId == R.id.nav_liked ? new LikedVideoListFragment() : new VideoDownloadListFragment();
        mAddDownloadButton.setVisibility(itemId == R.id.nav_video_download ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_housing_frame_layout, fragment).commit();
        setTitle(item.getTitle());
        return true;
    }

    @Override
    protected void onDestroy() {
        // The connection's objects are cleared before unbinding. unbindService is guarded because
        // it throws IllegalArgumentException when the connection is not registered.
        mServiceConnection.clearObjects();
        try {
            unbindService(mServiceConnection);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    public VideoDownloadServiceConnection getServiceConnection() {
        return mServiceConnection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on unfiltered, with its request and result codes.
        DownloadDialogUtility.onFolderChosen(requestCode, resultCode, data);
    }

    public void showDownloadDialog(String url) {
        DownloadDialogUtility.showDownloadDialog(this, mServiceConnection, url, null, null, false);
    }

    /**
     * A row tap plays a finished download, in an external player of the config when one takes it;
     * the information menu entry (rowTap false) shows the download's details.
     */
    @Override
    public void onListFragmentInteraction(DownloadFileData item, boolean rowTap) {
        // Full path of the download: its location folder plus its file name.
        File file = new File(item.getLocation(), item.getFileName());
        if (!rowTap) {
            // Details dialog; the size is mFileSize formatted by Utility.formatBytes.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.information)
                    .setMessage(getString(R.string.download_information, item.getFileName(),
                            item.getLocation(), item.getUrl(), Utility.formatBytes(item.mFileSize),
                            item.getStrStatus()))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (item.isIsFinished() && file.exists()
                && !DownloaderConfigInfo.playURI(this, file.getAbsolutePath(), item.getContentType())) {
            // Reached only for a finished download whose file still exists and that playURI did
            // not take. The app's player gets a PhoneVideoFileData built from the file's path,
            // name, length and modified time.
            StartActivityUtility.startPlayerActivity(this, new PhoneVideoFileData(file.getAbsolutePath(),
                    file.getName(), file.length(), file.lastModified()), 0, null);
        }
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // runOnUiThread runs the runnable at once when called on the main thread and otherwise
        // posts it to the main thread.
        runOnUiThread(runnable);
    }

    @Override
    public void onItemDeleted(DownloadFileData item) {
        // Deletion from a fragment is passed on to the bound service through the connection.
        mServiceConnection.onDownloadDeleted(item);
    }
}
