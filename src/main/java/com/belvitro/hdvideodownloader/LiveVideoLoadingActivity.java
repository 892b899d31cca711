package com.belvitro.hdvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

/**
 * Opened from a link of VideoPlayerActivity with all its extras. It shows the native ad holder
 * when the config asks for it, hands a network url to an external player of the config, and
 * otherwise starts the app's own player; then it finishes.
 */
public class LiveVideoLoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_loading);
        if (DownloaderConfigInfo.getAdFlagForLoadingActivity() == 1) {
            findViewById(R.id.fl_native_adplaceholder).setVisibility(View.VISIBLE);
            loadNativeAdvancedAd(null);
        }
        String url = getIntent().getStringExtra(StartActivityUtility.EXTRA_URL);
        boolean isNetworkUrl = url != null && url.startsWith("http");
        if (!isNetworkUrl || !DownloaderConfigInfo.playNetworkURI(this, url)) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }
}
