package com.belvitro.hdvideodownloader.browser.utils;

import android.os.AsyncTask;

import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;

public class WebHistoryUpdateTask extends AsyncTask<Void, Void, Void> {
    private final String mWebPageTitle;
    private final String mWebPageUrl;
    private final BrowserHistorySqliteHelper mUserVisitedDBHandler;

    public WebHistoryUpdateTask(String title, String url, BrowserHistorySqliteHelper dbHelper) {
        mWebPageTitle = title;
        mWebPageUrl = url;
        mUserVisitedDBHandler = dbHelper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A null URL or a database failure is swallowed, so nothing is recorded and no error
            // surfaces.
            if (!mWebPageUrl.startsWith("file://"))
                mUserVisitedDBHandler.visitHistoryItem(mWebPageUrl, mWebPageTitle);
        } catch (Exception exception) {
        }
        return null;
    }
}
