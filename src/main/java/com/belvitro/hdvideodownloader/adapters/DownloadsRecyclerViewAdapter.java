/*
 * Shows each DownloadFileData as a list row and keeps that row current while the download runs.
 * Binding registers the row's ViewHolder as the item's progress listener and recycling unregisters
 * it, so progress callbacks repaint the row that is showing that item; each repaint goes through
 * the host's postRunnable before setDownloadDataToHolder copies the item's fields into the views.
 * The row's overflow button opens a popup whose resume or pause entry depends on the item's state.
 * Its actions resume, pause, share, delete or re-download through the host, which the code casts
 * mListener to as Context, Activity or NavigationMainActivity.
 */
package com.belvitro.hdvideodownloader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.NavigationMainActivity;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.cache.VideoThumbUtility;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadProgressListener;
import com.belvitro.hdvideodownloader.fragment.VideoDownloadListFragment;
import com.belvitro.hdvideodownloader.share.ShareAsyncTask;
import com.belvitro.hdvideodownloader.utils.Utility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to show listing of current download and its status , this will load DownloadFileData instances and manage progressbar.
 */
public class DownloadsRecyclerViewAdapter extends RecyclerView.Adapter<DownloadsRecyclerViewAdapter.ViewHolder> {

    /**
     * Host callback for item taps and deletions; the share and delete paths cast it
     * unconditionally to Activity and Context, so it must be the hosting activity for those
     * actions to work.
     */
    private final VideoDownloadListFragment.OnListFragmentInteractionListener mListener;
    private final VideoDownloadListFragment mVideoDownloadListFragment;
    /**
     * Held by reference, not copied: setData swaps it out and the delete dialog removes entries
     * from it directly.
     */
    private List<DownloadFileData> mDownloadFileDataList;


    public DownloadsRecyclerViewAdapter(List<DownloadFileData> items, VideoDownloadListFragment.OnListFragmentInteractionListener listener, VideoDownloadListFragment inVideoDownloadListFragment) {
        mDownloadFileDataList = items;
        mListener = listener;
        mVideoDownloadListFragment = inVideoDownloadListFragment;
    }

    @Override
    @NonNull
    public ViewHolder
    onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_view_item_downloaded_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A null entry leaves the holder as it is: no listener, click handler or text is set.
        final DownloadFileData downloadFileData = mDownloadFileDataList.get(position);
        if (downloadFileData != null) {
            // Registering the holder makes the item call onDownloadProgress on it; onViewRecycled
            // unregisters it so a reused row stops receiving the previous item's updates.
            downloadFileData.setProgressListener(holder);
            holder.mItem = downloadFileData;
            // The handler reads holder.mItem at click time rather than capturing downloadFileData,
            // so it reports whichever item is bound then.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(holder.mItem, true);
                    }
                }
            });
            setDownloadDataToHolder(holder, downloadFileData);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of an exception.
        if (mDownloadFileDataList != null) {
            return mDownloadFileDataList.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Unregister before clearing mItem; otherwise the old item would keep calling into a
        // holder that now shows a different row.
        if (holder.mItem != null) {
            holder.mItem.removeProgressListener(holder);
        }
        holder.mItem = null;

        super.onViewRecycled(holder);
    }

    /**
     * Runs on bind and again on every progress callback; each call sets every field outright and
     * never appends, so repeated calls are harmless.
     */
    private void setDownloadDataToHolder(ViewHolder holder, DownloadFileData inFileData) {
        Utility.setText(holder.mItemNameView, inFileData.getFileName());
        // The progress bar is shown only while getUIProgressStr is non-null; visibility is touched
        // only when it differs from the wanted state.
        if (inFileData.getUIProgressStr() != null) {
            if (holder.mItemProgressBar.getVisibility() == View.GONE) {
                holder.mItemProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.mItemProgressBar.getVisibility() == View.VISIBLE) {
                holder.mItemProgressBar.setVisibility(View.GONE);
            }
        }
        holder.mItemProgressBar.setProgress(inFileData.getMiProgress());
        Utility.setTextWithVisibility(holder.mItemStatusView, inFileData.getUIProgressStr());
        Utility.setText(holder.mItemStrStatus, inFileData.getStrStatus());
        Utility.setText(holder.mItemSizeView, inFileData.getSizeInfoDisplay());
        Utility.setTextWithVisibility(holder.mItemTimeLeftView, inFileData.getStrTimeLeft());
        // A thumbnail is tried only above 20 percent: at 21 the URL becomes location + "/" +
        // fileName and the view is set GONE before getImage receives it; at 20 or less the URL is
        // cleared. Any exception here is swallowed so the text and progress updates above still
        // stand.
        int proress = inFileData.getMiProgress();
        try {
            if (proress > 20) {
                holder.mVideoThumbImage.setUrl(inFileData.getLocation() + "/" + inFileData.getFileName());
                holder.mVideoThumbImage.setVisibility(View.GONE);
                VideoThumbUtility.getImage(holder.mVideoThumbImage);
            } else {
                holder.mVideoThumbImage.setUrl(null);
                VideoThumbUtility.getImage(holder.mVideoThumbImage);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * For lists under 200 entries, finished entries at progress 100 whose file no longer exists at
     * location + "/" + fileName are dropped first; at 200 or more the disk checks are skipped. The
     * caller's list is changed in place and then adopted. A null argument keeps the current list.
     */
    public void setData(ArrayList<DownloadFileData> downloadedDataArrayList) {
        if (downloadedDataArrayList != null) {
            if (downloadedDataArrayList.size() < 200) {
                // iterate backwards so removals do not skip the following entry
                for (int i = downloadedDataArrayList.size() - 1; i >= 0; i--) {
                    DownloadFileData downloadFileData = downloadedDataArrayList.get(i);
                    if (downloadFileData.isIsFinished() && downloadFileData.getMiProgress() == 100) {
                        String fileloc = downloadFileData.getLocation() + "/" + downloadFileData.getFileName();
                        File file = new File(fileloc);
                        if (file.exists() == false) {
                            downloadedDataArrayList.remove(downloadFileData);
                        }
                    }
                }
            }
            mDownloadFileDataList = downloadedDataArrayList;
            notifyDataSetChanged();
        }
    }

    private void shareDownloadFile(DownloadFileData inItem) {
        Activity activity = (Activity) mListener;
        File file = new File(inItem.getLocation() + "/" + inItem.getFileName());
        ArrayList<Uri> uris = new ArrayList<>();
        Uri fileUri = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext()
                        .getPackageName() + ".provider",
                file);
        uris.add(fileUri);
        ShareAsyncTask shareAsyncTask = new ShareAsyncTask(activity, uris);
        shareAsyncTask.execute("*/*");
    }

    /**
     * Prefers the recorded web page URL and falls back to the direct file URL; nothing happens
     * unless the host is NavigationMainActivity.
     */
    private void showRedownloadDialog(DownloadFileData inDownloadFileData) {
        if (mListener instanceof NavigationMainActivity) {
            NavigationMainActivity navigationMainActivity = (NavigationMainActivity) mListener;
            String urlOnShowDialog = inDownloadFileData.getUrl();
            if(inDownloadFileData.getWebPageUrl() != null){
                urlOnShowDialog = inDownloadFileData.getWebPageUrl();
            }
            navigationMainActivity.showDownloadDialog(urlOnShowDialog);
        }
    }

    /**
     * One row; it also serves as the item's progress listener, the overflow button's click
     * listener and the popup's item listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements IDownloadProgressListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        final View mView;
        private final TextView
                mItemStatusView;
        private final TextView mItemNameView;
        private final TextView mItemSizeView;
        private final ProgressBar mItemProgressBar;
        private final View mPopUpButton;
        private final TextView mItemStrStatus;
        private final TextView mItemTimeLeftView;
        private final IVVideoThumbView mVideoThumbImage;
        /**
         * Item currently bound, set in onBindViewHolder and cleared to null on recycling.
         */
        public DownloadFileData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemStatusView = view.findViewById(R.id.txt_download_percent);
            mItemNameView = view.findViewById(R.id.txt_video_file_name);
            mItemSizeView = view.findViewById(R.id.txt_video_file_size);
            mItemProgressBar = view.findViewById(R.id.item_progressbar);
            mPopUpButton = view.findViewById(R.id.iv_action_more_options);
            mItemStrStatus = view.findViewById(R.id.txt_download_status);
            mItemTimeLeftView = view.findViewById(R.id.txt_time_left_to_complete);
            // Only the overflow button opens the popup; taps elsewhere on the row go through the
            // handler set in onBindViewHolder.
            mPopUpButton.setOnClickListener(this);
            mVideoThumbImage = view.findViewById(R.id.iv_preview_video);
        }

        @Override
        public void onDownloadProgress() {
            // The repaint is passed to the host's postRunnable rather than run here; without a
            // host the update is dropped.
            if (mListener != null) {
                mListener.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // mItem is read when the runnable runs, so if the holder was recycled
                            // in between it may be null; the resulting exception is caught and
                            // printed.
                            setDownloadDataToHolder(ViewHolder.this, mItem);
                        } catch (Exception inE) {
                            inE.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every action works on the item bound at the moment the entry is picked.
            DownloadFileData downloadItem = mItem;
            int itemId = item.getItemId();
            if (itemId == R.id.action_resume_download) {
                downloadItem.startDownload();
                return true;
            } else if (itemId == R.id.action_pause_download) {
                downloadItem.setPauseDownloadFromUI();
                return true;
            } else if (itemId == R.id.action_delete_download) {
                showDeleteConfirmDialog(downloadItem);
                return true;
            } else if (itemId == R.id.action_share_download) {
                shareDownloadFile(downloadItem);
                return true;
            }else if (itemId == R.id.action_information) {
                // Reports the item with false, where a row tap passes true; this branch then
                // reaches return false.
                if(mListener != null){
                mListener.onListFragmentInteraction(downloadItem,false);}
            }  else if (itemId == R.id.action_redownload) {
                showRedownloadDialog(downloadItem);
                return true;
            }
            return false;
        }

        /**
         * The dialog's checkbox decides whether the file on disk is deleted along with the list
         * entry.
         */
        private void showDeleteConfirmDialog(final DownloadFileData inItem) {
            View confirmDeleteDialogView = LayoutInflater.from((Context) mListener).inflate(R.layout.dialog_layout_delete_downloaded_file, null);
            final CheckBox checkBoxConfirmDeleteBtn = confirmDeleteDialogView.findViewById(R.id.check_box_confirm_delete);
            new AlertDialog.Builder((Context)mListener)
                    .setTitle("Confirm")
                    .setMessage("Do you really want to delete download info?")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                List<DownloadFileData>  downloadFileDataArrayList = mDownloadFileDataList;
                                // The lookup uses indexOf, so matching follows
                                // DownloadFileData.equals; if the item is no longer listed, only
                                // the list removal and notify are skipped. Removing and notifying
                                // with the same index keeps RecyclerView on the right row.
                                int inIndex = downloadFileDataArrayList.indexOf(inItem);
                                if (inIndex > -1 && inIndex < downloadFileDataArrayList.size()) {
                                    downloadFileDataArrayList.remove(inIndex);
                                    notifyItemRemoved(inIndex);
                                }
                                // The item is marked deleted and the host told before the optional
                                // file removal, and the fragment then recalculates from the
                                // remaining list; any exception in these steps is swallowed.
                                inItem.setDeleted();
                                mListener.onItemDeleted(inItem);
                                if(checkBoxConfirmDeleteBtn.isChecked()){
                                    File file = new File(inItem.getLocation() + "/" + inItem.getFileName());
                                    file.delete();
                                }


                                if(mVideoDownloadListFragment != null){
                                    mVideoDownloadListFragment.handleProgress(downloadFileDataArrayList);
                                }
                            }catch (Exception e){}
                        }
                    })
                    .setView(confirmDeleteDialogView)
                    .setNegativeButton(android.R.string.no, null).show();

        }

        @Override
        public void onClick(View v) {
            showPopUp(v, this);
        }

        private void showPopUp(View inView, ViewHolder inViewHolder) {
            if (inViewHolder != null) {
                // The popup anchors to the overflow button, and resume and pause keep the
                // visibility set in the menu resource unless the checks below show one of them.
                PopupMenu popup = new PopupMenu(inView.getContext(), inViewHolder.mPopUpButton);
                popup.inflate(R.menu.download_popup_option);
                Menu menu = popup.getMenu();
                MenuItem resumeItem = menu.findItem(R.id.action_resume_download);
                MenuItem pauseItem = menu.findItem(R.id.action_pause_download);
                DownloadFileData item = inViewHolder.mItem;
                if (item != null) {
                    // For unfinished items, pause shows when the download is running, meaning not
                    // stopped, not in error and status not WAITING (compared ignoring case; a null
                    // status counts as running); otherwise resume shows. Finished items change
                    // neither entry.
                    if (!item.isIsFinished()) {
                        if (!item.ismIsStopped() && !item.ismError() && (item.getStrStatus() == null || !item.getStrStatus().equalsIgnoreCase(DownloadFileData.WAITING))) {
                            if (pauseItem != null) {
                                pauseItem.setVisible(true);
                            }
                        } else if (resumeItem != null) {
                            resumeItem.setVisible(true);
                        }
                    }
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
        }
    }

}
