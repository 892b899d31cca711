package com.belvitro.hdvideodownloader.utils;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search settings that fall back to built-in values when the remote config has none.
 */
public class Constants {

    /**
     * Used when the config names no search engine; the encoded query is appended.
     */
    public static final String DEFAULT_SEARCH_ENGINE_URL = "https://www.google.com/search?q=";

    /**
     * The search url for an already encoded query: the config's search base, or the built-in one,
     * followed by the query.
     */
    public static String getDefaultSearchEngine(String query) {
        String searchBase = DownloaderConfigInfo.getDefaultSearchEngine();
        if (searchBase == null || searchBase.trim().isEmpty()) {
            searchBase = DEFAULT_SEARCH_ENGINE_URL;
        }
        return searchBase + (query == null ? "" : query);
    }

    /**
     * True when the config has no special keyword list; with one, true only when the query holds
     * one of its keywords (ignoring case).
     */
    public static boolean shouldAttachSpecialKey(String query) {
        ArrayList<String> keywords = DownloaderConfigInfo.getAttachSpecialKeyword();
        if (keywords == null) {
            return true;
        }
        if (query == null) {
            return false;
        }
        String lowerQuery = query.toLowerCase(Locale.US);
        for (String keyword : keywords) {
            if (keyword != null && !keyword.trim().isEmpty()
                    && lowerQuery.contains(keyword.trim().toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
