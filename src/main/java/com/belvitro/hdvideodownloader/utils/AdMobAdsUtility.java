package com.belvitro.hdvideodownloader.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Creates banner views in place and fills native ad views. Loading is left to the callers.
 */
public class AdMobAdsUtility {

    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * A banner at the bottom of the activity's screen, over its content; null when the activity
     * has no content view.
     */
    public static AdView getAdMobView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return adView;
    }

    /**
     * A banner with that ad unit inside the holder, at its top (atTop) or bottom; null when the
     * holder is missing or cannot hold views.
     */
    public static AdView getAdMobViewForPlayer(Activity activity, View holder, boolean atTop,
                                               String adUnitId) {
        if (!(holder instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) holder;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);

        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (group instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrap, wrap);
            params.addRule(atTop ? RelativeLayout.ALIGN_PARENT_TOP
                    : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            group.addView(adView, params);
        } else if (group instanceof FrameLayout) {
            group.addView(adView, new FrameLayout.LayoutParams(wrap, wrap,
                    (atTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL));
        } else if (group instanceof LinearLayout) {
            group.addView(adView, atTop ? 0 : group.getChildCount(),
                    new LinearLayout.LayoutParams(wrap, wrap));
        } else {
            group.addView(adView, atTop ? 0 : group.getChildCount());
        }
        return adView;
    }

    /**
     * Shows the ad's headline, body and call to action in the view's ad_headline, ad_body and
     * ad_call_to_action text views (those it holds; a missing text hides its view) and registers
     * the ad with the view.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                                   UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        if (headline != null) {
            Utility.setTextWithVisibility(headline, nativeAd.getHeadline());
            adView.setHeadlineView(headline);
        }
        TextView body = adView.findViewById(R.id.ad_body);
        if (body != null) {
            Utility.setTextWithVisibility(body, nativeAd.getBody());
            adView.setBodyView(body);
        }
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        if (callToAction != null) {
            Utility.setTextWithVisibility(callToAction, nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
        }
        adView.setNativeAd(nativeAd);
    }
}
