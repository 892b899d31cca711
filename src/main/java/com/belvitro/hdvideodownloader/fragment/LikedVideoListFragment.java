package com.belvitro.hdvideodownloader.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
        LikedVideoRecyclerViewAdapter adapter = new LikedVideoRecyclerViewAdapter();
        FavouriteVideoSqliteUtility utility = FavouriteVideoSqliteUtility.getInstance();
        utility.open();
        adapter.setData(utility.getAllLikedVideo());
        utility.close();
        View view = ListScreen.inflate(inflater, container, adapter, R.string.no_liked_videos);
        ListScreen.loaded(view, adapter.getItemCount() == 0);
        return view;
    }
}
