package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for Google Mobile Ads' InterstitialAd (the ad service is not part of this build). It
 * never loads: loadAd ends in the listener's onAdFailedToLoad, isLoading() is true until then,
 * isLoaded() stays false and show() shows nothing.
 */
public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        AdRequest.postNoFill(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mLoading = false;
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "The interstitial " + mAdUnitId + " has not loaded, nothing is shown in " + mContext);
    }
}
