package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' VideoOptions (the ad service is not part of this build): the
 * video settings of a native ad request.
 */
public final class VideoOptions {

    private final boolean mStartMuted;

    private VideoOptions(boolean startMuted) {
        mStartMuted = startMuted;
    }

    public static final class Builder {

        private boolean mStartMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            mStartMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(mStartMuted);
        }
    }
}
