/*
 * Single callback that delivers one ArrangedDownloadsData to the implementer.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

import com.belvitro.hdvideodownloader.downloader.entity.ArrangedDownloadsData;

public interface IDownloadsFromSqlliteListener {
    void onDBStoredDownloadInfo(ArrangedDownloadsData inDData);
}
