/*
 * Shows three numbered link rows labelled 1 to 3 and, once an ad has been set, a fourth native ad
 * row. Positions 0 to 2 use the link layout and all share the click listener given at
 * construction; position 3 uses the ad placeholder layout. getItemCount and getItemViewType both
 * depend on the ad state, and setNativeAd sends no notification, so the extra row appears only
 * when the list is next refreshed.
 */
package com.belvitro.hdvideodownloader.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.utils.AdMobAdsUtility;

/**
 * Adapter shows multiple link for Live Videos , the adapter can store 4 items i.e. 3 links
 * for the video and one ad when ads loaded , ads are not shown
 * when none.
 */

public class LiveVideoMultipleLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;
    /**
     * Shared by all link rows; it is handed the clicked row view, and the adapter passes no
     * position.
     */
    private final View.OnClickListener mListener;
    private UnifiedNativeAd mNativeAdLoaded;

    public LiveVideoMultipleLinkAdapter(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LINK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_video_multiple_link_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View ad = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_advanced_ad_placer_holder, parent, false);
            return new ViewAdHolder(ad);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to 2 are links, labelled one higher: position 1 shows "2".
        if (position < 3) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mTextView.setText(String.valueOf(position + 1));
            viewHolder.mView.setOnClickListener(mListener);
        } else {
            ViewAdHolder viewAdHolder = (ViewAdHolder) holder;
            // Inflate a layout and add it to the parent ViewGroup.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater
                    .from(viewAdHolder.mNativeAdsPlaceHolder.getContext()).inflate(R.layout.ad_unified, null);
            if (mNativeAdLoaded != null) {
                AdMobAdsUtility.populateUnifiedNativeAdView(mNativeAdLoaded, adView);
                viewAdHolder.mNativeAdsPlaceHolder.removeAllViews();
                viewAdHolder.mNativeAdsPlaceHolder.addView(adView);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Four rows with an ad, three without.
        if (mNativeAdLoaded != null) {
            return 4;
        }
        return 3;
    }

    /**
     * No notify call here; the new count takes effect on the next refresh.
     */
    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
        mNativeAdLoaded = unifiedNativeAd;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 3 is the ad; every other position is a link.
        if (position == 3) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_LINK;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView mTextView;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = view.findViewById(R.id.txt_live_video_title);
        }
    }

    private class ViewAdHolder extends RecyclerView.ViewHolder {
        private final FrameLayout mNativeAdsPlaceHolder;

        private ViewAdHolder(View ad) {
            super(ad);
            // The placeholder layout's root view is itself cast to FrameLayout, so that root must
            // be a FrameLayout.
            mNativeAdsPlaceHolder = (FrameLayout) ad;
        }
    }
}
