package com.belvitro.hdvideodownloader.listeners;

import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;

import java.util.List;

/**
 * Receives the visited links or bookmarks read from the browser database, newest first.
 */
public interface IUserVisitedSitesFromDBListener {
    void onDataFromDB(List<WebHistoryLinkData> links);
}
