package com.belvitro.hdvideodownloader.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.adapters.VideosInCollectionAdapter;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.threads.PhoneVideoMineThread;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import java.util.ArrayList;

/**
 * The videos tab: every video of the phone, newest first, as PhoneVideoMineThread finds them
 * (partial lists show while the scan runs). A row plays its video; its menu shows the details,
 * renames or deletes the file.
 */
public class PhoneVideoListFragment extends Fragment implements IVideosInPhoneListener,
        VideosInCollectionAdapter.OnListAdapterInteractionListener {

    private final ArrayList<PhoneVideoFileData> mVideos = new ArrayList<>();
    private VideosInCollectionAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mAdapter = new VideosInCollectionAdapter(mVideos, this);
        View view = ListScreen.inflate(inflater, container, mAdapter, R.string.no_videos_found);
        new PhoneVideoMineThread(this, false).start();
        return view;
    }

    @Override
    public void onPhoneVideoList(ArrayList<PhoneVideoFileData> videos, boolean partial) {
        ListScreen.show(this, mVideos, videos, partial, mAdapter);
    }

    @Override
    public void onListAdapterInteraction(PhoneVideoFileData phoneVideoFileData, int position) {
        StartActivityUtility.startPlayerActivity(getActivity(), phoneVideoFileData, position, null);
    }

    @Override
    public void showVideoDetails(PhoneVideoFileData phoneVideoFileData) {
        StartActivityUtility.launchVideoDetails(getActivity(), phoneVideoFileData);
    }

    /**
     * Nothing more to do here and in onRenamedVideo: the adapter has already changed the list that
     * it shares with this tab, and its rows.
     */
    @Override
    public void onDeleteVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
    }

    @Override
    public void onRenamedVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
    }
}
