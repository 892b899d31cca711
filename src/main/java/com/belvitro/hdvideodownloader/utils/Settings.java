package com.belvitro.hdvideodownloader.utils;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;

/**
 * Browser switches of the settings screen, read from the default preferences. Both are on until
 * the user turns them off.
 */
public class Settings {

    public static final String PREF_BLOCK_ADS = "switch_pref_block_ads";

    public static final String PREF_STORE_HISTORY = "switch_pref_store_history";

    public static boolean isBlockAds() {
        return VideoDownloadApplication.getDefaultPref().getBoolean(PREF_BLOCK_ADS, true);
    }

    public static boolean isStoreHistory() {
        return VideoDownloadApplication.getDefaultPref().getBoolean(PREF_STORE_HISTORY, true);
    }
}
