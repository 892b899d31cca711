/*
 * Callbacks from the download dialog: onDownloadInitialized gets the folder, file name, trimmed
 * URL, referer and speed step; playVideo takes an activity and URL.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

import android.app.Activity;

public interface IDownloadDialogEventListener {
    void playVideo(Activity inCxt, String inUrl);

    /**
     * threadCount receives the dialog's 1-based speed step.
     */
    void onDownloadInitialized(String inDldLocation,
                               String inFnameInput, String inDldUrl, String inReferer,
                               int threadCount, boolean isHideFile);
}
