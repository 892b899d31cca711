/*
 * Shows a live video's links in a list, with ads. The toolbar title comes from the intent's name
 * extra, and a RecyclerView shows the LiveVideoMultipleLinkAdapter rows. Configuration decides
 * whether a banner or a native ad inside the list is loaded, and whether an interstitial is loaded
 * as well. Back and Up both try the interstitial first; if it shows, a flag makes the ad listener
 * finish the activity when the ad closes. A tap on a row opens LiveVideoLoadingActivity with the
 * extras from the original intent.
 */
package com.belvitro.hdvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.belvitro.hdvideodownloader.adapters.LiveVideoMultipleLinkAdapter;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.config.entity.AppConfig;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when leaving was put off until an interstitial closes.
     */
    private boolean mIsActivityFinishing;
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing an ad finishes the activity only when a leave was put off; otherwise the
            // screen stays.
            if (mIsActivityFinishing)
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_ads);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Intent intent = getIntent();
            String videoname = null;
            if (intent != null) {
                videoname = intent.getStringExtra(StartActivityUtility.EXTRA_NAME);
            }
            // Without an intent or a name extra, the title falls back to "Live Video".
            actionBar.setTitle(videoname == null ? "Live Video" : videoname);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        RecyclerView rView = findViewById(R.id.list);
        LiveVideoMultipleLinkAdapter adapter = new LiveVideoMultipleLinkAdapter(this);
        rView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // layoutManager is used only for its orientation in the divider; the list gets its own
        // vertical instance.
        rView.setLayoutManager(new LinearLayoutManager(this));
        rView.addItemDecoration(new DividerItemDecoration(rView.getContext(),
                layoutManager.getOrientation()));

        AppConfig.downloadPlayerConfig(null);

        // The banner and the native ad in the list are exclusive; the config flag picks one.
        if (!DownloaderConfigInfo.isShowNativeAdInRecycleView()) {
            loadAdMobBannerAds();
        } else {
            loadNativeAdvancedAd(adapter);
        }

        // The interstitial is loaded only when enabled, and mAdListener is what finishes the
        // screen when the ad closes.
        if (DownloaderConfigInfo.isShowVideoInterstitial())
            loadAdMobInterstitialAd(mAdListener, "ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    public void onBackPressed() {
        try {
            // A true result from showInterstitial puts off leaving until onAdClosed; any exception
            // finishes the activity directly.
            if (!showInterstitial())
                super.onBackPressed();
            else {
                mIsActivityFinishing = true;
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up follows the same rule as back, and super is still called afterwards.
            if (!showInterstitial())
                finish();
            else {
                mIsActivityFinishing = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // All extras of the launching intent are copied, so the loading screen gets the same name
        // and link data.
        intent.putExtras(getIntent());
        intent.setClass(this, LiveVideoLoadingActivity.class);
        startActivity(intent);
    }
}
