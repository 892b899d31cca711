/*
 * Holds the state of one download: its queue of pending blocks, bytes done, status text, the
 * display strings, and its worker threads. startDownload picks a path. A server without range
 * support gets one SingleThreadSerialDownloadThread; otherwise BlockDownloadThread workers are
 * started up to mNoOfThreads. Progress arrives through notifyProgress (known size) or
 * notifyUnKnowProgress (estimated). These recompute the percentage, speed and time left in windows
 * of just over a second, pass them to the progress listener, and every few refreshes to the state
 * listener for the status bar. Pause, error and delete calls set mIsStopped and status text and
 * stop threads. handleHalfDownloaded puts in-flight blocks back in the queue.
 */
package com.belvitro.hdvideodownloader.downloader.entity;

import android.annotation.SuppressLint;
import android.support.v4.app.NotificationCompat;

import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.helper.DownloadNotificationHelper;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadProgressListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadStateChangeListener;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadDataSqliteHelper;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadSQLiteUtility;
import com.belvitro.hdvideodownloader.downloader.thread.BlockDownloadThread;
import com.belvitro.hdvideodownloader.downloader.thread.SingleThreadSerialDownloadThread;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedList;

public class DownloadFileData {
    private static final String AUTO_PAUSE = "Auto Pause";

    /**
     * Status set by setNetworkError; it starts with the AUTO_PAUSE text.
     */
    private static final String DOWNLOAD_ERROR_NO_NETWORK =
            AUTO_PAUSE + " - NO NETWORK";

    private static final String DOWNLOAD_ERROR_SERVER_DOWN = "Download Error - Server Down";

    private static final String DOWNLOADING = "Downloading";

    private static final String PAUSED = "Paused";

    private static final String FINISHED = "Complete";

    private static final String PLEASE_WAIT = "Please Wait...";

    // number of UI refreshes between status bar notification updates
    private static final int THRESHOLD_COUNT_FOR_NOTIFICATION_REFRESH = 3;

    // minimum milliseconds between UI refreshes
    private static final int THRESHOLD_TIME_FOR_UI_REFRESH = 1000;

    public static final String WAITING = "Waiting...";

    /**
     * A value of -1 means no sample yet: the next progress call takes the current time and byte
     * count as the start of a new speed window.
     */
    private long lastTimeStamp = -1, lastDone = -1;

    // every transfer rate we display to user averagely we store
    private int mTimeLeftToDownload = -1;

    /**
     * Stays -1 until setId. setDeleted uses it as the database row key, and setPauseDownloadFromUI
     * uses it, cast to int, as the notification id.
     */
    private long mId = -1;

    /**
     * Queue containing the pending Download Data (Data Blocks)
     */
    private LinkedList<DownloadFileBlock> mDownloadQueue;

    private String mFileName;

    private String mLocation;

    /**
     * Target number of live BlockDownloadThread workers that startDownload tops up to.
     */
    private int mNoOfThreads;

    /**
     * Public and mutable: notifyDownloadFinished overwrites it with mDone. notifyProgress treats
     * reaching it as completion.
     */
    public long mFileSize;

    /**
     * Whole percent from 0 to 100, truncated, not rounded.
     */
    private int miProgress;

    private String mUIProgressStr;

    private String mUISpeedStr;

    private String mUISizeStr;

    private String mUIDoneSizeStr;

    /**
     * Either "done/total (speed)" while running or only the total once finished.
     */
    private String mSizeInfoDisplay;

    private String mStrStatus;

    private String mStrTimeLeft;

    /**
     * While true, updateUI skips the progress listener; forceUIUpdate does not check it.
     */
    private boolean mIsStopped;

    private String mUrl;

    private boolean mDeleted;

    /**
     * While set, notifyProgress does not recompute the percentage. startDownload clears it on the
     * block and serial paths.
     */
    private boolean mError;

    /**
     * Set only by a user pause. It blocks status bar updates and keeps notifyDownloadPaused from
     * replacing the status with AUTO_PAUSE.
     */
    private boolean mForcePaused;

    private transient IDownloadStateChangeListener mDownloadStateListener;

    private transient IDownloadProgressListener mProgressListener;

    private int mErrorCount;

    /**
     * Running byte total: notifyProgress and notifyUnKnowProgress add to it, subtractProgess and
     * resetDownloads lower it.
     */
    private long mDone;

    /**
     * Block workers started by startDownload; the add in startDownload and removeThread lock on
     * this list itself.
     */
    private transient ArrayList<Thread> mDownloadThreadList;

    private boolean mIsFinished;

    /**
     * Percentage before the last recompute in notifyProgress. A status bar update is sent only
     * when the percentage differs from it, or at 0%.
     */
    private int mPrevProgress;

    private transient NotificationCompat.Builder mNotificationBuilder;

    private final int mLogoFileResId;

    /**
     * Chooses the single serial thread path in startDownload and setPauseDownloadFromUI.
     */
    private final boolean mIsRangeUnsupported;

    private final String mContentType;

    private transient SingleThreadSerialDownloadThread mRangeNotSupportedDownloader;

    private final String mWebPageUrl;

    /**
     * Counts UI refreshes since the last status bar update. It is -1 after a start, so the first
     * refresh always qualifies.
     */
    private int mNotificationRefreshCount;

    /**
     * Blocks currently being fetched. Threads add and remove them through setDownloading and
     * removeDownloading, and handleHalfDownloaded moves them back into the queue.
     */
    private ArrayList<DownloadFileBlock> mCurDownloadingList;

    /**
     * Set by startDownload and consumed by setId. It is cleared as well whenever a status bar
     * update is sent.
     */
    private boolean mShouldNotificationStart;

    /**
     * The block queue is kept as the caller's own list, so the threads draw from the blocks the
     * caller put in it. The status starts as PLEASE_WAIT, and the icon is resolved once from the
     * file name's type.
     */
    public DownloadFileData(LinkedList<DownloadFileBlock> aDQueue,
                            String aUrl,
                            String aLocation,
                            String aFileName,
                            String contentType,
                            String webPageUrl,
                            int aNoOfThreads,
                            long aFileSize,
                            boolean isRangeNotSupported) {
        mDownloadQueue = aDQueue;
        mUrl = aUrl;
        mLocation = aLocation;
        mFileName = aFileName;
        mNoOfThreads = aNoOfThreads;
        mFileSize = aFileSize;

        mDownloadThreadList = new ArrayList<>();
        mCurDownloadingList = new ArrayList<>();

        mId = -1;

        mLogoFileResId = Utility.getIconForFileType(Utility.getFileType(aFileName));

        mStrStatus = PLEASE_WAIT;

        mIsRangeUnsupported = isRangeNotSupported;
        mContentType = contentType;
        // -1 so that the first refresh after construction sends a status bar update.
        mNotificationRefreshCount = -1;
        mWebPageUrl = webPageUrl;
    }

    public String getWebPageUrl() {
        return mWebPageUrl;
    }

    public String getStrTimeLeft() {
        return mStrTimeLeft;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getStrStatus() {
        return mStrStatus;
    }

    public void setStrStatus(String status) {
        mStrStatus = status;
    }

    public String getSizeInfoDisplay() {
        return mSizeInfoDisplay;
    }

    public int getMiProgress() {
        return miProgress;
    }

    public long getId() {
        return mId;
    }

    /**
     * If startDownload ran before an id was known, the deferred first status bar update is sent
     * here, once mId holds the new value.
     */
    public void setId(long aId) {
        mId = aId;
        if(mShouldNotificationStart) {
            mShouldNotificationStart = false;
            notifyUserInStatusbar();
        }
    }

    /**
     * Every exception is swallowed, including the one raised when no state listener is set.
     */
    private void notifyUserInStatusbar() {
        try {
            mShouldNotificationStart = false;
            mDownloadStateListener.onDownloadProgressChanged(DownloadFileData.this);
        } catch (Exception e) {}
    }

    public boolean ismIsStopped() {
        return mIsStopped;
    }

    private void setmIsStopped(boolean mIsStopped) {
        this.mIsStopped = mIsStopped;
    }

    public boolean ismError() {
        return mError;
    }

    public String getUIProgressStr() {
        return mUIProgressStr;
    }

    public int getLogoFileResId() {
        return mLogoFileResId;
    }

    public LinkedList<DownloadFileBlock> getDownloadQueue() {
        return mDownloadQueue;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns false only for a finished download, or one without range support, whose queue is
     * empty or that is offline. Online, one without range support starts a new serial thread on
     * each call. Otherwise block threads are added until mNoOfThreads are alive.
     */
    public boolean startDownload() {
        // Resetting the timing makes the first progress report after a resume start a fresh speed
        // window and qualify for an immediate status bar update.
        mForcePaused = false;
        lastTimeStamp = -1;
        mNotificationRefreshCount = -1;

        if(mIsRangeUnsupported && !mIsFinished && Utility.isOnline()) {
            mIsStopped = false;
            mErrorCount = 0;
            mError = false;
            mStrStatus = DOWNLOADING;

            mRangeNotSupportedDownloader = new SingleThreadSerialDownloadThread(this);

            mRangeNotSupportedDownloader.start();

            forceUIUpdate();
            mShouldNotificationStart = true;

            return true;
        }
        else if((mIsFinished || mIsRangeUnsupported) && (mDownloadQueue.size() <= 0 || !Utility.isOnline())) {
            // Only being offline records a network error; an empty queue just returns false with
            // the status unchanged.
            if(!Utility.isOnline()) {
                setNetworkError();
            }

            return false;
        }

        mIsStopped = false;
        mErrorCount = 0;
        mError = false;
        mStrStatus = DOWNLOADING;

        // countRunningThreads also drops dead threads from the list, so the loop only adds the
        // shortfall. With 3 configured and 1 alive, 2 new threads start.
        int activeThreads = countRunningThreads();

        // start threads until the configured thread count is reached
        for(int i = activeThreads; i < getNoOfThreads(); i++) {
            Thread newThread = new BlockDownloadThread(this);

            newThread.start();

            try {
                if(mDownloadThreadList == null) {
                    mDownloadThreadList = new ArrayList<Thread>();
                }

                if(mDownloadThreadList != null) {
                    synchronized (mDownloadThreadList) {
                        mDownloadThreadList.add(newThread);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The UI is refreshed now; the status bar update waits for setId or the next qualifying
        // progress refresh.
        forceUIUpdate();
        mShouldNotificationStart = true;

        return true;
    }

    private void forceUIUpdate() {
        try {
            if(mProgressListener != null) {
                mProgressListener.onDownloadProgress();
            }
        } catch (Exception e) {}
    }

    // counts the live download threads and drops the finished ones
    public int countRunningThreads() {
        int aliveCount = 0;
        BlockDownloadThread thread;

        try {
            if(mDownloadThreadList != null && !mDownloadThreadList.isEmpty()) {
                for(int i = 0; i < mDownloadThreadList.size(); i++) {
                    // The cast assumes every entry is a BlockDownloadThread; any exception is
                    // caught below, and the method then returns 0.
                    thread = (BlockDownloadThread)mDownloadThreadList.get(i);
                    if(thread != null) {
                        if(thread.isAlive()) {
                            // Each live thread has resetForceStop called on it and counts toward
                            // the target.
                            thread.resetForceStop();
                            aliveCount++;
                        } else {
                            mDownloadThreadList.remove(thread);
                            // Stepping back one keeps the element that shifted into the removed
                            // slot from being skipped.
                            i--;
                        }
                    }
                }

                return aliveCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a null or empty list, or after an exception.
        return 0;
    }

    private int getNoOfThreads() {
        return mNoOfThreads;
    }

    /**
     * mIsStopped is not set here, so updateUI still reaches the listener unless the download was
     * already stopped.
     */
    public void setNetworkError() {
        mError = true;
        mStrStatus = DOWNLOAD_ERROR_NO_NETWORK;

        updateUI();
    }

    /**
     * Unlike forceUIUpdate, this stays silent while the download is stopped.
     */
    private void updateUI() {
        try {
            if(mProgressListener != null && !mIsStopped) {
                mProgressListener.onDownloadProgress();

            }
        } catch (Exception e) {
        }
    }

    /**
     * notifyProgress(0) then clamps mDone to mFileSize. Because the download is finished, it runs
     * the refresh branch, which calls onDownloadFinished.
     */
    public void setFinished(boolean aIsFinished) {
        mIsFinished = true;
        mStrStatus = FINISHED;

        notifyProgress(0);
    }

    /**
     * Updates the progress and UI
     */
    @SuppressLint("DefaultLocale")
    public void notifyProgress(int aProgress) {
        long curTimeStamp = 0, timeElapsed = 0;
        long curDownloaded = 0;
        float speed = 0;
        float timeLeft = 0;

        try {
            // Reaching or passing the size marks the download finished, and the total is then
            // clamped to exactly mFileSize.
            mDone += aProgress;

            if(mDone >= mFileSize) {
                mIsFinished = true;
                mStrStatus = FINISHED;
            }

            if(mIsFinished) {
                mDone = mFileSize;
            }

            curTimeStamp = System.currentTimeMillis();

            if(lastTimeStamp == -1) {
                lastTimeStamp = curTimeStamp;
            }

            // Some initialization
            if(lastDone == -1) {
                lastDone = mDone;
            }

            timeElapsed = (curTimeStamp - lastTimeStamp);

            curDownloaded = (mDone - lastDone); // bytes downloaded in last timeElapsed

            // every one second sure
            if((timeElapsed == 0 || timeElapsed > THRESHOLD_TIME_FOR_UI_REFRESH || mIsFinished) && !mError) {
                float tempProgress = ((float)mDone / mFileSize);

                mPrevProgress = miProgress;

                miProgress = (int)(tempProgress * 100);

                mUIProgressStr = String.format("%d%%", miProgress);
            }

            // Speed, sizes and time left are refreshed only after more than 1000 ms with new
            // bytes, or on finish. Example: 1,500,000 bytes in 1500 ms gives 1000 bytes/ms times
            // 1000, which is 1,000,000 B/s. With 7,500,000 bytes left, that is 7.5 s.
            if((timeElapsed > THRESHOLD_TIME_FOR_UI_REFRESH && curDownloaded > 0) || mIsFinished) {
                // we know the current speed - currently downloaded data/time
                // now how much time it will take to download the remaining data
                speed = (((float)curDownloaded)/timeElapsed) * 1000;

                mUISpeedStr = Utility.formatSpeed(speed);

                mUISizeStr = Utility.formatBytes(mFileSize);

                mUIDoneSizeStr = Utility.formatBytes(mDone);

                // Moving the window start here means the next speed covers only bytes after this
                // refresh.
                lastTimeStamp = curTimeStamp;
                lastDone = mDone;

                timeLeft = (mFileSize - mDone) / speed;

                // Each new estimate is averaged with the previous one to damp jumps. For example,
                // 20 s then 10 s shows 15 s.
                if(mTimeLeftToDownload == -1) {
                    mTimeLeftToDownload = (int)timeLeft;

                } else {
                    mTimeLeftToDownload = (mTimeLeftToDownload + (int)timeLeft) / 2;
                }

                if(isIsFinished()) {
                    mSizeInfoDisplay = mUISizeStr;
                    mStrTimeLeft = null;
                } else {
                    mStrTimeLeft = Utility.getTimeLeftToDownload(mTimeLeftToDownload);

                    mSizeInfoDisplay = mUIDoneSizeStr + "/" + mUISizeStr + " (" + mUISpeedStr + ")";
                }

                updateUI();

                // The state listener is dropped after the finish callback, so onDownloadFinished
                // fires once. For the same reason, the status bar branch below sends nothing after
                // completion.
                if(mIsFinished && mDownloadStateListener != null) {
                    mDownloadStateListener.onDownloadFinished(DownloadFileData.this);
                    mDownloadStateListener = null;
                }

                // refresh the status bar notification only every few UI refreshes
                if(timeElapsed == 0 || ((mNotificationRefreshCount == -1 || mNotificationRefreshCount > THRESHOLD_COUNT_FOR_NOTIFICATION_REFRESH) && !mIsStopped)) {
                    if(UserPreferedSettingsInfo.isNotificationEnabled() &&
                            !mForcePaused &&
                            mDownloadStateListener != null) {

                        if(miProgress == 0 || mPrevProgress != miProgress) {
                            notifyUserInStatusbar();
                        }
                    }

                    mNotificationRefreshCount = 0;
                }

                // Incremented on every refresh that reaches this point, whether or not a status
                // bar update was sent.
                mNotificationRefreshCount++;
            }
        } catch (Exception e) {
        }
    }

    public boolean isIsFinished() {
        return mIsFinished;
    }

    public void incrementErrorCount() {
        mErrorCount++;
    }

    public void resetErrorCount() {
        mErrorCount = 0;
    }

    public int getErrorCount() {
        return mErrorCount;
    }

    public void onDownloadError() {
        setmIsStopped(true);
        mError = true;

        mStrStatus = DOWNLOAD_ERROR_SERVER_DOWN;

        forceUIUpdate();
    }

    public void onDownloadError(String aMessage) {
        setmIsStopped(true);
        mError = true;

        mStrStatus = aMessage;

        forceUIUpdate();
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void notifyDownloadFinished() {
        mIsFinished = true;
        mFileSize = mDone;

        notifyProgress(0);
    }

    /**
     * Updates the progress and UI
     */
    public void notifyUnKnowProgress(int aProgress, float aEstimatedProgress) {
        long curTimeStamp = 0, timeElapsed = 0;
        long curDownloaded = 0;
        float speed = 0;
        try {
            // The total size is unknown here, so the byte total is never compared against
            // mFileSize and never triggers completion.
            mDone += aProgress;

            // Once the percentage reaches 90 it stops following aEstimatedProgress.
            if(miProgress < 90) {
                // The estimate is truncated to a whole percent.
                miProgress = (int)aEstimatedProgress;
            }

            curTimeStamp = System.currentTimeMillis();
            if(lastTimeStamp == -1) {
                lastTimeStamp = curTimeStamp;
            }

            // Some initialization
            if(lastDone == -1) {
                lastDone = mDone;
            }

            timeElapsed = (curTimeStamp - lastTimeStamp);

            curDownloaded = (mDone - lastDone); // bytes downloaded in last timeElapsed

            // With no elapsed time, the speed stays 0 rather than dividing by zero.
            if(timeElapsed > 0) {
                // we know the current speed - currently downloaded data/time
                speed = (float) curDownloaded / timeElapsed;

            }

            // Units are measured in bytes per second
            speed *= 1000;

            mUISpeedStr = Utility.formatSpeed(speed);

            mUISizeStr = "Unknown";

            mUIDoneSizeStr = Utility.formatBytes(mDone);

            // The display strings are rebuilt on every call, but listeners are told only after
            // more than 1000 ms with new bytes.
            mUIProgressStr = String.format("%d%%", miProgress);

            mStrTimeLeft = "Unknown";

            mSizeInfoDisplay = mUIDoneSizeStr + "/"
                            + mUISizeStr + " (" + mUISpeedStr + ")";

            if(timeElapsed > THRESHOLD_TIME_FOR_UI_REFRESH && curDownloaded > 0) {
                updateUI();

                lastTimeStamp = curTimeStamp;
                lastDone = mDone;

                if(timeElapsed == 0 || ((mNotificationRefreshCount == -1 ||
                        mNotificationRefreshCount > THRESHOLD_COUNT_FOR_NOTIFICATION_REFRESH) && !mIsStopped)) {
                    if(UserPreferedSettingsInfo.isNotificationEnabled() &&
                            !mForcePaused &&
                            mDownloadStateListener != null) {

                        if(miProgress == 0 || mPrevProgress != miProgress) {
                            notifyUserInStatusbar();
                        }
                    }

                    mNotificationRefreshCount = 0;
                }

                // Follows the same every-fourth-refresh counting as notifyProgress.
                mNotificationRefreshCount++;
            }
        } catch (Exception e) {}
    }

    public void removeThread(BlockDownloadThread aThread) {
        if(mDownloadThreadList != null) {
            synchronized (mDownloadThreadList) {
                mDownloadThreadList.remove(aThread);
            }
        }
    }

    public void setProgressListener(IDownloadProgressListener aListener) {
        mProgressListener = aListener;
    }

    /**
     * The listener is cleared only if it is the one currently set; any other listener stays
     * attached.
     */
    public void removeProgressListener(IDownloadProgressListener aListener) {
        if(mProgressListener == aListener) {
            mProgressListener = null;
        }
    }

    /**
     * Errors are swallowed, so a null list simply records nothing.
     */
    public void setDownloading(DownloadFileBlock aBlock) {
        try {
            mCurDownloadingList.add(aBlock);
        } catch (Exception e) {}
    }

    public void removeDownloading(DownloadFileBlock aBlock) {
        try {
            mCurDownloadingList.remove(aBlock);
        } catch (Exception e) {}
    }

    /**
     * Moves the blocks of the current downloading list back into the
     * download queue, unless the queue already holds a block with the same number
     */
    public void handleHalfDownloaded() {
        try {
            int j = 0;
            if(mCurDownloadingList != null && !mCurDownloadingList.isEmpty()) {
                int size = mCurDownloadingList.size();

                // Each pass takes index 0 and removes it, either as a duplicate or after appending
                // it. The pass count is capped by the starting size. Example: in-flight blocks 2
                // and 5 with block 5 already queued: block 2 is appended and block 5 is dropped.
                for(int i = 0; !mCurDownloadingList.isEmpty() && i < size; i++) {
                    DownloadFileBlock aBlock = mCurDownloadingList.get(0);

                    for(j = 0; j < mDownloadQueue.size(); j++) {
                        // Blocks match by block number, not by object identity.
                        if(mDownloadQueue.get(j).mInBlockNo == aBlock.mInBlockNo) {
                            mCurDownloadingList.remove(aBlock);
                            break;
                        }
                    }

                    // j equals the queue size only when the loop ran to the end without a match.
                    if(j == mDownloadQueue.size()) {
                        // not in the download queue
                        mDownloadQueue.add(aBlock);

                        mCurDownloadingList.remove(aBlock);
                    }
                }
            } else {
                // Reached with an empty in-flight list: the queue is created if missing, and
                // nothing is added.
                if(mDownloadQueue == null) {
                    mDownloadQueue = new LinkedList<DownloadFileBlock>();
                }

                mDownloadQueue.addAll(mCurDownloadingList);
                mCurDownloadingList.clear();
            }

        } catch (Exception e) {}

    }

    /**
     * Resetting lastDone to the lowered total keeps the next window from measuring negative bytes.
     * Setting lastTimeStamp to -1 restarts the timing.
     */
    public void subtractProgess(long aProgress) {
        mDone -= aProgress;
        lastDone = mDone;
        lastTimeStamp = -1;
    }

    public void setDownloadStateListner(IDownloadStateChangeListener aListener) {
        mDownloadStateListener = aListener;
    }

    /**
     * lastDone goes back to -1 so the next progress call re-seeds it from the new total.
     */
    public void resetDownloads() {
        mDone = 0;
        lastTimeStamp = -1;
        lastDone = -1;
    }

    /**
     * The status becomes AUTO_PAUSE only when a state listener is set, the user did not pause, and
     * no error is recorded. A user pause therefore keeps PAUSED, and an error keeps its message.
     */
    public void notifyDownloadPaused() {
        try {
            if(mDownloadStateListener != null) {
                mDownloadStateListener.onDownloadPaused(DownloadFileData.this);
                if(!ismForcePaused() && !mError) {
                    mStrStatus = AUTO_PAUSE;
                }
            }

        } catch (Exception e) {
        }
    }

    public boolean ismForcePaused() {
        return mForcePaused;
    }

    /**
     * Replaces the size shown to the user with the caller's text as given.
     */
    public void setNoOfBytes(String strLen) {
        mUISizeStr = strLen;
        mSizeInfoDisplay = mUISizeStr;
    }

    /**
     * The progress listener is cleared before pausing, so the forceUIUpdate inside the pause
     * reaches no listener. The database row is then deleted by mId.
     */
    public void setDeleted() {
        mDeleted = true;
        mProgressListener = null;
        setPauseDownloadFromUI();

        DownloadSQLiteUtility.deleteDataFromDB(mId, DownloadDataSqliteHelper.getInstance().getWritableDatabase());
    }

    /**
     * Force paused from UI
     */
    public void setPauseDownloadFromUI() {
        mForcePaused = true;
        setmIsStopped(true);

        mStrStatus = PAUSED;

        // Only one kind of worker is stopped, chosen by the range flag set at construction.
        if(mIsRangeUnsupported) {
            stopRangeUnsupportedThread();
        } else {
            stopAllThread();
        }

        forceUIUpdate();
        // The notification is cancelled using the id cast to int.
        DownloadNotificationHelper.cancel((int)mId);
    }

    private void stopRangeUnsupportedThread() {
        try {
            // forceStop is called only on a thread that was created and is still alive; exceptions
            // are swallowed.
            if(mRangeNotSupportedDownloader != null && mRangeNotSupportedDownloader.isAlive()) {
                mRangeNotSupportedDownloader.forceStop();
            }
        }catch (Exception e) {
        }
    }

    /**
     * Stops live threads but leaves them in the list; countRunningThreads removes them once they are
     * dead. Always returns 0.
     */
    private int stopAllThread() {
        int tempCnt = 0;
        BlockDownloadThread thread;

        try {
            if(mDownloadThreadList != null && !mDownloadThreadList.isEmpty()) {
                for(int i = 0; i < mDownloadThreadList.size(); i++) {
                    thread = (BlockDownloadThread)mDownloadThreadList.get(i);
                    if(thread != null) {
                        if(thread.isAlive()) {
                            // stopThread is called only on live entries; none are removed here.
                            thread.stopThread();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempCnt;
    }

    /**
     * Built lazily with the icon and the mId at the time of first use, then reused until
     * clearNotification drops it.
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        if(mNotificationBuilder == null) {
            mNotificationBuilder = DownloadNotificationHelper.getNotificationBuilder(mLogoFileResId, mId);
        }

        return mNotificationBuilder;
    }

    public void clearNotification() {
        mNotificationBuilder = null;
    }

}
