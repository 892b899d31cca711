package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for Google Mobile Ads' banner view (the ad service is not part of this build). It
 * shows nothing: loadAd ends in the listener's onAdFailedToLoad, and a destroyed view ignores
 * further loads. Nothing refreshes, so pause and resume have nothing to hold back.
 */
public class AdView extends FrameLayout {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!mDestroyed) {
            AdRequest.postNoFill(mAdListener);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
        removeAllViews();
    }
}
