/*
 * Runs downloads as an Android service that keeps four in-memory lists of DownloadFileData: all,
 * unfinished, finished and waiting. On creation a background task reads stored entries from SQLite
 * and splits them into finished and unfinished. It hands them back on the main thread, where
 * unfinished ones get this service as their state listener and are resumed if auto resume is
 * enabled. New requests from startBGDownloadService are inserted at the front of the lists and
 * either start at once or are queued as WAITING when the simultaneous-download limit is reached.
 * Each finish, pause or deletion pulls one waiting item, and progress and finish callbacks update
 * notifications through runnables posted to the service's Handler.
 */
package com.belvitro.hdvideodownloader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.DownloadServiceBinder;
import com.belvitro.hdvideodownloader.downloader.entity.ArrangedDownloadsData;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.helper.DownloadNotificationHelper;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadServiceStartListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadStateChangeListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadsDataRefreshListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadsFromSqlliteListener;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadDataSqliteHelper;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadSQLiteUtility;

import java.util.ArrayList;

/**
 * The service is its own listener for the database load, for service start requests and for every
 * download's state changes, so all of them are routed back into the methods below.
 */
public class VideoDownloadService extends Service implements IDownloadServiceStartListener, IDownloadsFromSqlliteListener,
        IDownloadStateChangeListener {

    /**
     * Compared with the int extra under ACTION_NOTIFICATION_BTN in onStartCommand; any other
     * value, including the default 0, does nothing.
     */
    public static final int CANCEL_DOWNLOAD = 1112;
    public static final int MAX_ERROR_COUNT = 30;
    /**
     * Extra key for the item id, read as a long with -1 meaning no id.
     */
    public static final String DOWNLOAD_ITEM_ID = "download_item_id";
    /**
     * Boolean extra key; when true, onStartCommand resumes the unfinished list instead of looking
     * at the notification button.
     */
    public static final String NETWORK_AVAILABLE_RESUME_DOWNLOAD = "BGVideoDownloadService.NETWORK_AVAILABLE_RESUME_DOWNLOAD";
    public static final String ACTION_NOTIFICATION_BTN = "ACTION_NOTIFICATION_BTN";
    /**
     * Every known download; filled from the database and given new requests at index 0, so the
     * newest comes first.
     */
    private final ArrayList<DownloadFileData> mAllDownloadInfoList = new ArrayList<>();

    /**
     * Unfinished downloads, running or not; canDownloadNow counts against this list, and
     * onDownloadFinished moves items out of it.
     */
    private final ArrayList<DownloadFileData> mDownloadingInfoList = new ArrayList<>();

    private final ArrayList<DownloadFileData> mFinishedDownloadInfoList = new ArrayList<>();

    /**
     * Queue of items kept back by the limit. handleDownload adds at index 0 and
     * startAnyWaitingDownloads takes from the end, so the earliest queued is served first.
     * resumeAllDownload appends at the end, so restored items jump ahead.
     */
    private final ArrayList<DownloadFileData> mWaitingDownloadInfoList = new ArrayList<>();

    /**
     * Only one listener is held; a later setDataRefreshListner call replaces it. It is told after
     * the database load, after a new request is added and after a finish.
     */
    private IDownloadsDataRefreshListener mDataRefreshListner;

    /**
     * Fetched lazily inside the posted runnables and dropped in onDestroy, so a later use fetches
     * it again.
     */
    private NotificationManager mNotificationManager;

    /**
     * Created in onCreate, so posted runnables run on the thread that created the service rather
     * than on the caller's thread.
     */
    private Handler mServiceHandler;

    private DownloadServiceBinder mBinder;

    /**
     * Becomes true once onDBStoredDownloadInfo has run, even when the load returned null.
     */
    private boolean mIsFetchedFromDatabase;

    private NetChangeBroadCastReceiver mNetChangeReceiver;

    public VideoDownloadService() {
    }

    @Override
    public void onCreate() {

        // The binder and Handler must exist before the task below starts. Its result path reaches
        // startAnyWaitingDownloads, which posts to mServiceHandler.
        mBinder = new DownloadServiceBinder();
        mServiceHandler = new Handler();
        mBinder.setService(this);
        mIsFetchedFromDatabase = false;
        // Runs the SQLite read off the main thread; onDBStoredDownloadInfo receives the result
        // later on the main thread.
        new DownloadFilesTask(this).execute();
        super.onCreate();
        registerForNetworkBroadCast();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationChannel();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initNotificationChannel() {

        DownloadNotificationHelper.createNotificationChannel(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, which the system can pass on restart, counts as no request and falls
            // to the end without touching any list.
            boolean isNetworkAvailable = intent != null && intent.getBooleanExtra(NETWORK_AVAILABLE_RESUME_DOWNLOAD, false);
            if (isNetworkAvailable) {
                resumeAllDownload(mDownloadingInfoList);
            } else if (intent != null
                    && intent.getIntExtra(ACTION_NOTIFICATION_BTN, 0) == CANCEL_DOWNLOAD) {
                // With no id extra this is -1, which makes getSelectedDownloadItem return null and
                // skips the cancel below.
                long itemId = intent.getLongExtra(DOWNLOAD_ITEM_ID, -1);
                DownloadFileData receivedDownloadFileData = getSelectedDownloadItem(itemId);
                // Only unfinished items are searched. If the id is not there, only the
                // notification with that id is removed, so a notification left behind by a
                // finished or deleted item can still be dismissed.
                if (receivedDownloadFileData != null) {
                    receivedDownloadFileData.setPauseDownloadFromUI();
                } else if (itemId > -1) {
                    DownloadNotificationHelper.cancel((int) itemId);
                }
            }
        } catch (Exception ignored) {
        }
        // The system will not recreate the service on its own after killing it; restored downloads
        // come back only through the database load on the next onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unRegisterForBroadCast();
        super.onDestroy();
        mBinder.setService(null);
        mNotificationManager = null;
    }

    private void unRegisterForBroadCast() {
        try {
            // The catch also covers a receiver that was never registered, for which
            // unregisterReceiver throws.
            unregisterReceiver(mNetChangeReceiver);
        } catch (Exception | Error ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void resumeAllDownload(ArrayList<DownloadFileData> inDownloadingInfoList) {

        // Does nothing unless the user preference for auto resume is on.
        if (UserPreferedSettingsInfo.isAutoResumeDownload() && inDownloadingInfoList != null && !inDownloadingInfoList.isEmpty()) {
            int operationCount = 0;

            for (int i = 0; i < inDownloadingInfoList.size(); i++) {
                try {
                    DownloadFileData curDownloadFileData = inDownloadingInfoList.get(i);
                    // Items paused by force are left alone, and so are finished ones just below.
                    if (!curDownloadFileData.ismForcePaused()) {
                        if (curDownloadFileData.isIsFinished()) {
                            continue;
                        }
                        // WAITING items are not started here but moved to the waiting queue. A
                        // duplicate check compares location plus file name, ignoring case, so
                        // "/sdcard/Video/" + "a.mp4" matches "/SDCARD/video/A.MP4".
                        if (curDownloadFileData.getStrStatus() != null
                                && curDownloadFileData.getStrStatus().equalsIgnoreCase(DownloadFileData.WAITING)) {
                            if (!mWaitingDownloadInfoList.isEmpty()) {
                                boolean isFound = false;
                                for (DownloadFileData presentDownloadFileData : mWaitingDownloadInfoList) {
                                    if ((curDownloadFileData.getLocation() + curDownloadFileData.getFileName()).equalsIgnoreCase(presentDownloadFileData.getLocation()
                                            + presentDownloadFileData.getFileName())) {
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (!isFound) {
                                    mWaitingDownloadInfoList.add(curDownloadFileData);
                                }
                            } else {
                                mWaitingDownloadInfoList.add(curDownloadFileData);
                            }
                            continue;
                        }
                        // The state listener is attached when the download really started (loaded ones have it).
                        boolean isDownloadStarted = curDownloadFileData.startDownload();
                        if (isDownloadStarted) {
                            curDownloadFileData.setDownloadStateListner(this);
                            operationCount++;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // When nothing could be started, because all were waiting, paused, finished or failed,
            // one waiting download is tried instead.
            if (operationCount == 0) {
                startAnyWaitingDownloads();
            }
        }
    }

    /**
     * Linear search by id over the unfinished list only; a negative id or no match gives null.
     */
    private DownloadFileData getSelectedDownloadItem(long downloadItemId) {
        try {
            if (downloadItemId > -1) {
                for (int i = 0; i < mDownloadingInfoList.size(); i++) {
                    DownloadFileData curDownloadItem = mDownloadingInfoList.get(i);
                    if (curDownloadItem.getId() == downloadItemId) {
                        return curDownloadItem;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void startAnyWaitingDownloads() {
        try {
            // Passes true because the item to start is not yet counted as running.
            if (canDownloadNow(true)) {
                DownloadFileData presentDownloadFileData = null;
                synchronized (mWaitingDownloadInfoList) {
                    int position = mWaitingDownloadInfoList.size();
                    if (position > 0) {
                        // Takes items from the end; if none is waiting, the last one taken is kept
                        do {
                            if (mWaitingDownloadInfoList.isEmpty()) {
                                break;
                            }
                            --position;
                            presentDownloadFileData = mWaitingDownloadInfoList.get(position);
                            mWaitingDownloadInfoList.remove(position);
                        }
                        while (presentDownloadFileData.getStrStatus() == null ||
                                !presentDownloadFileData.getStrStatus().equalsIgnoreCase(DownloadFileData.WAITING));
                    }
                }
                if (presentDownloadFileData != null) {
                    DownloadFileData finalPresentDownloadFileData = presentDownloadFileData;
                    // Posted so that downloadFile runs on the Handler's thread after the current
                    // callback returns, not inside it.
                    mServiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile(finalPresentDownloadFileData);
                        }
                    });
                } else {
                    // If the queue was empty, the first WAITING item in the unfinished list is
                    // used instead; with new requests at index 0, that is the newest such item.
                    // Only one is started.
                    for (final DownloadFileData curDownload : mDownloadingInfoList) {
                        if (curDownload.getStrStatus() != null
                                && curDownload.getStrStatus().equalsIgnoreCase(DownloadFileData.WAITING)) {
                            mServiceHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadFile(curDownload);
                                }
                            });
                            break;
                        }
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A new download is in the list and counts itself; a waiting one does not, so it brings its
     * own slot through inIsWaitingItem.
     */
    private boolean canDownloadNow(boolean inIsWaitingItem) {
        try {
            // While the list holds no more items than the limit, the method returns true without
            // counting.
            if (mDownloadingInfoList.size() > UserPreferedSettingsInfo.getMaxSimultaneousDownloads()) {
                int runnerDownLoaderCount = inIsWaitingItem ? 1 : 0;
                for (int i = 0; i < mDownloadingInfoList.size(); i++) {
                    DownloadFileData curDownloadFileData = mDownloadingInfoList.get(i);
                    // Example with a limit of 2: a new item plus two running ones counts 1, 2, 3,
                    // and 3 > 2 gives false. A waiting item with two running ones starts at 1 and
                    // also reaches 3.
                    if (DownloadFileData.WAITING.equalsIgnoreCase(curDownloadFileData.getStrStatus()) ||
                            curDownloadFileData.ismIsStopped() || curDownloadFileData.isIsFinished())
                        continue;
                    runnerDownLoaderCount++;
                    if (runnerDownLoaderCount > UserPreferedSettingsInfo.getMaxSimultaneousDownloads()) {
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    private void downloadFile(final DownloadFileData presentDownloadFileData) {
        // The listener is set before starting so that callbacks fired during the start reach this
        // service; the return value of startDownload is not used here.
        presentDownloadFileData.setDownloadStateListner(this);
        presentDownloadFileData.startDownload();
    }

    private void registerForNetworkBroadCast() {
        try {
            mNetChangeReceiver = new NetChangeBroadCastReceiver();
            // Listens for the connectivity-change broadcast action; a failure to register is
            // swallowed and leaves no receiver active.
            registerReceiver(mNetChangeReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * The three getters return the service's own lists, so callers see later changes and their
     * changes reach the service.
     */
    public ArrayList<DownloadFileData> getmAllDownloadInfoList() {
        return mAllDownloadInfoList;
    }

    public ArrayList<DownloadFileData> getmDownloadingInfoList() {
        return mDownloadingInfoList;
    }

    public ArrayList<DownloadFileData> getmFinishedDownloadInfoList() {
        return mFinishedDownloadInfoList;
    }

    @Override
    public void onDownloadProgressChanged(final DownloadFileData downloadFileData) {
        // With notifications turned off in preferences, progress is not shown at all.
        if (UserPreferedSettingsInfo.isNotificationEnabled()) {
            try {
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NotificationCompat.Builder builder = downloadFileData.getNotificationBuilder();
                            String contentText = "Calculating Size";
                            String tickerText = "Download starts soon..";

                            // The placeholder text stays until both time left and progress are
                            // known. For example, "2 min" and "5 MB" give contentText "2 min.
                            // Downloaded - 5 MB".
                            if (downloadFileData.getStrTimeLeft() != null
                                    && downloadFileData.getUIProgressStr() != null) {

                                contentText = downloadFileData.getStrTimeLeft() + ".    Downloaded - " + downloadFileData.getUIProgressStr();
                                // With the same example values the ticker reads "2 min 5 MB".
                                tickerText = downloadFileData.getStrTimeLeft() + " "
                                        + downloadFileData.getUIProgressStr();
                            }

                            int progress = downloadFileData.getMiProgress();
                            // The long id is narrowed to int, as it is when notifications are
                            // cancelled, and negative results skip the update.
                            int download_id = (int) downloadFileData.getId();
                            if (download_id > -1) {
                                if (mNotificationManager == null)
                                    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                DownloadNotificationHelper.notify(
                                        mNotificationManager, downloadFileData.getFileName(),
                                        contentText, tickerText, progress, download_id, builder);

                            }

                        } catch (Exception | Error ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDownloadFinished(DownloadFileData inDownLoadFileData) {
        // Deleted items are ignored here, so no list, notification or queue is touched for them.
        if (inDownLoadFileData.isDeleted()) {
            return;
        }
        synchronized (mDownloadingInfoList) {
            mDownloadingInfoList.remove(inDownLoadFileData);
        }
        // The check keeps a second finish callback for the same item from adding it twice.
        if (!mFinishedDownloadInfoList.contains(inDownLoadFileData)) {
            synchronized (mFinishedDownloadInfoList) {
                mFinishedDownloadInfoList.add(inDownLoadFileData);
            }
        }
        notifyDownloadFinished(inDownLoadFileData);
        // The item is already out of the unfinished list, so canDownloadNow no longer counts it
        // and its slot is free for a waiting item.
        startAnyWaitingDownloads();
        notifyUIDataChanged();
    }


    private void notifyDownloadFinished(final DownloadFileData downloadFileData) {
        if (downloadFileData != null && UserPreferedSettingsInfo.isNotificationEnabled()) {
            try {
                // The item's own notification state is cleared before the finished notice is
                // posted.
                downloadFileData.clearNotification();
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mNotificationManager == null)
                                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            DownloadNotificationHelper.notifyFinished(downloadFileData, mNotificationManager);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void notifyUIDataChanged() {
        try {
            if (mDataRefreshListner != null) {
                // The same callback as after a database load doubles as a general signal that the
                // lists changed.
                mDataRefreshListner.onDBDataRefreshComplete();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDownloadPaused(DownloadFileData downloadFileData) {
        // A pause frees a slot, so one waiting download is started before this item's notification
        // is removed.
        startAnyWaitingDownloads();
        cancelNotification(downloadFileData);
    }

    private void cancelNotification(final DownloadFileData downloadFileData) {
        if (downloadFileData != null && UserPreferedSettingsInfo.isNotificationEnabled()) {
            try {
                downloadFileData.clearNotification();
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadNotificationHelper.cancel((int) downloadFileData.getId());
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onDBStoredDownloadInfo(ArrangedDownloadsData inArrangedDownloadData) {
        // A null result, from a failed read or no entries, leaves the lists empty but still marks
        // the load as done below.
        if (inArrangedDownloadData != null) {
            if (inArrangedDownloadData.mAllDownloadFileData != null) {
                mAllDownloadInfoList.addAll(inArrangedDownloadData.mAllDownloadFileData);
            }
            if (inArrangedDownloadData.mDownloadingInfos != null) {
                mDownloadingInfoList.addAll(inArrangedDownloadData.mDownloadingInfos);
                // The service reports for every download it takes over, also one a row resumes.
                for (DownloadFileData loaded : inArrangedDownloadData.mDownloadingInfos) {
                    loaded.setDownloadStateListner(this);
                }
                // Only the loaded items are resumed, not requests added to the unfinished list
                // before the load finished.
                resumeAllDownload(inArrangedDownloadData.mDownloadingInfos);
            }
            if (inArrangedDownloadData.mFinishedDownloadingInfos != null) {
                mFinishedDownloadInfoList.addAll(inArrangedDownloadData.mFinishedDownloadingInfos);
            }
        }
        // Set after the lists are filled, so a true value from isFetchedFromDB means the stored
        // downloads are present.
        mIsFetchedFromDatabase = true;
        if (mDataRefreshListner != null) {
            mDataRefreshListner.onDBDataRefreshComplete();
        }
    }

    @Override
    public void startBGDownloadService(final DownloadFileData inDownloadFileData) {
        // Before onCreate the Handler is null and the request is dropped without notice.
        if (mServiceHandler != null) {
            mServiceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the list changes in startDownload happen on the Handler's thread.
                    startDownload(inDownloadFileData);
                }
            });
        }
    }

    private void startDownload(DownloadFileData inDownloadFileData) {
        synchronized (mDownloadingInfoList) {
            // The item joins the unfinished list before handleDownload runs, so
            // canDownloadNow(false) counts it as one of the runners.
            mDownloadingInfoList.add(0, inDownloadFileData);
        }
        synchronized (mAllDownloadInfoList) {
            mAllDownloadInfoList.add(0, inDownloadFileData);
        }
        try {
            if (mDataRefreshListner != null) {
                mDataRefreshListner.onDBDataRefreshComplete();
            }
        } catch (Exception ignored) {
        }
        // The UI is refreshed before the decision to start or queue, so the item may first appear
        // without WAITING status.
        handleDownload(inDownloadFileData);
    }

    private void handleDownload(DownloadFileData inDownloadFileData) {

        if (canDownloadNow(false)) {
            downloadFile(inDownloadFileData);
        } else {
            // A queued item gets WAITING status and this listener now, so that it is reported like
            // any other once it is started.
            inDownloadFileData.setStrStatus(DownloadFileData.WAITING);
            inDownloadFileData.setDownloadStateListner(this);
            mWaitingDownloadInfoList.add(0, inDownloadFileData);
        }

    }

    public void setDataRefreshListner(IDownloadsDataRefreshListener inDataRefreshListner) {
        this.mDataRefreshListner = inDataRefreshListner;
    }

    public void onItemDeleted(DownloadFileData inDownloadedFileData) {
        mAllDownloadInfoList.remove(inDownloadedFileData);
        // Unfinished items are taken out of the unfinished and waiting lists and finished ones out
        // of the finished list; removal matches by equals.
        if (!inDownloadedFileData.isIsFinished()) {
            mDownloadingInfoList.remove(inDownloadedFileData);
        }
        if (inDownloadedFileData.isIsFinished()) {
            mFinishedDownloadInfoList.remove(inDownloadedFileData);
        }
        if (!inDownloadedFileData.isIsFinished()) {
            mWaitingDownloadInfoList.remove(inDownloadedFileData);
        }
        // A deletion may free a slot, so one waiting download is tried.
        startAnyWaitingDownloads();
    }

    public boolean isFetchedFromDB() {
        return mIsFetchedFromDatabase;
    }


    /**
     * Static, so it holds no implicit service reference; the service comes in only as the
     * listener.
     */
    private static class DownloadFilesTask extends AsyncTask<Void, Void, ArrangedDownloadsData> {

        private IDownloadsFromSqlliteListener mDatabaseListner;

        private DownloadFilesTask(IDownloadsFromSqlliteListener inDatabaseListner) {
            this.mDatabaseListner = inDatabaseListner;
        }


        @Override
        protected ArrangedDownloadsData doInBackground(Void... arg0) {
            ArrayList<DownloadFileData> tempDownloadInfoList;
            ArrayList<DownloadFileData> tempFinishedDownloadInfoList = new ArrayList<>();
            ArrayList<DownloadFileData> tempDownloadingInfoList = new ArrayList<>();
            try {
                // The read runs in doInBackground, off the main thread.
                SQLiteDatabase db = DownloadDataSqliteHelper.getInstance().getReadableDatabase();

                tempDownloadInfoList = DownloadSQLiteUtility.getAllEntries(db);
                if (tempDownloadInfoList != null) {
                    for (int i = 0; i < tempDownloadInfoList.size(); i++) {
                        DownloadFileData curDownloadFileData = tempDownloadInfoList.get(i);
                        if (curDownloadFileData.isIsFinished()) {
                            // Finished entries whose file no longer exists are deleted from the
                            // database and left out of every list.
                            if (DownloadSQLiteUtility.isFileExists(curDownloadFileData)) {
                                tempFinishedDownloadInfoList.add(curDownloadFileData);
                            } else {
                                DownloadSQLiteUtility.deleteDataFromDB(curDownloadFileData.getId(), db);
                            }
                        } else {
                            // Every entry not marked finished, whatever its status, goes to the
                            // unfinished list for resuming.
                            tempDownloadingInfoList.add(curDownloadFileData);
                        }
                    }
                } else {
                    // A null entry list gives a null result, as does any exception below.
                    return null;
                }

                return new ArrangedDownloadsData(tempDownloadInfoList, tempDownloadingInfoList,
                        tempFinishedDownloadInfoList);

            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrangedDownloadsData result) {
            // Runs on the main thread and passes the result, possibly null, to
            // onDBStoredDownloadInfo.
            mDatabaseListner.onDBStoredDownloadInfo(result);
        }

    }
}
