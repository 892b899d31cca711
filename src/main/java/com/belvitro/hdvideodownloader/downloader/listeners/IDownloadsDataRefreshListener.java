/*
 * Single no-argument callback signalling that a data refresh has completed.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

public interface IDownloadsDataRefreshListener {
    void onDBDataRefreshComplete();
}
