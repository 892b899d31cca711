/*
 * A base for full-screen player screens, built on a plain Activity rather than BaseActivity, with
 * its own banner and interstitial. initAds places a banner according to a position extra in the
 * intent, and the lifecycle callbacks pause, resume and destroy that banner. Pressing back shows
 * the interstitial if one is loaded and otherwise goes back. Closing the ad finishes the screen
 * and sets mIsFinishCallFromInterstitial.
 */
package com.belvitro.hdvideodownloader;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belvitro.hdvideodownloader.utils.AdMobAdsUtility;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

public class FullScreenAdActivity extends Activity {

    private AdView mAdMobAdsView;
    private InterstitialAd mInterstitialAd;
    /**
     * Reset to false on every showInterstitial call and set to true after the closed ad finishes
     * the screen, so subclasses can tell that finish came from the ad closing.
     */
    protected boolean mIsFinishCallFromInterstitial;

    protected boolean showFullScreenAd() {
        return showInterstitial();
    }

    protected void initAds() {
        try {
            // Defaults to -1 when the extra is absent. A value of 1 attaches the banner to the
            // toolbar button holder with the flag true, 2 attaches it to the root with the flag
            // false, and any other value shows no banner. Exceptions are swallowed, so a missing
            // view simply leaves no banner.
            int bannerPosition = getIntent().getIntExtra(StartActivityUtility.EXTRA_BANNER_AD_POS, -1);
            if (bannerPosition == 1) {
                mAdMobAdsView = AdMobAdsUtility.getAdMobViewForPlayer
                        (this, findViewById(R.id.ll_toolbar_action_buttons_holder),
                                true, "YOUR_PLAYER_BANNER_AD_UNIT_ID");
                loadAds();
            } else if (bannerPosition == 2) {
                mAdMobAdsView = AdMobAdsUtility.getAdMobViewForPlayer
                        (this, findViewById(R.id.root), false, "YOUR_PLAYER_BANNER_AD_UNIT_ID");
                loadAds();
            }
        } catch (Exception e) {
        }
    }

    private void loadAds() {
        if (mAdMobAdsView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            mAdMobAdsView.loadAd(adRequest);
        }
    }

    @Override
    protected void onPause() {
        if (mAdMobAdsView != null) {
            mAdMobAdsView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdMobAdsView != null) {
            mAdMobAdsView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdMobAdsView != null) {
            mAdMobAdsView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Unlike BaseActivity, there is no foreground check here. Returns true only when the ad was
     * shown, and the reference is dropped after showing or on an exception.
     */
    protected boolean showInterstitial() {
        boolean shown = false;
        try {
            mIsFinishCallFromInterstitial = false;
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                shown = true;
                mInterstitialAd = null;
            }
        } catch (Exception e) {
            mInterstitialAd = null;
        }
        return shown;
    }

    private void loadInterstitial(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            AdRequest interstialAdRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID").build();
            interstitialAd.loadAd(interstialAdRequest);
        }
    }

    private InterstitialAd newInterstitialAd(AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(FullScreenAdActivity.this);
        interstitialAd.setAdUnitId("YOUR_PLAYER_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(listener);
        return interstitialAd;
    }

    protected void loadInterstitialAd() {
        // Loads only when no interstitial is held. A loaded but unshown ad is kept, and after a
        // show the field is null, so the next call loads a new ad.
        if (mInterstitialAd == null) {
            mInterstitialAd = newInterstitialAd(new PlayerInterstitialAdListener());
            loadInterstitial(mInterstitialAd);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When the ad is shown, back navigation does not happen here; the listener's
            // onAdClosed finishes the screen instead.
            if (!showInterstitial()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * An inner class, so that it can call finish and set the flag on the enclosing activity.
     */
    class PlayerInterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // finish is called before the flag is set, so the flag becomes true only after the
            // finish request.
            finish();
            mIsFinishCallFromInterstitial = true;
        }
    }
}
