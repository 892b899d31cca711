/*
 * A background thread that looks up media metadata for each video URL found on a page and shows
 * the results in the page's video list adapter. It takes URLs from the front of a shared work list
 * and stores each non-null result in a shared URL-to-metadata map. For each adapter row with a
 * matching URL, it either attaches the info and refreshes the row, or removes the row when the
 * lookup gave neither a content type nor a positive size. All UI changes are posted through the
 * listener. When the list is empty or a stop was requested, it reports completion, posts a full
 * refresh and drops its references.
 */
package com.belvitro.hdvideodownloader.downloader.thread;

import com.belvitro.hdvideodownloader.adapters.WebPageVideoAdapter;
import com.belvitro.hdvideodownloader.browser.listener.WebPageVideoSizeCalculateListener;
import com.belvitro.hdvideodownloader.downloader.entity.VideoInWebpageData;
import com.belvitro.hdvideodownloader.downloader.entity.WebpageVideoSizeData;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebPageVideoSizeCalculateThread extends Thread {
	private final ArrayList<VideoInWebpageData> mStoredUrlData;
    /**
     * Volatile so that a stop requested from another thread is seen by the loop before it takes
     * the next item.
     */
    private volatile boolean mStopped;
    /**
     * Public and set to true once the loop has exited, before the completion callback runs.
     */
    public volatile boolean mOutOfWhile;
    private ArrayList<VideoInWebpageData> mDownloadUrlList;
    /**
     * Shared with other code; every write here holds the map's own monitor.
     */
    private HashMap<String, WebpageVideoSizeData> mMediaMetaInfo;
    /**
     * The address of the page whose videos this thread is measuring.
     */
    public final String mPageUrl;

    private WebPageVideoAdapter mEmbedVideoAdapter;
    private WebPageVideoSizeCalculateListener mListener;

    public WebPageVideoSizeCalculateThread(String pageUrl, WebPageVideoAdapter embedVideoAdapter,
                                           ArrayList<VideoInWebpageData> downloadUrlList,
                                           ArrayList<VideoInWebpageData> storedUrlData,
                                           HashMap<String, WebpageVideoSizeData> mediaMetaInfo,
                                           WebPageVideoSizeCalculateListener listener) {
        this.mDownloadUrlList = downloadUrlList;
        this.mMediaMetaInfo = mediaMetaInfo;
        this.mEmbedVideoAdapter = embedVideoAdapter;
        this.mListener = listener;
        this.mStoredUrlData = storedUrlData;
        this.mPageUrl = pageUrl;
    }

    @Override
    public void run() {
        VideoInWebpageData data;
        // Items are taken from the front of the list. addDownloadItem may append to the same list
        // while this loop runs; both change it holding this thread's lock. The stop flag is
        // checked only between items, so a lookup already in progress completes.
        while (!mDownloadUrlList.isEmpty() && !mStopped) {
            try {
                synchronized (this) {
                    data = mDownloadUrlList.remove(0);
                }
                WebpageVideoSizeData webpageVideoSizeData = Utility.getMediaMetaInfo(data
                        .getUrl());
                // A null lookup result is not stored, and the matching adapter rows are left
                // unchanged.
                if (webpageVideoSizeData != null) {
                    synchronized (mMediaMetaInfo) {
                        mMediaMetaInfo.put(data.getUrl(), webpageVideoSizeData);
                    }
                }

                // Adapter rows are updated only while the adapter reports observers.
                if (mEmbedVideoAdapter.hasObservers()) {
                    List<VideoInWebpageData> videoInfoPresentInPages = mEmbedVideoAdapter
                            .getVideoInfoPresentInPages();

                    if (videoInfoPresentInPages != null) {
                        // Scans every row, so each row with this URL is updated or removed, not
                        // only the first match.
                        for (int pos = 0; pos < videoInfoPresentInPages.size(); pos++) {
                            final VideoInWebpageData item = videoInfoPresentInPages
                                    .get(pos);
                            if (item.getUrl() != null
                                    && item.getUrl().equals(data.getUrl())) {
                                if (webpageVideoSizeData != null) {
                                    // For example, a null content type with size 0 removes the
                                    // row, while a size of 1024 with a null type keeps it and
                                    // attaches the info.
                                    if (webpageVideoSizeData.getContentType() != null
                                            || webpageVideoSizeData.getSize() > 0) {
                                        item
                                                .setMediaInfo(webpageVideoSizeData);
                                        // The position is captured at scan time and used later,
                                        // when the UI thread runs the posted task.
                                        final int posInAdapter = pos;

                                        mListener.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Checks for null because the completion task posted
                                                // at the end of run clears mEmbedVideoAdapter.
                                                if (mEmbedVideoAdapter != null) {
                                                    mEmbedVideoAdapter
                                                            .notifyItemChanged(posInAdapter);
                                                }
                                            }
                                        });
                                    } else {
                                        final int posInAdapter = pos;
                                        // The URL is captured together with the position, so
                                        // removeItem receives both as they were when the row was
                                        // scanned.
                                        final String removedUrl = item.getUrl();

                                        mListener.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (mEmbedVideoAdapter != null) {
                                                    mEmbedVideoAdapter
                                                            .removeItem(posInAdapter, removedUrl);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        mOutOfWhile = true;
        try {
            // Receives true when the loop ended because of stopDownload rather than an empty list.
            mListener.onMetaDataDownloadFinished(mStopped);
            if (mEmbedVideoAdapter.hasObservers()) {
                mListener.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEmbedVideoAdapter.notifyDataSetChanged();
                        // The adapter and listener are cleared on the UI thread after the final
                        // refresh, so earlier posted tasks can still reach them.
                        mEmbedVideoAdapter = null;
                        mListener = null;
                    }
                });

            }
            // Once the list is null, addDownloadItem ignores new items unless a stop was
            // requested, in which case it adopts the caller's list.
            mDownloadUrlList = null;
            mMediaMetaInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this thread object, the same lock run holds while removing from the list.
     */
    public synchronized void addDownloadItem(ArrayList<VideoInWebpageData> downloadUrlList) {
        if (downloadUrlList == null) {
            return;
        }
        // After a stop, the pending items are replaced by the new ones and the stop flag is
        // cleared.
        if (mStopped) {
            mStopped = false;
            if (this.mDownloadUrlList != null) {
                this.mDownloadUrlList.clear();
                this.mDownloadUrlList.addAll(downloadUrlList);
            } else {
                this.mDownloadUrlList = downloadUrlList;
            }
        } else if (mDownloadUrlList != null) {
            for (int i = 0; i < downloadUrlList.size(); i++) {
                VideoInWebpageData data = downloadUrlList.get(i);
                // contains relies on VideoInWebpageData equality, so an item already pending is
                // not added twice.
                if (!mDownloadUrlList.contains(data)) {
                    mDownloadUrlList.add(data);
                }
            }
        }
    }

    /**
     * Only sets the flag. The lookup that is currently running finishes, and the loop then exits.
     */
    public void stopDownload() {
        mStopped = true;
    }
}
