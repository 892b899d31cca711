package com.belvitro.hdvideodownloader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    private View mLoadingView;
    private TextView mEmptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_download_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mAdapter = new VideosInCollectionAdapter(mVideos, this);
        recyclerView.setAdapter(mAdapter);
        mLoadingView = view.findViewById(R.id.progress_loading);
        mEmptyView = view.findViewById(R.id.txt_empty_list);
        mEmptyView.setText(R.string.no_videos_found);
        new PhoneVideoMineThread(this, false).start();
        return view;
    }

    @Override
    public void onPhoneVideoList(final ArrayList<PhoneVideoFileData> videos, final boolean partial) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideos.clear();
                    mVideos.addAll(videos);
                    mAdapter.notifyDataSetChanged();
                    if (!partial) {
                        mLoadingView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onListAdapterInteraction(PhoneVideoFileData phoneVideoFileData, int position) {
        StartActivityUtility.startPlayerActivity(getActivity(), phoneVideoFileData, position, null);
    }

    @Override
    public void showVideoDetails(PhoneVideoFileData phoneVideoFileData) {
        StartActivityUtility.launchVideoDetails(getActivity(), phoneVideoFileData);
    }

    @Override
    public void onDeleteVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
    }

    @Override
    public void onRenamedVideo(PhoneVideoFileData phoneVideoFileData, int pos) {
    }
}
