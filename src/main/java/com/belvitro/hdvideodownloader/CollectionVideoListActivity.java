/*
 * Lists the videos of one collection in a single column, with a floating button that starts the
 * player at the collection's first video. Adapter callbacks open the player or the details screen
 * and record deleted and renamed videos in two lists that are created on first use. When the user
 * leaves by the up button or back after any such change, setResultData returns the changes and the
 * collection to the caller with RESULT_OK. When nothing changed, no result is set.
 */
package com.belvitro.hdvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.belvitro.hdvideodownloader.adapters.VideosInCollectionAdapter;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import java.util.ArrayList;

public class CollectionVideoListActivity extends BaseActivity implements VideosInCollectionAdapter.OnListAdapterInteractionListener {

    private VideoCollectionData mVideoCollectionData;
    /**
     * Null until the first delete. It only grows, so once it is non-null a result is returned on
     * exit.
     */
    private ArrayList<PhoneVideoFileData> mDeletedVideoList;
    /**
     * Holds each renamed video at most once. A video that is later deleted is taken out of this
     * list, so the list can end up non-null but empty.
     */
    private ArrayList<PhoneVideoFileData> mRenamedVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_in_collection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // The collection passed under EXTRA_COLLECTION supplies the title, the subtitle, the list
        // and the play button's start video.
        mVideoCollectionData = (VideoCollectionData) intent.getSerializableExtra(StartActivityUtility.EXTRA_COLLECTION);
        final FloatingActionButton fab = findViewById(R.id.fab_add_new_download);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an empty collection, get(0) throws, the exception is caught, and the button
                // does nothing.
                try {
                    StartActivityUtility.startPlayerActivity(CollectionVideoListActivity.this, mVideoCollectionData.getVideoList().get(0), 0, mVideoCollectionData);
                } catch (Exception e) {
                }
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(mVideoCollectionData.getVideoFolderName());
            actionBar.setSubtitle(mVideoCollectionData.getNoOfVideosTxt(false));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.recycle_view_browser_history_list);
        // A grid with a span of 1 lays the items out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(new VideosInCollectionAdapter(mVideoCollectionData.getVideoList(), this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    // Scrolling down (dy > 0) hides the button and scrolling up shows it. When dy
                    // is 0 the button stays as it is.
                    if (dy > 0) {
                        if (fab.isShown()) {
                            fab.hide();
                        }
                    } else if (dy < 0) {
                        if (!fab.isShown()) {
                            fab.show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        loadAdMobBannerAds();
    }

    @Override
    public void onListAdapterInteraction(PhoneVideoFileData phoneVideoFileData, int position) {
        StartActivityUtility.startPlayerActivity(this, phoneVideoFileData, position, mVideoCollectionData);
    }

    @Override
    public void showVideoDetails(PhoneVideoFileData phoneVideoFileData) {
        StartActivityUtility.launchVideoDetails(this, phoneVideoFileData);
    }

    @Override
    public void onDeleteVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
        if (mDeletedVideoList == null) {
            mDeletedVideoList = new ArrayList<>();
        }
        // A video renamed and then deleted is reported only as deleted. contains and remove match
        // entries through PhoneVideoFileData equality.
        if (mRenamedVideoList != null && mRenamedVideoList.contains(phoneVideoFileData)) {
            mRenamedVideoList.remove(phoneVideoFileData);
        }
        mDeletedVideoList.add(phoneVideoFileData);
        // The subtitle is recomputed from the collection after each delete.
        getSupportActionBar().setSubtitle(mVideoCollectionData.getNoOfVideosTxt(false));
    }

    @Override
    public void onRenamedVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
        if (mRenamedVideoList == null) {
            mRenamedVideoList = new ArrayList<>();
        }
        // Removing before adding avoids duplicates and moves a video renamed again to the end of
        // the list.
        if (mRenamedVideoList.contains(phoneVideoFileData)) {
            mRenamedVideoList.remove(phoneVideoFileData);
        }
        mRenamedVideoList.add(phoneVideoFileData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Both branches finish the screen; the only difference is whether a result is set
            // first. super.onOptionsItemSelected still runs afterwards.
            if (mDeletedVideoList != null || mRenamedVideoList != null) {
                setResultData();
                finish();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setResultData() {
        Intent intent = new Intent();
        // An empty list leaves its extra out, but the collection is put in every result.
        if (mDeletedVideoList != null && !mDeletedVideoList.isEmpty()) {
            intent.putExtra("FOLDER_DELETED_VIDEOS_EXTRA", mDeletedVideoList);
        }
        if (mRenamedVideoList != null && !mRenamedVideoList.isEmpty()) {
            intent.putExtra("FOLDER_UPDATED_VIDEOS_EXTRA", mRenamedVideoList);
        }
        intent.putExtra(StartActivityUtility.EXTRA_COLLECTION,mVideoCollectionData);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Either list being non-null sets the result. When both exist, the result is built twice
        // with the same content, and super.onBackPressed runs in every case after that.
        if (mDeletedVideoList != null) {
            setResultData();
            finish();
        }
        if (mRenamedVideoList != null) {
            setResultData();
            finish();
        }
        super.onBackPressed();
    }
}
