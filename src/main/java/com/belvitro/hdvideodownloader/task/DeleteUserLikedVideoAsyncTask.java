/*
 * Opens the liked-videos database once, deletes each given video from it and closes it, all on a
 * background thread.
 */
package com.belvitro.hdvideodownloader.task;

import android.os.AsyncTask;

import com.belvitro.hdvideodownloader.db.FavouriteVideoSqliteUtility;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;

/**
 * Removes liked videos from the database off the UI thread.
 */
public class DeleteUserLikedVideoAsyncTask extends AsyncTask<FavouriteVideoData, Void, Void> {

    private final FavouriteVideoSqliteUtility mFavouriteVideoSqliteUtility;

    /**
     * A null utility (FavouriteVideoSqliteUtility.getInstance failed) makes the task do nothing.
     */
    public DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility utility) {
        mFavouriteVideoSqliteUtility = utility;
    }

    @Override
    protected Void doInBackground(FavouriteVideoData... videos) {
        // With no utility or no arguments, nothing is opened, so there is nothing to close.
        if (mFavouriteVideoSqliteUtility == null || videos == null) {
            return null;
        }
        // An exception stops the remaining deletes, but the finally block still closes the
        // database.
        try {
            mFavouriteVideoSqliteUtility.open();
            for (FavouriteVideoData video : videos) {
                // Null entries are skipped, so they do not abort the rest of the batch.
                if (video != null) {
                    mFavouriteVideoSqliteUtility.deleteLiked(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mFavouriteVideoSqliteUtility.close();
        }
        return null;
    }
}
