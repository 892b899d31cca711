/*
 * Lists the user's liked videos with thumbnail and name, opens the player when a row is tapped,
 * and offers a popup to open the video or remove it from the liked list. setData only stores the
 * list reference the adapter then reads from. Removing starts DeleteUserLikedVideoAsyncTask with
 * the item and immediately drops the entry from that same list, notifying its former position.
 */
package com.belvitro.hdvideodownloader.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.cache.VideoThumbUtility;
import com.belvitro.hdvideodownloader.db.FavouriteVideoSqliteUtility;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;
import com.belvitro.hdvideodownloader.task.DeleteUserLikedVideoAsyncTask;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.utils.Utility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.util.ArrayList;

public class LikedVideoRecyclerViewAdapter extends RecyclerView.Adapter<LikedVideoRecyclerViewAdapter.ViewHolder> {

    private ArrayList<FavouriteVideoData> mFavouriteVideoDataArrayList;

    @Override
    @NonNull
    public ViewHolder
    onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_video_in_media_directory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (mFavouriteVideoDataArrayList != null) {
            return mFavouriteVideoDataArrayList.size();
        }
        return 0;
    }

    /**
     * Clears the bound item and the thumbnail bitmap so a reused row does not show the previous
     * image; any error here is ignored.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            holder.mItem = null;
            if(holder.mIVPreviewVideoImage != null){
                holder.mIVPreviewVideoImage.setImageBitmap(null);
            }
        }catch (Exception e){

        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The thumbnail URL is set on the view before VideoThumbUtility.getImage is called, which
        // receives only the view; the count text is given an empty string.
        if(mFavouriteVideoDataArrayList != null){
            holder.mItem = mFavouriteVideoDataArrayList.get(position);
            if (holder.mItem != null) {
                holder.mIVPreviewVideoImage.setUrl(holder.mItem.getThumbUrl());
                VideoThumbUtility.getImage(holder.mIVPreviewVideoImage);
                Utility.setTextWithVisibility(holder.mTxtVideoName,holder.mItem.getName());
                Utility.setTextWithVisibility(holder.mTxtNoVideos,"");
                holder.mImgMoreImage.setOnClickListener(holder);
            }

        }
        // Set even when no item was bound, and it reads holder.mItem at tap time, so the player
        // starts with whatever item the holder holds then.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtility.startPlayerActivity(holder.mView.getContext(),holder.mItem);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View mView;
        private final IVVideoThumbView mIVPreviewVideoImage;
        private FavouriteVideoData mItem;
        private final TextView mTxtVideoName;
        private final TextView mTxtNoVideos;
        private final ImageView mImgMoreImage;
        /**
         * Separate anchor view that positions the popup instead of the tapped image.
         */
        private final View mPopupAnchor;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mIVPreviewVideoImage = view.findViewById(R.id.iv_preview_video);
            mTxtVideoName = view.findViewById(R.id.txt_video_file_name);
            mTxtNoVideos = view.findViewById(R.id.txt_no_of_video);
            mImgMoreImage = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);

        }

        @Override
        public void onClick(final View v) {
            // A new popup is built on every tap.
            final PopupMenu popupMenu = new PopupMenu(v.getContext(),mPopupAnchor);
            popupMenu.getMenuInflater().inflate(R.menu.player_user_liked_popup_menu,popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.action_open_video){
                        StartActivityUtility.startPlayerActivity(v.getContext(),mItem);
                    }else if(item.getItemId() == R.id.action_remove_liked){
                  // Storage deletion runs as a task while the list entry goes at once; the index
                  // is read before remove so notifyItemRemoved gets the old position, e.g.
                  // removing the third of five entries notifies position 2.
                  new DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility.getInstance()).execute(mItem);

                        // remove item from list and update liked list

                        int index = mFavouriteVideoDataArrayList.indexOf(mItem);
                        mFavouriteVideoDataArrayList.remove(mItem);
                        LikedVideoRecyclerViewAdapter.this.notifyItemRemoved(index);
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Stores the reference only and sends no change notification.
     */
    public void setData(ArrayList<FavouriteVideoData> inUserLikedVideoDataArrayList) {
        mFavouriteVideoDataArrayList = inUserLikedVideoDataArrayList;
    }

}
