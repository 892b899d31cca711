/*
 * Binds each PhoneVideoFileData of the caller's list to a row holder and routes the holder's
 * clicks. A row tap goes to the listener with its adapter position. The more control opens a popup
 * whose entries show details through the listener or run this adapter's rename and delete dialogs.
 * Rename and delete act on the file first, then update the shared list and notify the affected
 * row, then call the listener with the index found by indexOf. Each holder keeps its bound item in
 * mItem, which is cleared on recycling so late clicks are ignored.
 */
package com.belvitro.hdvideodownloader.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.cache.VideoThumbUtility;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.utils.Utility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the videos of one collection: thumbnail, name and size. A row tap plays the video; the
 * row menu shows details, renames the file on disk or deletes it. The list is kept as given, so
 * a deleted video leaves the caller's list too.
 */
public class VideosInCollectionAdapter extends RecyclerView.Adapter<VideosInCollectionAdapter.ViewHolder> {

    /**
     * Callbacks to the screen hosting the list. For onDeleteVideo and onRenamedVideo, pos is the
     * item's index found before the change, or -1 when it was not in the list.
     */
    public interface OnListAdapterInteractionListener {
        void onListAdapterInteraction(PhoneVideoFileData phoneVideoFileData, int position);

        void showVideoDetails(PhoneVideoFileData phoneVideoFileData);

        void onDeleteVideo(PhoneVideoFileData phoneVideoFileData, int pos);

        void onRenamedVideo(PhoneVideoFileData phoneVideoFileData, int pos);
    }

    /**
     * Not copied: deletes remove entries from the caller's own list. May be null, which
     * getItemCount treats as empty.
     */
    private final ArrayList<PhoneVideoFileData> mVideoList;
    private final OnListAdapterInteractionListener mListener;

    public VideosInCollectionAdapter(ArrayList<PhoneVideoFileData> videoList, OnListAdapterInteractionListener listener) {
        mVideoList = videoList;
        mListener = listener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_video_in_media_directory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhoneVideoFileData item = mVideoList.get(position);
        holder.mItem = item;
        // The path is set on the view first, because getImage receives only the view.
        holder.mIVPreviewVideoImage.setUrl(item.getFilePath());
        VideoThumbUtility.getImage(holder.mIVPreviewVideoImage);
        Utility.setText(holder.mTxtVideoName, item.getFileName());
        Utility.setText(holder.mTxtVideoSize, Utility.formatBytes(item.getFileSize()));
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clearing the item makes clicks on a recycled holder do nothing; clearing the path and
        // bitmap keeps an old thumbnail from showing in a reused row.
        holder.mItem = null;
        holder.mIVPreviewVideoImage.setUrl(null);
        holder.mIVPreviewVideoImage.setImageBitmap(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mVideoList != null ? mVideoList.size() : 0;
    }

    /**
     * Asks for a new name (the extension is kept) and renames the file in its folder.
     */
    private void showRenameDialog(final Context context, final PhoneVideoFileData item) {
        final File file = new File(item.getFilePath());
        String name = file.getName();
        // Example: clip.final.mp4 gives extension .mp4 and text clip.final. A leading dot, as in
        // .hidden (dot 0), or no dot keeps the whole name with an empty extension.
        int dot = name.lastIndexOf('.');
        final String extension = dot > 0 ? name.substring(dot) : "";
        final EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(dot > 0 ? name.substring(0, dot) : name);
        editText.selectAll();
        FrameLayout container = new FrameLayout(context);
        // 20dp converted to pixels; with density 2.0 this is 40px at the sides and 20px at the
        // top.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText);
        new AlertDialog.Builder(context)
                .setTitle(R.string.media_rename_video)
                .setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed before the checks, so input of only spaces counts as empty.
                        renameVideo(context, item, file, editText.getText().toString().trim(), extension);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void renameVideo(Context context, PhoneVideoFileData item, File file, String newName, String extension) {
        // A separator would place the file in another folder, so such names are refused.
        if (newName.isEmpty() || newName.contains(File.separator)) {
            Toast.makeText(context, R.string.media_invalid_file_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // The extension is added unless it was typed: clip becomes clip.mp4, while clip.MP4 is
        // kept as typed. With an empty extension, endsWith("") is true and nothing is added.
        if (!newName.toLowerCase().endsWith(extension.toLowerCase())) {
            newName += extension;
        }
        File target = new File(file.getParentFile(), newName);
        // Same name as before: returns with no toast and no callback.
        if (target.equals(file)) {
            return;
        }
        // Refuses to overwrite another file.
        if (target.exists()) {
            Toast.makeText(context, R.string.media_file_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!file.renameTo(target)) {
            Toast.makeText(context, R.string.media_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The item changes only after renameTo succeeds, so its data matches the disk.
        item.setRenamedFile(target.getAbsolutePath(), target.getName());
        // indexOf matches by equals; at -1 no row is refreshed and only the listener is told.
        int pos = mVideoList.indexOf(item);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
        if (mListener != null) {
            mListener.onRenamedVideo(item, pos);
        }
    }

    /**
     * Asks for confirmation, deletes the file and takes the video off the list.
     */
    private void showDeleteDialog(final Context context, final PhoneVideoFileData item) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(context.getString(R.string.media_delete_video_message, item.getFileName()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(item.getFilePath());
                        // A file that is already gone is not an error, and its row is still
                        // removed. Only a failed delete of an existing file stops here.
                        if (file.exists() && !file.delete()) {
                            Toast.makeText(context, R.string.media_delete_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Looked up at confirmation time, since the list may have changed while
                        // the dialog was open.
                        int pos = mVideoList.indexOf(item);
                        if (pos >= 0) {
                            mVideoList.remove(pos);
                            notifyItemRemoved(pos);
                        }
                        if (mListener != null) {
                            mListener.onDeleteVideo(item, pos);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private final View mView;
        private final IVVideoThumbView mIVPreviewVideoImage;
        private final TextView mTxtVideoName;
        private final TextView mTxtVideoSize;
        private final ImageView mImgMoreOptions;
        private final View mPopupAnchor;
        private PhoneVideoFileData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIVPreviewVideoImage = view.findViewById(R.id.iv_preview_video);
            mTxtVideoName = view.findViewById(R.id.txt_video_file_name);
            mTxtVideoSize = view.findViewById(R.id.txt_no_of_video);
            mImgMoreOptions = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
            mView.setOnClickListener(this);
            mImgMoreOptions.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItem == null) {
                return;
            }
            if (v == mImgMoreOptions) {
                // Anchors on the separate anchor view when the layout has one, otherwise on the
                // tapped control.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), mPopupAnchor != null ? mPopupAnchor : v);
                popupMenu.inflate(R.menu.player_video_in_collection_popup_menu);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            } else if (mListener != null) {
                // NO_POSITION while the row is being removed or the data is changing; such taps
                // are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onListAdapterInteraction(mItem, position);
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Read once; null when the row was recycled while the popup was open.
            PhoneVideoFileData item = mItem;
            if (item == null) {
                return false;
            }
            int itemId = menuItem.getItemId();
            if (itemId == R.id.action_video_details) {
                if (mListener != null) {
                    mListener.showVideoDetails(item);
                }
                return true;
            } else if (itemId == R.id.action_rename_video) {
                showRenameDialog(mView.getContext(), item);
                return true;
            } else if (itemId == R.id.action_delete_video) {
                showDeleteDialog(mView.getContext(), item);
                return true;
            }
            return false;
        }
    }
}
