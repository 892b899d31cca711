/*
 * Immutable holder for three lists of DownloadFileData handed in together. The fields are final,
 * but the lists are stored as given, not copied, so later changes the caller makes to them show
 * through here.
 */
package com.belvitro.hdvideodownloader.downloader.entity;

import java.util.ArrayList;

public class ArrangedDownloadsData {

    public final ArrayList<DownloadFileData> mAllDownloadFileData;
    public final ArrayList<DownloadFileData> mDownloadingInfos;
    public final ArrayList<DownloadFileData> mFinishedDownloadingInfos;

    public ArrangedDownloadsData(ArrayList<DownloadFileData> allDownloadFileData,
                                 ArrayList<DownloadFileData> downloadingInfos,
                                 ArrayList<DownloadFileData> finishedDownloadingInfos) {
        mAllDownloadFileData = allDownloadFileData;
        mDownloadingInfos = downloadingInfos;
        mFinishedDownloadingInfos = finishedDownloadingInfos;
    }
}
