package com.belvitro.hdvideodownloader.browser.db;

import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bookmarks in memory, newest first, so the browser can tint its bookmark button and
 * the suggestion adapter can match them without a query. Writes go to the database as well.
 */
public class BookmarkSqliteUtlity {
    private final ArrayList<WebHistoryLinkData> mBookmarks = new ArrayList<>();

    /**
     * Replaces the remembered bookmarks with those stored in the database.
     */
    public synchronized void initialize(BrowserHistorySqliteHelper helper) {
        List<WebHistoryLinkData> stored = helper.getAllBookmarks();
        mBookmarks.clear();
        mBookmarks.addAll(stored);
    }

    /**
     * Stores the bookmark and puts it at the top, dropping an older one of the same url.
     */
    public synchronized void addBookmark(WebHistoryLinkData bookmark, BrowserHistorySqliteHelper helper) {
        helper.addBookmark(bookmark.getUrl(), bookmark.getTitle());
        removeUrl(bookmark.getUrl());
        mBookmarks.add(0, bookmark);
    }

    public synchronized boolean isUrlPresent(String url) {
        return indexOfUrl(url) >= 0;
    }

    /**
     * A copy, so it can be read on another thread while bookmarks are added.
     */
    public synchronized ArrayList<WebHistoryLinkData> getBookmarks() {
        return new ArrayList<>(mBookmarks);
    }

    private void removeUrl(String url) {
        int index = indexOfUrl(url);
        if (index >= 0) {
            mBookmarks.remove(index);
        }
    }

    private int indexOfUrl(String url) {
        if (url != null) {
            for (int i = 0; i < mBookmarks.size(); i++) {
                if (url.equals(mBookmarks.get(i).getUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
