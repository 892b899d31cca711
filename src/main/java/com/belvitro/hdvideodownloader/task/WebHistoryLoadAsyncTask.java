package com.belvitro.hdvideodownloader.task;

import android.os.AsyncTask;

import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;
import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;
import com.belvitro.hdvideodownloader.listeners.IUserVisitedSitesFromDBListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bookmarks or the visited links, newest first, in the background and hands them to
 * the listener on the UI thread. A failed read hands over an empty list.
 */
public class WebHistoryLoadAsyncTask extends AsyncTask<Void, Void, List<WebHistoryLinkData>> {
    private final BrowserHistorySqliteHelper mHistoryHandler;
    private final boolean mIsBookmarks;
    private final IUserVisitedSitesFromDBListener mListener;

    public WebHistoryLoadAsyncTask(BrowserHistorySqliteHelper helper, boolean isBookmarks,
                                   IUserVisitedSitesFromDBListener listener) {
        mHistoryHandler = helper;
        mIsBookmarks = isBookmarks;
        mListener = listener;
    }

    @Override
    protected List<WebHistoryLinkData> doInBackground(Void... params) {
        try {
            return mIsBookmarks ? mHistoryHandler.getAllBookmarks()
                    : mHistoryHandler.getVisitedLinks(null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<WebHistoryLinkData> links) {
        if (mListener != null) {
            mListener.onDataFromDB(links);
        }
    }
}
