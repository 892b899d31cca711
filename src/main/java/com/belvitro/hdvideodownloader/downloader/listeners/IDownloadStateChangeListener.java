/*
 * Three callbacks, each handed a DownloadFileData: one when progress changes, one on finish and
 * one on pause.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;

public interface IDownloadStateChangeListener {
    void onDownloadProgressChanged(DownloadFileData progressData);

    void onDownloadFinished(DownloadFileData finishData);

    void onDownloadPaused(DownloadFileData pausedData);
}
