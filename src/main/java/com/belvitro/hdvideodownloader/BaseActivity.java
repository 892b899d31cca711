/*
 * Manages the AdMob ads that subclass screens share: one banner, one interstitial and one native
 * ad. The lifecycle callbacks pause, resume and destroy the banner and track whether the screen is
 * in the foreground, which showInterstitial requires before it shows anything. Subclasses call
 * loadAdMobBannerAds, loadAdMobInterstitialAd and loadNativeAdvancedAd. The interstitial reference
 * is dropped once the ad is shown, so the next load request builds a new ad. Each resume also
 * finishes the activity when the application's package name does not match the expected one.
 */
package com.belvitro.hdvideodownloader;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belvitro.hdvideodownloader.adapters.LiveVideoMultipleLinkAdapter;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.utils.AdMobAdsUtility;

public class BaseActivity extends AppCompatActivity {

    private AdView mAdMobBannerAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set true in onResume and false in onPause. It is protected so subclasses can read it, and
     * showInterstitial refuses to show an ad while it is false.
     */
    protected boolean mActivityRunningInFG;
    /**
     * The native ad currently held. A newer ad replaces it, and onDestroy releases it.
     */
    private UnifiedNativeAd mNativeAdvancedAd;
    private boolean mIsActivityDestroyed;

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.resume();
        }
        mActivityRunningInFG = true;
        isGenuineApp();

    }

    // Closes the screen when the app runs under a different package name.
    private void isGenuineApp() {
        String packageName = getApplication().getPackageName();
        // The comparison ignores case, so "COM.BELVITRO.HDVIDEODOWNLOADER" passes. A null package
        // name leaves the screen open.
        if (packageName != null && !packageName.equalsIgnoreCase("com.belvitro.hdvideodownloader")) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.pause();
        }
        // Cleared before super.onPause, so no interstitial can be shown while the screen is
        // paused.
        mActivityRunningInFG = false;
        super.onPause();
    }

    /**
     * Returns true only when an ad was actually shown, which needs the screen in the foreground
     * and the ad loaded. The reference is dropped after showing and on any exception, so a later
     * loadAdMobInterstitialAd creates a fresh ad instead of reusing a spent one.
     */
    public boolean showInterstitial() {
        boolean shown = false;
        try {
            if (mActivityRunningInFG && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                shown = true;
                mInterstitialAd = null;
            }
        } catch (Exception e) {
            mInterstitialAd = null;
        }
        return shown;
    }

    public boolean isInterstitialLoaded() {
        // Any exception from the ad is reported as not loaded.
        try {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private InterstitialAd newInterstitialAd(AdListener listener, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);
        return interstitialAd;
    }

    private void loadInterstitial(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            AdRequest interstialAdRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            interstitialAd.loadAd(interstialAdRequest);
        }
    }

    public void loadAdMobBannerAds() {
        // When the config disables ads, nothing is created or loaded, and a banner view that
        // already exists is kept as it is.
        if (DownloaderConfigInfo.isShowAds()) {
            // The banner view is created once and reused. Each later call sends a new request on
            // that same view.
            if (mAdMobBannerAdView == null) {
                mAdMobBannerAdView = AdMobAdsUtility.getAdMobView(this);
            }
            if (mAdMobBannerAdView != null) {
                AdRequest bannerAdRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                mAdMobBannerAdView.loadAd(bannerAdRequest);
            }
        }
    }

    /**
     * Runs only when the config enables ads. Does nothing while the held interstitial is loaded
     * or still loading. The listener and ad unit of later calls are ignored until that ad is
     * shown, fails in showInterstitial or fails to load.
     */
    protected void loadAdMobInterstitialAd(AdListener listener, String adUnitId) {
        if ((mInterstitialAd == null || !(mInterstitialAd.isLoaded() || mInterstitialAd.isLoading()))
                && DownloaderConfigInfo.isShowAds()) {
            mInterstitialAd = newInterstitialAd(listener, adUnitId);
            loadInterstitial(mInterstitialAd);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.destroy();
        }
        if (mNativeAdvancedAd != null) {
            mNativeAdvancedAd.destroy();
        }
        Log.d("Destroy", "OnDestroy called from " + getClass().getName());
        // Checked by the native ad callback, so an ad arriving after destroy is destroyed, never
        // kept or shown.
        mIsActivityDestroyed = true;
        super.onDestroy();
    }

    public void loadNativeAdvancedAd(LiveVideoMultipleLinkAdapter inRecycleViewAdapter) {
        // A request is made only when an adapter is passed or the layout contains the placeholder.
        // Otherwise the method does nothing.
        if (inRecycleViewAdapter != null || findViewById(R.id.fl_native_adplaceholder) != null) {
            AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The previous ad is released before the new one is checked, so replacing an
                    // ad never leaks the old one.
                    if (mNativeAdvancedAd != null) {
                        mNativeAdvancedAd.destroy();
                    }
                    if (mIsActivityDestroyed) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                    mNativeAdvancedAd = unifiedNativeAd;

                    // With an adapter, the ad goes into the list and the whole list refreshes.
                    // Without one, a fresh ad view is inflated and replaces everything inside the
                    // placeholder.
                    if (inRecycleViewAdapter != null) {
                        inRecycleViewAdapter.setNativeAd(mNativeAdvancedAd);
                        inRecycleViewAdapter.notifyDataSetChanged();
                    } else {
                        FrameLayout frameLayout = findViewById(R.id.fl_native_adplaceholder);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        // If the placeholder is gone by the time the ad arrives, the ad is still
                        // held in mNativeAdvancedAd but is not displayed.
                        if (frameLayout != null) {
                            AdMobAdsUtility.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        }
                    }
                }

            });
            // Video assets in the native ad start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            // Load failures are ignored, and no retry is made.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
}
