/*
 * Binds the download service to the activity that hosts the download list, and carries the
 * service's data and progress into the UI. On binding, it takes the service from the binder, gives
 * it to any waiting init thread as that thread's download listener, pushes the service's list into
 * the list fragment and registers itself for refresh callbacks. Starting a download shows a wait
 * dialog and runs an InitDownloadThread, and the start, error and HTML-link callbacks close that
 * dialog on the UI thread. All UI work reads the shared activity field, so nothing visible happens
 * until setFragmentActivity is called, and nothing happens after clearObjects.
 */
package com.belvitro.hdvideodownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.downloader.DownloadServiceBinder;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadStartListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadsDataRefreshListener;
import com.belvitro.hdvideodownloader.fragment.VideoDownloadListFragment;
import com.belvitro.hdvideodownloader.threads.InitDownloadThread;
import com.belvitro.hdvideodownloader.utils.Constants;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoDownloadServiceConnection implements ServiceConnection, IDownloadsDataRefreshListener,
        IDownloadDialogEventListener, IDownloadStartListener {
    /**
     * Used for dialogs, for posting to the UI thread and for finding fragments; while it is null,
     * each UI step is skipped.
     */
    private FragmentActivity mFragmentActivity;

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        mFragmentActivity = fragmentActivity;
    }

    private ProgressDialog mProgressDialog;
    private InitDownloadThread mInitDownloadThread;
    /**
     * Set only in onServiceConnected and cleared in clearObjects, so it is null before binding
     * completes.
     */
    private VideoDownloadService mBGVideoDownloadService;

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast expects a DownloadServiceBinder, and any other binder type throws
        // ClassCastException here.
        mBGVideoDownloadService = ((DownloadServiceBinder) iBinder).getService();

        // A download may have been started before binding, and its thread then got a null listener
        // in onDownloadInitialized; the real service is handed over now.
        if (mInitDownloadThread != null) {
            mInitDownloadThread.setDownloadListener(mBGVideoDownloadService);
        }

        // The current list is pushed first, then the listener is registered, so later refreshes
        // only repeat the same update.
        updateFragmentsDataFromService(mBGVideoDownloadService);
        mBGVideoDownloadService.setDataRefreshListner(VideoDownloadServiceConnection.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onDBDataRefreshComplete() {
        // The update is posted to the UI thread because it touches fragments; the service field is
        // read when the runnable runs, not when it is posted.
        if (mFragmentActivity != null) {
            mFragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFragmentsDataFromService(mBGVideoDownloadService);
                }
            });

        }
    }

    private void updateFragmentsDataFromService(VideoDownloadService downloaderService) {
        if (downloaderService != null) {
            ArrayList<DownloadFileData> allDownloadedList = downloaderService.getmAllDownloadInfoList();
            if (mFragmentActivity != null) {
                // Only a VideoDownloadListFragment in the housing frame is updated; if another
                // fragment is shown, the data is dropped.
                Fragment currentFragment = mFragmentActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_housing_frame_layout);
                if (currentFragment != null && currentFragment instanceof VideoDownloadListFragment) {
                    ((VideoDownloadListFragment) currentFragment).onDownloadData(allDownloadedList);
                    // Progress is handed over only once the service reports that its list came
                    // from the database.
                    if(downloaderService.isFetchedFromDB())
                        ((VideoDownloadListFragment) currentFragment).handleProgress(allDownloadedList);
                }
            }
        }
    }

    /**
     * Detaches this object from both the service and the init thread, closes the initializing
     * dialog, then drops the activity. After this, every callback here does nothing.
     */
    public void clearObjects() {
        closeProgressDialog();
        if (mBGVideoDownloadService != null)
            mBGVideoDownloadService.setDataRefreshListner(null);
        mBGVideoDownloadService = null;

        if (mInitDownloadThread != null)
            mInitDownloadThread.setDownloadListener(null);
        mInitDownloadThread = null;

        mFragmentActivity = null;
    }

    public void onDownloadDeleted(DownloadFileData downloadFileData) {
        // The deletion is forwarded only while bound; otherwise it is ignored.
        if (mBGVideoDownloadService != null)
            mBGVideoDownloadService.onItemDeleted(downloadFileData);
    }

    @Override
    public void onDownloadInitialized(String downloadLocation, String fileName, String url, String webPageUrl, int threadCount, boolean isHideFile) {
        // The dialog is shown before the thread starts, so it is visible for the whole
        // initialization.
        startPleaseWaitInitializingDialog();

        mInitDownloadThread = new InitDownloadThread(url, fileName, downloadLocation, webPageUrl,
                this, threadCount, isHideFile);
        // The listener is null if the service is not bound yet; onServiceConnected sets it later.
        mInitDownloadThread.setDownloadListener(mBGVideoDownloadService);
        mInitDownloadThread.start();

    }

    private void startPleaseWaitInitializingDialog() {
        // An existing dialog is reused; a new one is indeterminate and can be cancelled by the
        // user.
        if (mProgressDialog == null && mFragmentActivity != null) {
            mProgressDialog = ProgressDialog.show(mFragmentActivity, mFragmentActivity.getString(R.string.loading),
                    mFragmentActivity.getString(R.string.please_wait_initilising_downloader), true,
                    true);
        }

        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onHtmlLink(final String inUrl) {
        if (mFragmentActivity != null) {
            mFragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startBrowserActivity(inUrl);
                    // The browser is opened first and the dialog is closed afterwards, both on the
                    // UI thread.
                    closeProgressDialog();
                }
            });
        }
    }

    private void startBrowserActivity(String inUrl) {
        if (mFragmentActivity != null)
            StartActivityUtility.startBrowserActivity(mFragmentActivity, inUrl);
    }

    @Override
    public void onBgDownloadStarted(String message) {
        stopPleaseWaitProgress(true, null);
    }

    @Override
    public void onDownloadError(final String inUrl, String message) {
        stopPleaseWaitProgress(false, inUrl);
    }

    /**
     * With inIsNoError true, it only closes the dialog. With false and a connection, an error for
     * "abc" becomes a web search; offline, or with a null URL, a network error is shown.
     */
    private void stopPleaseWaitProgress(final boolean inIsNoError, final String inUrl) {
        if (mFragmentActivity != null) {
            mFragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();

                    if (inIsNoError) return;
                    if (Utility.isOnline() && inUrl != null) {
                        searchInWeb(inUrl);
                    } else {
                        Utility.showNetworkError();
                    }
                }
            });
        }
    }

    private void searchInWeb(final String inUrl) {
        // Anything starting with "http", which includes "https", is opened directly; any other
        // text becomes a search.
        if (inUrl.startsWith("http")) {
            startBrowserActivity(inUrl);
        } else {
            String query = DownloaderConfigInfo.getAttachedUrl(inUrl);
            try {
                // If encoding throws, the unencoded query is kept and still used in the search
                // URL.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (Exception e) {
            }
            startBrowserActivity(Constants.getDefaultSearchEngine(query));
        }
    }

    public void updateFragmentsDataFromService() {
        updateFragmentsDataFromService(mBGVideoDownloadService);

    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next startPleaseWaitInitializingDialog build a fresh
            // dialog.
            mProgressDialog = null;
        }
    }

    public VideoDownloadService getDownloadService() {
        return mBGVideoDownloadService;
    }

    public void updateOnDatabaseListener() {
        try {
            // Registers this object again as the service's refresh listener; any exception is
            // swallowed.
            if (mBGVideoDownloadService != null)
                mBGVideoDownloadService.setDataRefreshListner(VideoDownloadServiceConnection.this);
        } catch (Exception e) {
        }
    }

    @Override
    public void playVideo(Activity inActivity, String videoPath) {

    }
}
