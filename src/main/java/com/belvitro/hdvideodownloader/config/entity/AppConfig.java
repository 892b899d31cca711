/*
 * Carries the downloader's remote configuration as one object filled entirely by its constructor,
 * and offers a static entry point that refreshes the player config in the background. Some fields
 * are final while others are public and mutable, so any code holding the instance can change those
 * later. downloadPlayerConfig asks DownloaderConfigInfo whether a refresh is due and, only then,
 * runs DownloaderConfigInfo.downloadPlayerConfig on a newly started thread, passing the listener
 * straight through.
 */
package com.belvitro.hdvideodownloader.config.entity;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.config.listener.IConfigDownloadListener;

import java.util.ArrayList;

public class AppConfig {

    /**
     * This list and the others are stored as the references passed in, so later changes to a
     * caller's list show up in this object.
     */
    public final ArrayList<String> mExternalVPlayerList;
    public final ArrayList<String> mExternalVPlayerForPreview;
    public final AppBuildInfo mApplicationBuildInfo;
    public final String mInstallDialogTitle;
    public final String mInstallDialogDescription;
    public final String mAppInstallBaseUrl;
    public final String mSearchBaseUrl;
    /**
     * Not final, unlike the other lists, so the whole list can be replaced after construction.
     */
    public ArrayList<String> mExternalDownloader;
    public final String mDefaultSearchUrl;
    public final ArrayList<String> mSpecialSearchKeys;
    public String mStringToAttach;
    public String mExcludedWebsites;
    public boolean mIsShowDownloadIndicator;
    public final int mInterstitialAdVisibilityCode;
    public boolean mIsShowVideoInterstitialAd;
    public String mShareContentText;
    public String mSearchSuggestionUrl;
    public boolean mIsExtractPlayingVideo;
    public boolean mIsRemoveAllSpecialUrl;
    public boolean mIsHideExtensions;
    public boolean mIsShowHelp;
    public String mAdblUrl;
    public boolean mIsShowadbl;
    public boolean mIsShowExtension;
    public final boolean mIsPremium;
    public final boolean mIsSearchEnabled;
    public final boolean mIsSpecialUrlEnabled;
    public final boolean mIsDownloadBtnEnabled;
    public boolean mIsShowNativeAdInRecycleView;
    public int mLoadingActivityAdFlag;

    /**
     * Arguments are positional and many neighbours share a type (ten strings, then an int,
     * thirteen booleans and a final int), so a swapped pair compiles without complaint; no value
     * is checked, and nulls are stored as given.
     */
    public AppConfig(ArrayList<String> inExternalVideoPlayerList,
            ArrayList<String> inExternalVideoPlayerForPreview,
            ArrayList<String> inSpecialSearchKeys,
            ArrayList<String> inExternalDownloader,
            AppBuildInfo inAppBuildInfo,
            String inInstallDialogTitle,
            String inInstallDialogDesc,
            String inAppInstallBaseUrl,
            String inSearchBaseUrl,
            String inDefaultSearchSite,
            String inStringToAttach,
            String inExcludedWebsites,
            String inShareContentText,
            String inAdblUrl,
            String inSearchSuggestionUrl,
			int inInterstitialAdVisibilityCode,
            boolean inIsShowDownloadIndicator,
            boolean inIsShowVideoInterstitialAd,
            boolean inExtractPlayingVideo,
            boolean inIsRemoveAllSpecialUrl,
            boolean inHideExtensions,
            boolean inShowHelp,
            boolean inShowadbl,
            boolean inShowExtension,
            boolean inIsPremium,
            boolean inIsSearchEnabled,
            boolean inIsSpecialUrlEnabled,
            boolean inIsDownloadBtnEnabled,
            boolean inIsShowNativeAdInRecycleView,
            int inLoadingActivityAdFlag) {

        // Assignment order differs from parameter order, for example inSpecialSearchKeys is third
        // in the list but is stored further down, so match fields by name, not by position.
        mExternalVPlayerList = inExternalVideoPlayerList;
        mExternalVPlayerForPreview = inExternalVideoPlayerForPreview;
        mApplicationBuildInfo = inAppBuildInfo;
        mInstallDialogTitle = inInstallDialogTitle;
        mInstallDialogDescription = inInstallDialogDesc;
        mAppInstallBaseUrl = inAppInstallBaseUrl;
        mSearchBaseUrl = inSearchBaseUrl;
        mExternalDownloader = inExternalDownloader;
        // The parameter named for a search site fills the field named for a search URL.
        mDefaultSearchUrl = inDefaultSearchSite;
        mSpecialSearchKeys = inSpecialSearchKeys;
        mStringToAttach = inStringToAttach;
        mExcludedWebsites = inExcludedWebsites;
        mIsShowDownloadIndicator = inIsShowDownloadIndicator;
        mInterstitialAdVisibilityCode = inInterstitialAdVisibilityCode;
        mIsShowVideoInterstitialAd = inIsShowVideoInterstitialAd;
        mShareContentText = inShareContentText;
        mSearchSuggestionUrl = inSearchSuggestionUrl;
        mIsExtractPlayingVideo = inExtractPlayingVideo;
        mIsRemoveAllSpecialUrl = inIsRemoveAllSpecialUrl;
        mIsHideExtensions = inHideExtensions;
        mIsShowHelp = inShowHelp;
        mAdblUrl = inAdblUrl;
        mIsShowadbl = inShowadbl;
        mIsShowExtension = inShowExtension;
        mIsPremium = inIsPremium;
        mIsSearchEnabled = inIsSearchEnabled;
        mIsSpecialUrlEnabled = inIsSpecialUrlEnabled;
        mIsDownloadBtnEnabled = inIsDownloadBtnEnabled;
        mIsShowNativeAdInRecycleView = inIsShowNativeAdInRecycleView;
        mLoadingActivityAdFlag = inLoadingActivityAdFlag;
    }

    /**
     * Returns at once; the download call runs on the new thread, and this method never invokes the
     * listener itself.
     */
    public static void downloadPlayerConfig(final IConfigDownloadListener inConfigDownloadListener) {
        try {
            // When no refresh is due, no thread starts and the listener is left untouched.
            if (DownloaderConfigInfo.shouldRefreshPlayerConfig()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloaderConfigInfo.downloadPlayerConfig(inConfigDownloadListener);
                    }
                }).start();
            }
        } catch (Exception e) {

        }
    }
}
