/*
 * Single no-argument callback that implementers receive for download progress.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

public interface IDownloadProgressListener {
    void onDownloadProgress();
}
