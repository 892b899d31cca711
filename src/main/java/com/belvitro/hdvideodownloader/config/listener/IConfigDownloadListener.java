/*
 * Callback with one no-argument method that signals a config download has finished.
 */
package com.belvitro.hdvideodownloader.config.listener;

public interface IConfigDownloadListener {

    void onConfigDownloadComplete();
}
