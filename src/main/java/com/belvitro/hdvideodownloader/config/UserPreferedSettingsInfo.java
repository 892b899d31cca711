/*
 * Reads and writes the user's own settings (download folder, download and thread limits,
 * notification, resume and browser switches) in the app's default SharedPreferences. Each setting
 * has a built-in default that applies while its key is unset, so callers never get null or an
 * empty result for a missing setting.
 */
package com.belvitro.hdvideodownloader.config;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.utils.Utility;

public class UserPreferedSettingsInfo {
	private static final String VIDEO_DOWNLOADER = "/Download/HDVideoDownloader";
	private static final String DOWNLOAD_LOCATION = "download_location";
	/**
	 * Computed once when the class loads, from the external storage path at that moment.
	 */
	public static final String DEFAULT_DOWNLOAD_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ VIDEO_DOWNLOADER;

	public static String getDownloadLocation() {
		return getDefaultPref().getString(DOWNLOAD_LOCATION, DEFAULT_DOWNLOAD_LOCATION);
	}

	/**
	 * A null location is ignored and leaves the current setting unchanged.
	 */
	public static void setDownloadLocation(String location) {
		if (location != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VideoDownloadApplication.getContext());
			sharedPreferences.edit().putString(DOWNLOAD_LOCATION, location).apply();
		}
	}

	private static SharedPreferences getDefaultPref() {
		return PreferenceManager.getDefaultSharedPreferences(VideoDownloadApplication.getContext());
	}

	/**
	 * Removing the key makes getDownloadLocation fall back to the default again. The returned path
	 * is rebuilt rather than read from the constant.
	 */
	public static String resetDownloadLocation() {
		getDefaultPref().edit().remove(DOWNLOAD_LOCATION).apply();
		return Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_DOWNLOADER;
	}

	/**
	 * The value is stored as a string, so it is parsed with Utility.getInt, which uses 4 when the
	 * key is unset and is given 4 as the fallback for text that does not parse.
	 */
	public static int getMaxSimultaneousDownloads() {
		final int DEFAULT_MAX_DOWNLOADS_ALLOWED = 4;
		String maxSimultaneousDownloadsStr = getDefaultPref().getString("list_pref_max_simultaneous_downloads",
				String.valueOf(DEFAULT_MAX_DOWNLOADS_ALLOWED));
		int maxSimultaneousDownloads = Utility.getInt(maxSimultaneousDownloadsStr, DEFAULT_MAX_DOWNLOADS_ALLOWED);
		return maxSimultaneousDownloads;
	}

	public static boolean isAutoResumeDownload() {
		return getDefaultPref().getBoolean("switch_pref_auto_resume", true);
	}

	public static boolean isNotificationEnabled() {
		return getDefaultPref().getBoolean("switch_pref_show_notification", true);
	}

	public static boolean isHideDownloadedVideo() {
		return getDefaultPref().getBoolean("switch_pref_hide_video", false);
	}

	public static boolean isJavascriptEnabled() {
		return getDefaultPref().getBoolean("switch_pref_javascript_enabled", true);
	}

	public static String getBrowserUserAgent() {
		String customUserAgent = getDefaultPref().getString("list_pref_browser_useragent", "Default");
		return customUserAgent;
	}

	/**
	 * Same string-to-int handling as the download limit, with 4 threads used when the key is
	 * unset.
	 */
	public static int getThreadCount() {
		final int DEFAULT_MAX_THREAD_USED = 4;
		String threadCountStr = getDefaultPref().getString("list_downloading_thread_count",
				String.valueOf(DEFAULT_MAX_THREAD_USED));
		int threadCount = Utility.getInt(threadCountStr, DEFAULT_MAX_THREAD_USED);
		return threadCount;
	}

}
