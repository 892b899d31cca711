package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Stands in for Google Mobile Ads' NativeAdOptions (the ad service is not part of this build):
 * the options of a native ad request.
 */
public final class NativeAdOptions {

    private final VideoOptions mVideoOptions;

    private NativeAdOptions(VideoOptions videoOptions) {
        mVideoOptions = videoOptions;
    }

    public static final class Builder {

        private VideoOptions mVideoOptions;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mVideoOptions);
        }
    }
}
