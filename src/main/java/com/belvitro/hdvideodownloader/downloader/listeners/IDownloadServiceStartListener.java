/*
 * Callback that hands one DownloadFileData to whatever starts the background service.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;

public interface IDownloadServiceStartListener {
    void startBGDownloadService(DownloadFileData inFData);
}
