/*
 * Reads and writes the favourites table through FavouriteVideoSqliteHelper, converting rows to and
 * from FavouriteVideoData. getInstance builds a fresh helper on every call. open must run before
 * any query method because database stays null until then, and close releases the helper
 * afterwards. insertLikedVideo adds unknown ids and, for known ids, only refreshes the stored
 * time; getAllLikedVideo reads rows back newest first by that time.
 */
package com.belvitro.hdvideodownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public class FavouriteVideoSqliteUtility {

    private SQLiteDatabase database;
    private FavouriteVideoSqliteHelper dbHelper;

    private String[] allColumns = {FavouriteVideoSqliteHelper.COLUMN_ID,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_NAME,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_URL};

    /**
     * Order must match the indices 0 to 5 read in cursorToFav.
     */
    private String[] favAllColumInfo = {FavouriteVideoSqliteHelper.COLUMN_ID,
            FavouriteVideoSqliteHelper.FAV_NAME,
            FavouriteVideoSqliteHelper.FAV_TIME,
            FavouriteVideoSqliteHelper.FAV_THUMBURL,
            FavouriteVideoSqliteHelper.FAV_URL,
            FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH};

    private FavouriteVideoSqliteUtility(Context context) {
        dbHelper = new FavouriteVideoSqliteHelper(context);
    }

    /**
     * Each call returns a separate, unopened instance with its own helper, or null if construction
     * throws.
     */
    public static FavouriteVideoSqliteUtility getInstance() {
        try {
            return new FavouriteVideoSqliteUtility(VideoDownloadApplication.getContext());
        } catch (Exception ignore) {

        }
        return null;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Example: if id 7 is not stored, insert returns its row id and nothing else happens. If id 7
     * is already stored, the insert is skipped, lInsertId stays -1, and updateFav rewrites only
     * the time, leaving the name and URLs as they were. An insert that fails and returns -1 also
     * falls through to the update.
     */
    public void insertLikedVideo(FavouriteVideoData inFavouriteVideoData) {
        // stays negative when the row already exists, so it gets updated instead
        long lInsertId = -1;
        if (isPresent(inFavouriteVideoData.getId(), FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE) == false) {
            ContentValues values = new ContentValues();
            values.put(FavouriteVideoSqliteHelper.COLUMN_ID, inFavouriteVideoData.getId());
            values.put(FavouriteVideoSqliteHelper.FAV_NAME, inFavouriteVideoData.getName());
            values.put(FavouriteVideoSqliteHelper.FAV_THUMBURL, inFavouriteVideoData.getThumbUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_URL, inFavouriteVideoData.getUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_TIME, inFavouriteVideoData.getInsertedTime());
            values.put(FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH, inFavouriteVideoData.getSubTitlePath());
            lInsertId = database.insert(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, null, values);
        }
        if (lInsertId < 0) {
            updateFav(inFavouriteVideoData);
        }
    }

    /**
     * Any query error counts as absent, so insertLikedVideo then tries the insert and, if that
     * fails, the update.
     */
    private boolean isPresent(long rowId, String inTableName) {
        try {
            String sql = "select 1 from " + inTableName + " where " + FavouriteVideoSqliteHelper.COLUMN_ID + "=?";
            Cursor cursor = database.rawQuery(sql, new String[]{Long.toString(rowId)});
            boolean exists = (cursor.getCount() > 0);
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateFav(FavouriteVideoData inFavouriteVideoData) {
        ContentValues values = new ContentValues();
        values.put(FavouriteVideoSqliteHelper.FAV_TIME, inFavouriteVideoData.getInsertedTime());
        // LIKE without wildcards acts as a text match, so id 7 matches "7" but not 17.
        String where = FavouriteVideoSqliteHelper.COLUMN_ID + " LIKE ?";
        String whereArgs[] = {String.valueOf(inFavouriteVideoData.getId())};

        database.update(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, values, where, whereArgs);

    }

    public void deleteLiked(FavouriteVideoData inFavouriteVideoData) {

        long id = inFavouriteVideoData.getId();
        // The id is a long written straight into the clause; when no row has it, nothing is
        // deleted.
        database.delete(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, FavouriteVideoSqliteHelper.COLUMN_ID
                + " = " + id, null);
    }

    /**
     * Returns null, not an empty list, when the query itself fails, for example if open was never
     * called; rows that fail to map are skipped one by one.
     */
    public ArrayList<FavouriteVideoData> getAllLikedVideo() {
        try {
            ArrayList<FavouriteVideoData> likedVideos = new ArrayList<>();
            Cursor cursor = database.query(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE,
                    favAllColumInfo, null, null, null, null,
                    FavouriteVideoSqliteHelper.FAV_TIME + " DESC");
            // On an empty table isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    likedVideos.add(cursorToFav(cursor));
                } catch (Exception ignore) {

                }
                cursor.moveToNext();
            }
            cursor.close();
            return likedVideos;
        } catch (Exception e) {

        }
        return null;
    }

    private FavouriteVideoData cursorToFav(Cursor cursor) {
        int nId = cursor.getInt(0);
        String favName = cursor.getString(1);
        long insertedTime = cursor.getLong(2);
        String thumbUrl = cursor.getString(3);
        String url = cursor.getString(4);
        String subTitlePath = cursor.getString(5);
        return new FavouriteVideoData(nId, favName, thumbUrl, url, insertedTime, subTitlePath);
    }
}
