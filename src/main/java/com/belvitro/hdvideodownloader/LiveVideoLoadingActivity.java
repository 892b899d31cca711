package com.belvitro.hdvideodownloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

/**
 * Opened from a link of VideoPlayerActivity with all its extras. It shows the native ad holder
 * when the config asks for it, hands a network url to an external player of the config, and
 * otherwise starts the app's own player. It finishes once it has started one, or once the config's
 * offer to install a player is answered.
 */
public class LiveVideoLoadingActivity extends BaseActivity implements DialogInterface.OnDismissListener {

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
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
