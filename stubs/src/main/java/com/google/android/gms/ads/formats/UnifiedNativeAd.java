package com.google.android.gms.ads.formats;

/**
 * Stands in for Google Mobile Ads' unified native ad (the ad service is not part of this build).
 * The loader here never delivers one, so the class stays abstract as in the SDK; a test may
 * subclass it to hand an ad to the app's adapters.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** Frees the ad's resources. */
    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
