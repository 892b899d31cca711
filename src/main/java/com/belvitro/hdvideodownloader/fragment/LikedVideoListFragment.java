package com.belvitro.hdvideodownloader.fragment;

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
import com.belvitro.hdvideodownloader.adapters.LikedVideoRecyclerViewAdapter;
import com.belvitro.hdvideodownloader.db.FavouriteVideoSqliteUtility;

/**
 * The liked tab: the videos liked in the player, newest first. A row plays its video; its menu
 * plays it or removes it from the liked videos.
 */
public class LikedVideoListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_download_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        LikedVideoRecyclerViewAdapter adapter = new LikedVideoRecyclerViewAdapter();
        FavouriteVideoSqliteUtility utility = FavouriteVideoSqliteUtility.getInstance();
        utility.open();
        adapter.setData(utility.getAllLikedVideo());
        utility.close();
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        TextView emptyView = view.findViewById(R.id.txt_empty_list);
        emptyView.setText(R.string.no_liked_videos);
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
