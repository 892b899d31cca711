/*
 * Binder that holds a reference to a VideoDownloadService: whoever owns the service stores it with
 * setService, and code holding the binder reads it back with getService, which returns null until
 * it is set.
 */
package com.belvitro.hdvideodownloader.downloader;

import android.os.Binder;

import com.belvitro.hdvideodownloader.VideoDownloadService;

public class DownloadServiceBinder extends Binder {

    // This is the pointer to the VideoDownloadService
    private VideoDownloadService mBGVideoDownloadService;

    public DownloadServiceBinder() {

    }

    public VideoDownloadService getService() {
        return this.mBGVideoDownloadService;
    }

    public void setService(VideoDownloadService aService) {
        mBGVideoDownloadService = aService;
    }
}
