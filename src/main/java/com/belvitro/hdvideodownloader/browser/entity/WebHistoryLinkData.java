package com.belvitro.hdvideodownloader.browser.entity;

/**
 * One visited link or bookmark: the page url and its title.
 */
public class WebHistoryLinkData {
    private final String mUrl;
    private final String mTitle;

    public WebHistoryLinkData(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }
}
