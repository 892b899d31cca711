package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Google Mobile Ads' AdRequest (the ad service is not part of this build). A request
 * never brings an ad: every load ends in {@link AdListener#onAdFailedToLoad(int)} with
 * {@link #ERROR_CODE_NO_FILL}, posted on the main looper.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> mTestDevices;

    private AdRequest(List<String> testDevices) {
        mTestDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    /** Posts the no-fill failure of a load to the listener, if there is one. */
    static void postNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static final class Builder {

        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mTestDevices);
        }
    }
}
