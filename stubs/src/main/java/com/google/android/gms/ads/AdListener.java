package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener (the ad service is not part of this build): the
 * callbacks of an ad. With this stand-in only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    /** Called when a shown ad is closed; never happens here, as no ad is shown. */
    public void onAdClosed() {
    }

    /** Called on the main thread when a load ends without an ad. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
