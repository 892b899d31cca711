/*
 * Shows the device's video folders in a list and keeps that list current after a folder is opened.
 * onCreateView builds the list screen around the inner FolderAdapter and starts a
 * PhoneVideoMineThread, whose folder lists come back through setDirectoryData and go to
 * ListScreen.show with mFolders and the adapter. The adapter reads mFolders directly, so every
 * change to that list must be followed by a notify call on the adapter. A row tap stores the
 * folder's path in mOpenedPath and starts the collection screen; onActivityResult later uses that
 * path to find the folder and replace or remove it.
 */
package com.belvitro.hdvideodownloader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.CollectionVideoListActivity;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.cache.VideoThumbUtility;
import com.belvitro.hdvideodownloader.listeners.IVideoDirectoryListener;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;
import com.belvitro.hdvideodownloader.threads.PhoneVideoMineThread;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.util.ArrayList;

/**
 * The folders tab: the phone's folders that hold videos, each with the thumbnail of its newest
 * video, its name and its count, as PhoneVideoMineThread finds them. A folder opens
 * CollectionVideoListActivity, whose returned collection replaces it (an emptied one leaves).
 */
public class VideoFolderListFragment extends Fragment implements IVideoDirectoryListener {

    /**
     * Lets onActivityResult tell this fragment's collection-screen result apart from any other
     * request.
     */
    private static final int REQUEST_CODE_COLLECTION = 1;
    private final ArrayList<VideoCollectionData> mFolders = new ArrayList<>();
    private final FolderAdapter mAdapter = new FolderAdapter();
    /**
     * A path rather than an index, so the folder can still be found if the list's order changed
     * while the collection screen was open.
     */
    private String mOpenedPath;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = ListScreen.inflate(inflater, container, mAdapter, R.string.no_videos_found);
        new PhoneVideoMineThread(false, this, false).start();
        return view;
    }

    @Override
    public void setDirectoryData(ArrayList<VideoCollectionData> data, boolean partial) {
        ListScreen.show(this, mFolders, data, partial, mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays -1 when no folder matches, for example after the list was replaced, and then the
        // result is ignored. If several folders match, the last one wins: with paths [A, B, C] and
        // B opened, opened ends as 1.
        int opened = -1;
        for (int i = 0; i < mFolders.size(); i++) {
            if (mFolders.get(i).getFolderPath().equals(mOpenedPath)) {
                opened = i;
            }
        }
        if (requestCode == REQUEST_CODE_COLLECTION && resultCode == Activity.RESULT_OK && data != null
                && opened >= 0) {
            VideoCollectionData folder = (VideoCollectionData) data.getSerializableExtra(StartActivityUtility.EXTRA_COLLECTION);
            // A missing or emptied collection means every video in it was deleted, so the folder
            // row goes away instead of showing zero videos.
            if (folder == null || folder.getVideoList().isEmpty()) {
                mFolders.remove(opened);
            } else {
                mFolders.set(opened, folder);
            }
            mAdapter.notifyDataSetChanged();
            // The removal may have emptied the list, so the empty state is refreshed from the new
            // size.
            ListScreen.loaded(getView(), mFolders.isEmpty());
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.player_video_in_media_directory_item, parent, false);
            // Folder rows reuse the video row layout but have no menu, so its options button is
            // hidden.
            view.findViewById(R.id.iv_action_more_options).setVisibility(View.GONE);
            // RecyclerView.ViewHolder is abstract, so an empty subclass is made; each bind looks
            // up its views again.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            VideoCollectionData folder = mFolders.get(position);
            IVVideoThumbView thumbView = holder.itemView.findViewById(R.id.iv_preview_video);
            // The first listed video supplies the thumbnail; lists built by
            // MediaUtility.getVideoFolders put the newest first. An empty folder passes null.
            thumbView.setUrl(folder.getVideoList().isEmpty() ? null
                    : folder.getVideoList().get(0).getFilePath());
            VideoThumbUtility.getImage(thumbView);
            ((TextView) holder.itemView.findViewById(R.id.txt_video_file_name)).setText(folder.getVideoFolderName());
            ((TextView) holder.itemView.findViewById(R.id.txt_no_of_video)).setText(folder.getNoOfVideosTxt(false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, not the bound one, so the row still maps to
                    // the right folder after earlier rows were removed.
                    mOpenedPath = mFolders.get(holder.getAdapterPosition()).getFolderPath();
                    Intent intent = new Intent(getActivity(), CollectionVideoListActivity.class);
                    intent.putExtra(StartActivityUtility.EXTRA_COLLECTION, mFolders.get(holder.getAdapterPosition()));
                    startActivityForResult(intent, REQUEST_CODE_COLLECTION);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFolders.size();
        }
    }
}
