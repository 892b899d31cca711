/*
 * Three callbacks: a text when started, an error with URL and message, and a link URL.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

public interface IDownloadStartListener {
    void onBgDownloadStarted(String text);

    void onDownloadError(String txtUrl, String errMsg);

    void onHtmlLink(String txtUrl);
}
