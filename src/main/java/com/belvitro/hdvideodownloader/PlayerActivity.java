/*
 * Plays one video at a time in a VideoView. play stores the current url and name, shows the name
 * and starts playback. It is called once from onCreate with the intent's url, then from
 * onCompletion for each following item of the collection. mUrl and mName are the state that
 * likeVideo saves. An interstitial loads after playback starts when ads are on and the config code
 * covers all videos, or covers online videos and the url begins with http.
 */
package com.belvitro.hdvideodownloader;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.db.FavouriteVideoSqliteUtility;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

/**
 * Plays a file, a url, or a collection from a position with the platform VideoView, going on to
 * the next video of the collection when one ends. The like button keeps the video among the liked
 * ones.
 */
public class PlayerActivity extends FullScreenAdActivity implements MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    private TextView mTitleView;
    private VideoCollectionData mCollection;
    private int mPosition;
    private String mUrl;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mVideoView = findViewById(R.id.video_view);
        mTitleView = findViewById(R.id.txt_video_title);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(this);
        findViewById(R.id.iv_like_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeVideo();
            }
        });
        // Null when the intent carries no collection; playback then stops after the first video.
        mCollection = (VideoCollectionData) getIntent().getSerializableExtra(StartActivityUtility.EXTRA_COLLECTION);
        mPosition = getIntent().getIntExtra(StartActivityUtility.EXTRA_POSITION, 0);
        play(getIntent().getStringExtra(StartActivityUtility.EXTRA_URL),
                getIntent().getStringExtra(StartActivityUtility.EXTRA_NAME));
        initAds();
        int code = DownloaderConfigInfo.getInterstitialAdNumber();
        // && binds tighter than ||, so the http check applies only to SHOW_INTERSIAL_FOR_ONLINE.
        if (DownloaderConfigInfo.isShowAds() && (code == DownloaderConfigInfo.SHOW_INTERSIAL_FOR_ALL_VIDEO
                || code == DownloaderConfigInfo.SHOW_INTERSIAL_FOR_ONLINE && mUrl.startsWith("http"))) {
            loadInterstitialAd();
        }
    }

    private void play(String url, String name) {
        mUrl = url;
        // With no name, the last path segment is shown; for example, /sdcard/Movies/clip.mp4 shows
        // clip.mp4.
        mName = name != null ? name : Uri.parse(url).getLastPathSegment();
        mTitleView.setText(mName);
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Example: with 3 videos and mPosition 1, the third video plays next; at mPosition 2
        // nothing more starts.
        if (mCollection != null && mPosition + 1 < mCollection.getVideoList().size()) {
            mPosition++;
            PhoneVideoFileData next = mCollection.getVideoList().get(mPosition);
            play(next.getFilePath(), next.getFileName());
        }
    }

    private void likeVideo() {
        FavouriteVideoSqliteUtility utility = FavouriteVideoSqliteUtility.getInstance();
        utility.open();
        // The url's hashCode is the first value, so the same url always gives the same number. The
        // third argument is mUrl only when it is not an http url.
        utility.insertLikedVideo(new FavouriteVideoData(mUrl.hashCode(), mName, mUrl.startsWith("http") ? null : mUrl, mUrl,
                System.currentTimeMillis(), null));
        // Opened and closed around this single insert.
        utility.close();
        Toast.makeText(this, R.string.added_to_liked_videos, Toast.LENGTH_SHORT).show();
    }
}
