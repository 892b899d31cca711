/*
 * Shows a private copy of the links given to setData. Each row shows the title above the url, or
 * the url twice when the title is null or empty. Each holder attaches the shared click listener to
 * its row, plus a delete handler that asks deleteRow to remove the row at its current adapter
 * position. mIsBookmarks picks whether the bookmark table or the visited-link table is touched.
 * Deletes do nothing until setHistoryHandler has supplied a helper.
 */
package com.belvitro.hdvideodownloader.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;
import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of visited links or of bookmarks. Each row is tagged with its WebHistoryLinkData and a tap
 * goes to the given listener; the row's delete control removes it from the list and, through the
 * helper from setHistoryHandler, from the matching table.
 */
public class WebHistoryAdapter extends RecyclerView.Adapter<WebHistoryAdapter.ViewHolder> {
    /**
     * Fixed at construction, so one adapter only ever deletes from one table.
     */
    private final boolean mIsBookmarks;
    private final View.OnClickListener mListener;
    /**
     * A copy, so later changes to the list passed to setData do not affect the rows.
     */
    private final List<WebHistoryLinkData> mLinks = new ArrayList<>();
    private BrowserHistorySqliteHelper mHistoryHandler;

    public WebHistoryAdapter(boolean isBookmarks, View.OnClickListener listener) {
        mIsBookmarks = isBookmarks;
        mListener = listener;
    }

    public void setHistoryHandler(BrowserHistorySqliteHelper helper) {
        mHistoryHandler = helper;
    }

    /**
     * Replaces the rows with a copy of links and refreshes the view.
     */
    public void setData(List<WebHistoryLinkData> links) {
        mLinks.clear();
        if (links != null) {
            mLinks.addAll(links);
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.web_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WebHistoryLinkData link = mLinks.get(position);
        String title = link.getTitle();
        holder.mTxtTitle.setText(title != null && !title.isEmpty() ? title : link.getUrl());
        holder.mTxtUrl.setText(link.getUrl());
        // The shared click listener receives only the view, so the tag is how it learns which link
        // was tapped.
        holder.itemView.setTag(link);
    }

    @Override
    public int getItemCount() {
        return mLinks.size();
    }

    private void deleteRow(int position) {
        // Nothing is deleted without a handler, for NO_POSITION (-1) from a holder being removed,
        // or for an index past the end.
        if (mHistoryHandler == null || position < 0 || position >= mLinks.size()) {
            return;
        }
        String url = mLinks.get(position).getUrl();
        // The row leaves the list only after the database call returns without an exception; on
        // failure the row stays and the trace is printed.
        try {
            if (mIsBookmarks) {
                mHistoryHandler.deleteBookmark(url);
            } else {
                mHistoryHandler.deleteVisitedLink(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mLinks.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTxtTitle;
        private final TextView mTxtUrl;

        private ViewHolder(View view) {
            super(view);
            mTxtTitle = view.findViewById(R.id.title);
            mTxtUrl = view.findViewById(R.id.url);
            // All rows share one listener, which reads the tag set in onBindViewHolder.
            view.setOnClickListener(mListener);
            view.findViewById(R.id.iv_delete_history_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRow(getAdapterPosition());
                }
            });
        }
    }
}
