package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for Google Mobile Ads' SDK entry point (the ad service is not part of this build):
 * initialising only notes that no ads will be served.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "Ads stand-in for " + applicationCode + " in "
                + context.getPackageName() + ": no ads are served");
    }
}
