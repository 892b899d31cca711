package com.belvitro.hdvideodownloader.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.downloader.entity.VideoInWebpageData;
import com.belvitro.hdvideodownloader.downloader.helper.DownloadDialogUtility;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the videos found in a web page: name, size, a mark while the video is being downloaded,
 * a play control and a download control. The list is kept as given, so the size thread's updates
 * to its entries show on the next bind.
 */
public class WebPageVideoAdapter extends RecyclerView.Adapter<WebPageVideoAdapter.ViewHolder> {
    private final Activity mActivity;
    private final IDownloadDialogEventListener mListener;
    private ArrayList<VideoInWebpageData> mVideoList;
    private String mPageUrl;

    public WebPageVideoAdapter(Activity activity, ArrayList<VideoInWebpageData> videoList,
                               IDownloadDialogEventListener listener) {
        mActivity = activity;
        mVideoList = videoList;
        mListener = listener;
    }

    /**
     * pageUrl is handed to the download dialog as the referring page. notifyChange refreshes the
     * rows at once.
     */
    public void setData(ArrayList<VideoInWebpageData> videoList, boolean notifyChange, String pageUrl) {
        mVideoList = videoList;
        mPageUrl = pageUrl;
        if (notifyChange) {
            notifyDataSetChanged();
        }
    }

    public List<VideoInWebpageData> getVideoInfoPresentInPages() {
        return mVideoList;
    }

    /**
     * Removes the row of url. position is where it was when the removal was asked for; when the
     * list has shifted since, the row is looked up by url.
     */
    public void removeItem(int position, String url) {
        if (mVideoList == null) {
            return;
        }
        if (position < 0 || position >= mVideoList.size() || url == null
                || !url.equals(mVideoList.get(position).getUrl())) {
            position = -1;
            for (int i = 0; url != null && i < mVideoList.size(); i++) {
                if (url.equals(mVideoList.get(i).getUrl())) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            mVideoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.web_page_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoInWebpageData video = mVideoList.get(position);
        holder.mItem = video;
        holder.mTxtName.setText(video.getName());
        String size = video.getSizeStr();
        Utility.setTextWithVisibility(holder.mTxtSize, size != null ? size : "");
        holder.mTxtDownloading.setVisibility(video.isDownloading() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mVideoList != null ? mVideoList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTxtName;
        private final TextView mTxtSize;
        private final TextView mTxtDownloading;
        private VideoInWebpageData mItem;

        private ViewHolder(View view) {
            super(view);
            mTxtName = view.findViewById(R.id.txt_video_file_name);
            mTxtSize = view.findViewById(R.id.txt_video_file_size);
            mTxtDownloading = view.findViewById(R.id.txt_web_video_downloading);
            view.setOnClickListener(this);
            view.findViewById(R.id.iv_web_video_download).setOnClickListener(this);
            view.findViewById(R.id.iv_web_video_play).setOnClickListener(this);
        }

        /**
         * The play control plays the video; the download control and the rest of the row open
         * the download dialog.
         */
        @Override
        public void onClick(View v) {
            if (mItem == null) {
                return;
            }
            if (v.getId() == R.id.iv_web_video_play) {
                mListener.playVideo(mActivity, mItem.getUrl());
            } else {
                DownloadDialogUtility.showDownloadDialog(mActivity, mListener, mItem.getUrl(),
                        mItem.getName(), mPageUrl, false);
            }
        }
    }
}
