package com.belvitro.hdvideodownloader.browser.listener;

/**
 * Host of a WebPageVideoSizeCalculateThread: runs the thread's row updates on the UI thread and
 * hears when the size lookups end.
 */
public interface WebPageVideoSizeCalculateListener {
    void runOnUiThread(Runnable runnable);

    /**
     * canceled is true when the thread ended because it was stopped.
     */
    void onMetaDataDownloadFinished(boolean canceled);
}
