/*
 * Fetches a JSON settings document from the host named in the default preference CONFIG_URL,
 * parses it into an AppConfig and serves feature flags, ad settings and external app lists from
 * it. downloadPlayerConfig fetches, parses, saves the raw text under PLAYERS_SUPPORTED and
 * replaces the static mConfigData cache. Most getters go through getConfigData, which parses the
 * saved text once when the cache is empty and returns a built-in default when no config exists.
 * playURI, playNetworkURI and launchExternalDownloader hand a video or link to the first installed
 * app from a config list, or offer an install dialog when none is installed.
 */
package com.belvitro.hdvideodownloader.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.config.entity.AppBuildInfo;
import com.belvitro.hdvideodownloader.config.entity.AppConfig;
import com.belvitro.hdvideodownloader.config.listener.IConfigDownloadListener;
import com.belvitro.hdvideodownloader.utils.Constants;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderConfigInfo {
	/**
	 * Preference key for the time of the last successful fetch, which shouldRefreshPlayerConfig
	 * compares against one minute.
	 */
	private static final String CONFIG_DOWNLODED_TIME = "CONFIG_DOWNLODED_TIME";
	/**
	 * Default preference that points the config fetch at another host.
	 */
	public static final String CONFIG_URL = "config_url";
	private static final long MILLISEC_IN_A_MINUTE = 60 * 1000L;
	private static final String VIDEOSHARETEXT = "videosharetext";
	private static final String SHOW_VIDEO_INTERSIAL = "shvideointersial";
	private static final String SHOW_DOWNLOAD_INDICATOR = "shdownloadindi";
	/**
	 * Values of the "hideintersial" field as returned by getInterstitialAdNumber; 1 is also the
	 * default when the field or the config is missing.
	 */
	public static final int DO_NOT_SHOW_INTERSIAL = 3;
	public static final int SHOW_INTERSIAL_FOR_ONLINE = 2;
	public static final int SHOW_INTERSIAL_FOR_ALL_VIDEO = 1;
	private static final String EXCLUDE_WEB_URL = "excludweburl";
	private static final String STR_TO_ATTACH = "strtoattach";
	/**
	 * Preference key holding the raw JSON text of the last fetched config; getStoredConfigData and
	 * isValidConfig both read it.
	 */
	private static final String PLAYERS_SUPPORTED = "players_supported";
	private static final String PPLAYERS = "pplayers";
	private static final String DPLAYERS = "dplayers";
	private static final String HIDE_INTERSTITIAL = "hideintersial";
	public static final String NATIVE_AD_IN_RECYCLE_VIEW = "nadrecycle";
	public static final String NATIVE_AD_INLOADING_ACTIVITY = "nadloading";

	private static final String PLAYER_INSTALL_DESC = "pldesc";

	private static final String PLAYER_INSTALL_TITLE = "pltitle";

	private static final String UPDATE = "update";

	private static final String SPECIALURLENABLE = "splenable";

	private static final String SEARCHENABLE = "sarchenable";
	
	private static final String SHOW_EXTENSION = "showext";

	private static final String SHOW_ADBL_UI = "showadbl";

	private static final String ADBL_URL = "adblurl";

	private static final String HIDE_EXTENSION = "hideextension";

	private static final String SHOW_HELP_BUTTON = "showhelp";

	private static final String REMOVE_SPECIAL_URL = "rvmgoogleurl";

	private static final String SPECIALSEARCHKEY = "specialsearchkey";

	private static final String DEFAULT_SEARCH_URL = "dfsearch";

	private static final String MBASE = "mbase";

	private static final String SEARCH_BASE = "sbase";

	private static final String SEARCH_SUGGESTION_URL = "searchsuggesturl";

	private static final String EXTRACT_PLAYING_VIDEO = "extractplvideo";
	private static final String DOWNLOADERS = "downloaders";

	private static final String DOWNLOAD_BTN_ENABLE = "dwnenable";

	/**
	 * Shared cache for every static method here: downloadPlayerConfig replaces it, and the getters
	 * fill it from the saved text the first time it is null.
	 */
	private static AppConfig mConfigData;

	public static void downloadPlayerConfig(IConfigDownloadListener listener) {
		try {
			// The fetch blocks until the server answers; a null response changes nothing, so the
			// cache, the saved text and the timestamp all stay as they were.
			byte[] response = NetworkUtility.getDataFromServer(VideoDownloadApplication.getDefaultPref()
					.getString(CONFIG_URL, "https://settings-host.example/config/config.txt"));
			if (response != null) {
				// The timestamp is written before parsing, so a response that fails to parse still
				// delays the next refresh by a minute, but its text is never saved and the
				// listener is not called.
				VideoDownloadApplication.getDefaultPref().edit()
						.putLong(CONFIG_DOWNLODED_TIME, System.currentTimeMillis())
						.apply();
				String dataStr = new String(response);
				// Parsing comes before storing, so only text that parsed as JSON reaches
				// PLAYERS_SUPPORTED and later calls to getStoredConfigData.
				AppConfig data = parseData(dataStr);
				VideoDownloadApplication.storeInDefaultPref(PLAYERS_SUPPORTED,
						dataStr);
				mConfigData = data;
				if (listener != null) {
					listener.onConfigDownloadComplete();
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Every field is optional and each one falls back to its own default: lists and strings become
	 * null, most switches take a fixed true or false, and the interstitial code becomes 1. Each
	 * 0/1 switch is read with optInt, so a value that is not a number reads as 0 and turns the
	 * switch off. For example, "shdownloadindi":"yes" gives false, while leaving the key out gives
	 * true. Only malformed JSON, or a wrongly typed list or "update" object, throws.
	 */
	private static AppConfig parseData(String dataStr) throws JSONException {
		JSONObject configJson = new JSONObject(dataStr);
		ArrayList<String> downloadersList = configJson.has(DOWNLOADERS) ? getStringList(configJson
				.getJSONArray(DOWNLOADERS))
				: null;
		ArrayList<String> preferedPlayers = configJson.has(PPLAYERS) ? getStringList(configJson
				.getJSONArray(PPLAYERS))
				: null;
		ArrayList<String> defaultPlayers = configJson.has(DPLAYERS) ? getStringList(configJson
				.getJSONArray(DPLAYERS))
				: null;
		ArrayList<String> specialSearchKeys = configJson
				.has(SPECIALSEARCHKEY) ? getStringList(configJson
				.getJSONArray(SPECIALSEARCHKEY)) : null;

		AppBuildInfo appUpdateInfo = configJson.has(UPDATE) ? AppBuildInfo
				.parseUpdateData(configJson.getJSONObject(UPDATE)) : null;

		String appInstallBaseUrl = configJson.has(MBASE) ? configJson
				.getString(MBASE) : null;
		String searchBaseUrl = configJson.has(SEARCH_BASE) ? configJson
				.getString(SEARCH_BASE) : null;

		String installDialogTitle = configJson.has(PLAYER_INSTALL_TITLE) ? configJson
				.getString(PLAYER_INSTALL_TITLE) : "External player required";
		String installDialogDescription = configJson
				.has(PLAYER_INSTALL_DESC) ? configJson
				.getString(PLAYER_INSTALL_DESC) : "The default Video Player in your phone does not support the video codec of the Video File. So Please install the recommended Video Player to smoothly play all the downloaded videos.";
		String defaultSearchUrl = configJson.has(DEFAULT_SEARCH_URL) ? configJson
				.getString(DEFAULT_SEARCH_URL) : null;
		String stringToAttach = configJson.has(STR_TO_ATTACH) ? configJson
				.getString(STR_TO_ATTACH) : null;
		int interstitialAdVisibilityCode = configJson
				.has(HIDE_INTERSTITIAL) ? configJson.optInt(HIDE_INTERSTITIAL)
				: SHOW_INTERSIAL_FOR_ALL_VIDEO;
		String excludedWebSites = configJson.has(EXCLUDE_WEB_URL) ? configJson
				.getString(EXCLUDE_WEB_URL) : null;
		boolean isDownloadIndiShow = configJson.has(SHOW_DOWNLOAD_INDICATOR) ? configJson
				.optInt(SHOW_DOWNLOAD_INDICATOR) == 1
				: true;

		boolean isVideoInterstitialShow = configJson.has(SHOW_VIDEO_INTERSIAL) ? configJson
				.optInt(SHOW_VIDEO_INTERSIAL) == 1
				: true;
		String videoShareText = configJson
				.has(VIDEOSHARETEXT) ? configJson.optString(VIDEOSHARETEXT)
				: null;
		String searchSuggestionUrl = configJson.has(SEARCH_SUGGESTION_URL) ? configJson
				.optString(SEARCH_SUGGESTION_URL) : null;
		boolean isExtractPlayingVideo = configJson.has(EXTRACT_PLAYING_VIDEO) ? configJson
				.optInt(EXTRACT_PLAYING_VIDEO) == 1
				: false;
		boolean isRemoveAllSpecialSites = configJson
				.has(REMOVE_SPECIAL_URL) ? configJson
				.optInt(REMOVE_SPECIAL_URL) == 1
				: true;
		boolean isHideExtensions = configJson.has(HIDE_EXTENSION) ? configJson
				.optInt(HIDE_EXTENSION) == 1
				: true;
		boolean isShowHelp = configJson
				.has(SHOW_HELP_BUTTON) ? configJson
				.optInt(SHOW_HELP_BUTTON) == 1 : false;

		String adBlockUrl = configJson.has(ADBL_URL) ? configJson
				.optString(ADBL_URL) : null;

		boolean isShowadbl = configJson
				.has(SHOW_ADBL_UI) ? configJson
				.optInt(SHOW_ADBL_UI) == 1
				: false;
		boolean showExt = configJson
				.has(SHOW_EXTENSION) ? configJson
				.optInt(SHOW_EXTENSION) == 1
				: false;
		
		// The premium flag is decided when the config is parsed, by checking whether the package
		// named in "premiumapp" is installed. A later install or uninstall takes effect only when
		// the config is parsed again.
		boolean isPremiumApp = configJson.has("premiumapp") ? Utility.checkPackageInstalled(configJson.optString("premiumapp")) : false;
		
		boolean isSearchEnabled = configJson
				.has(SEARCHENABLE) ? configJson
				.optInt(SEARCHENABLE) == 1
				: true;
		
		boolean isSpecialUrlEnabled = configJson
				.has(SPECIALURLENABLE) ? configJson
				.optInt(SPECIALURLENABLE) == 1
				: false;
		
		boolean isDownloadBtnEnabled = configJson
				.has(DOWNLOAD_BTN_ENABLE) ? configJson
				.optInt(DOWNLOAD_BTN_ENABLE) == 1
				: true;
		
		boolean isNativeAdInRecycleView = configJson
				.has(NATIVE_AD_IN_RECYCLE_VIEW) ? configJson
				.optInt(NATIVE_AD_IN_RECYCLE_VIEW) == 1
				: false;
		int loadingActivityAdFlag = configJson
				.has(NATIVE_AD_INLOADING_ACTIVITY) ? configJson
				.optInt(NATIVE_AD_INLOADING_ACTIVITY) : -1;
				
		return new AppConfig(defaultPlayers, preferedPlayers ,
				specialSearchKeys, downloadersList,  appUpdateInfo,  installDialogTitle, installDialogDescription, 
				appInstallBaseUrl,  searchBaseUrl,  defaultSearchUrl,  stringToAttach,  excludedWebSites ,
				videoShareText,  adBlockUrl,  searchSuggestionUrl,  
				interstitialAdVisibilityCode,  isDownloadIndiShow,  isVideoInterstitialShow,  isExtractPlayingVideo,  
				isRemoveAllSpecialSites,  isHideExtensions,  isShowHelp,  isShowadbl,  showExt,  isPremiumApp, isSearchEnabled, isSpecialUrlEnabled , isDownloadBtnEnabled , isNativeAdInRecycleView, loadingActivityAdFlag);
	}

	/**
	 * Any element that cannot be read as a string makes the whole list null rather than partial,
	 * so callers treat it the same as a missing key.
	 */
	private static ArrayList<String> getStringList(JSONArray jsArray) {
		try {
			ArrayList<String> playersList = new ArrayList<String>();
			for (int i = 0; i < jsArray.length(); i++) {
				String packageName = jsArray.getString(i);
				playersList.add(packageName);
			}
			return playersList;
		} catch (Exception e) {

		}

		return null;
	}

	public static String getDefaultSearchEngine() {
		String url = null;
		try {
			if(mConfigData == null)
				mConfigData = getStoredConfigData();
			if (mConfigData != null) {
				url = mConfigData.mSearchBaseUrl;
			}
		} catch (Exception e) {

		}
		return url;
	}

	/**
	 * The saved text is parsed again on every call; only the getters below cache the result in
	 * mConfigData.
	 */
	public static AppConfig getStoredConfigData() throws JSONException {
		String data = VideoDownloadApplication.getStringPref(PLAYERS_SUPPORTED);
		if (data != null && !data.isEmpty()) {
			return parseData(data);
		}
		return null;
	}

	/**
	 * Returns the config's code as is, which may be a value other than 1 to 3. The default 1 is
	 * used only when no config can be loaded.
	 */
	public static int getInterstitialAdNumber() {
		int num = SHOW_INTERSIAL_FOR_ALL_VIDEO;
		try {
			if(mConfigData == null)
				mConfigData = getStoredConfigData();
			if (mConfigData != null) {
				return mConfigData.mInterstitialAdVisibilityCode;
			}
		} catch (Exception e) {

		}
		return num;
	}

	/**
	 * Returns true when no fetch has ever succeeded or the last one is more than 60,000 ms old.
	 * For example, a fetch at time T makes this false until T+60000 and true after that.
	 */
	public static boolean shouldRefreshPlayerConfig() {
		long lastDownloaded = VideoDownloadApplication.getDefaultPref().getLong(
				CONFIG_DOWNLODED_TIME, -1);
		if (lastDownloaded == -1
				|| (lastDownloaded + MILLISEC_IN_A_MINUTE < System
						.currentTimeMillis()))
			return true;
		return false;
	}

	/**
	 * Uses the "pplayers" list, while playURI uses "dplayers". Any exception, including one from
	 * starting the activity, becomes false.
	 */
	public static boolean playNetworkURI(final Activity activity,
			String link) {
		try {
			if(mConfigData == null)
				mConfigData = getStoredConfigData();
			if (mConfigData != null) {
				ArrayList<String> videoPlayerList = mConfigData.mExternalVPlayerForPreview;
				if (videoPlayerList != null) {
					return playInExternalPlayer(activity, videoPlayerList, null,
							null, link);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Tries the packages in list order and sends the intent only to the first one installed. A
	 * network URL is passed as plain data with no type. A local path gets a MIME type looked up
	 * from the path when none was given, and a "file:" scheme when it lacks one. If no package is
	 * installed, the dialog offers the first listed package, and true means a dialog was shown,
	 * not that playback started.
	 */
	private static boolean playInExternalPlayer(final Activity activity,
			ArrayList<String> videoPlayers, String mimeType , String filePath , String networkURL) {
		for (int i = 0; i < videoPlayers.size(); i++) {
			String videoPlayerName = videoPlayers.get(i);
			boolean isPackageInstalled = Utility
					.checkPackageInstalled(videoPlayerName);
			if (isPackageInstalled) {
				if(networkURL == null && (mimeType == null || mimeType.isEmpty()) )
					mimeType = Utility.getMimeType(filePath);
				Intent playVideoIntent = new Intent(Intent.ACTION_VIEW);
				playVideoIntent.setPackage(videoPlayerName);	
				if(networkURL == null)
				playVideoIntent.setDataAndType(Uri.parse(filePath.startsWith("file:") ? filePath : "file:///" + filePath), mimeType);
				else
					playVideoIntent.setData(Uri.parse(networkURL));
				playVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(playVideoIntent);
				return true;
			}
		}

		if (mConfigData.mAppInstallBaseUrl != null) {
			showInstallVideoPlayerDialog(activity, videoPlayers.get(0),
					mConfigData.mInstallDialogTitle,
					mConfigData.mInstallDialogDescription,
					mConfigData.mAppInstallBaseUrl);
			return true;
		}
		return false;
	}

	private static void showInstallVideoPlayerDialog(final Activity context,
			final String player, String title, String description,
			final String marketBaseUrl) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(description)
				.setCancelable(true)
				.setPositiveButton("Install App",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// The store link is the configured base URL followed directly
									// by the package name, so the base must end where a package
									// name belongs.
									context.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(marketBaseUrl
															+ player)));
								} catch (Exception e) {

								}
								dialog.dismiss();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// An activity that implements OnDismissListener learns when the dialog closes, whether
		// through the button or by cancelling.
		if (context instanceof DialogInterface.OnDismissListener)
			alertDialog.setOnDismissListener((DialogInterface.OnDismissListener) context);
		alertDialog.show();
	}

	public static boolean launchExternalDownloader(final Activity activity,
			String link) {
		try {
			if(mConfigData == null)
				mConfigData = getStoredConfigData();
			if (mConfigData != null) {
				ArrayList<String> downloaderList = mConfigData.mExternalDownloader;
				if (downloaderList != null) {
					return downloadInExternalDownloader(activity,
							downloaderList, link);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean downloadInExternalDownloader(
			final Activity activity,
			ArrayList<String> downloaderPlayers, String link) {
		for (int i = 0; i < downloaderPlayers.size(); i++) {
			String dowmloaderName = downloaderPlayers.get(i);
			boolean isPackageInstalled = Utility
					.checkPackageInstalled(dowmloaderName);
			if (isPackageInstalled) {
				
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				downloadIntent.setPackage(dowmloaderName);
				downloadIntent.setData(Uri.parse(link));
				downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(downloadIntent);
				return true;
			}
		}
		
		// Unlike the player path, this uses downloader-specific wording when the config leaves the
		// title or description null. In practice parseData always fills both with player text, so
		// the fallbacks apply only to an AppConfig built elsewhere.
		if (mConfigData.mAppInstallBaseUrl != null) {
			showInstallVideoPlayerDialog(activity, downloaderPlayers.get(0),
					(mConfigData.mInstallDialogTitle != null ? mConfigData.mInstallDialogTitle
							: "New Downloader Required"),
					(mConfigData.mInstallDialogDescription != null ? mConfigData.mInstallDialogDescription
							: "Please install new updated downloader to download this file."),
					mConfigData.mAppInstallBaseUrl);
			return true;
		}
		return false;
	}

	public static boolean playURI(final Activity activity, String filePath,
			String mimeType) {
		try {
			if(mConfigData == null)
				mConfigData = getStoredConfigData();
			if (mConfigData != null) {
				ArrayList<String> videoPlayerList = mConfigData.mExternalVPlayerList;
				if (videoPlayerList != null) {
					return playInExternalPlayer(activity, videoPlayerList, mimeType, filePath,null);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static ArrayList<String> getAttachSpecialKeyword() {
		AppConfig config = getConfigData();
		if (config != null && config.mSpecialSearchKeys != null)
			return config.mSpecialSearchKeys;
		return null;
	}

	/**
	 * Loads from saved text only while the cache is empty. A parse failure is swallowed and leaves
	 * null, so the next call tries again.
	 */
	public static AppConfig getConfigData() {
		if(mConfigData == null)
			try {
				mConfigData = getStoredConfigData();
			} catch (Exception e) {
			}
		return mConfigData;
	}

	/**
	 * "hot" and " -youtube" in the helper below are the built-in values used when the config is
	 * absent or lacks "strtoattach" or "excludweburl".
	 */
	private static String getStringToAttach() {
		AppConfig config = getConfigData();
		if (config != null && config.mStringToAttach != null)
			return config.mStringToAttach;
		return "hot";
	}

	private static String getExcludedSiteList() {
		AppConfig config = getConfigData();
		if (config != null && config.mExcludedWebsites != null)
			return config.mExcludedWebsites;
		return " -youtube";
	}

	/**
	 * Builds a search query. The attach word is added only when it is not already in the query and
	 * Constants.shouldAttachSpecialKey allows it; the exclusion text is always appended. With the
	 * defaults, "cats" becomes "cats hot -youtube" if the check passes, otherwise "cats -youtube".
	 * Calling this twice on the same string appends the exclusion again.
	 */
	public static String getAttachedUrl(String url) {
		try {
			String stringToAttach = getStringToAttach();
			if (stringToAttach != null
					&& !stringToAttach.isEmpty()
					&& !url.contains(stringToAttach)
					&& Constants.shouldAttachSpecialKey(url))
				url += " " + stringToAttach;

			url += getExcludedSiteList();

		} catch (Exception e) {

		}
		return url;
	}

	/**
	 * Shows the video interstitial when no config exists; otherwise follows "shvideointersial".
	 */
	public static boolean isShowVideoInterstitial() {
		boolean show = false;
		AppConfig config = getConfigData();
		if(config != null)
			show = config.mIsShowVideoInterstitialAd;
		else
			show = true; 
		return show;
	}

	public static boolean isExtractPlayingVideo() {
		AppConfig config = getConfigData();
		if(config != null)
			return config.mIsExtractPlayingVideo;
		return false; 
	}

	public static String getSearchSuggestionUrl() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mSearchSuggestionUrl;
		return null;
	}

	public static boolean isRemoveAllGoogleUrl() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mIsRemoveAllSpecialUrl;
		return false;
	}

	public static String getNewAppUrl() {
		String url = null;
		try {
			AppConfig config = getConfigData();
			if (config != null && config.mApplicationBuildInfo != null)
				url = config.mApplicationBuildInfo.mAppInstallUrl;

		} catch (Exception e) {

		}
		return url;
	}

	public static boolean isHideExtensions() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mIsHideExtensions;
		return true;
	}

	/**
	 * Checks only that config text has been saved, not that it still parses.
	 */
	public static boolean isValidConfig() {
		String config = VideoDownloadApplication.getStringPref(PLAYERS_SUPPORTED);
		if (config != null && !config.isEmpty())
			return true;
		return false;
	}

	public static boolean isShowHelp() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mIsShowHelp;
		return false;
	}

	public static String getAdBlUrl() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mAdblUrl;
		return null;
	}

	public static boolean isShowAdbl() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mIsShowadbl;
		return false;
	}

	public static boolean isShowExtension() {
		AppConfig config = getConfigData();
		if (config != null)
			return config.mIsShowExtension;
		return false;
	}

	/**
	 * Ads stay on unless a loaded config found the "premiumapp" package installed.
	 */
	public static boolean isShowAds() {
		boolean show = true;
		AppConfig config = getConfigData();
		if (config != null && config.mIsPremium)
			show = false;
		return show;
	}

    public static boolean isSearchEnabled() {
    	AppConfig config = getConfigData();
		if (config != null)
			return config.mIsSearchEnabled;
		return false;
    }

    public static boolean isSpecialUrlEnabled() {
    	AppConfig config = getConfigData();
		if (config != null)
			return config.mIsSpecialUrlEnabled;
		return false;
    }

    /**
     * Reads the same "dwnenable" flag as isDownloadBtnEnabled, but returns false instead of true
     * when no config exists.
     */
    public static boolean isBrowserMenuEnabled() {
    	AppConfig config = getConfigData();
		if (config != null)
			return config.mIsDownloadBtnEnabled;
		return false;
    }
    public static boolean isDownloadBtnEnabled() {
    	AppConfig config = getConfigData();
    	if (config == null)
			return true;
		return config.mIsDownloadBtnEnabled;
    }

	/**
	 * Ignores the result, so nothing happens when no player is installed and no install base URL
	 * is set.
	 */
	public static void showUpdatePlayer(Activity activity, String url) {
		AppConfig config = getConfigData();
		if (config != null && config.mExternalVPlayerList != null)
			playInExternalPlayer(activity, config.mExternalVPlayerList, null, null, url);
	}

	public static boolean isShowNativeAdInRecycleView() {
		AppConfig config = getConfigData();
		if (config == null)
			return true;
		return config.mIsShowNativeAdInRecycleView;
	}

	/**
	 * -1 means no config is loaded or the config has no "nadloading" value.
	 */
	public static int getAdFlagForLoadingActivity() {
		AppConfig config = getConfigData();
		if (config == null)
			return -1;
		return config.mLoadingActivityAdFlag;
	}

}
