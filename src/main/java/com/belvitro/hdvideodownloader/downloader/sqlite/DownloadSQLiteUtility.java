/*
 * Saves and loads DownloadFileData records as Gson JSON in the download table, using static
 * helpers that take an already open database. insertObjectToDB serializes a record and then
 * chooses by its id. An id of -1 inserts a new row and stores the returned row id back on the
 * record; any other id rewrites the row with that id. getAllEntries rebuilds the records with the
 * largest id first and drops those that are deleted or whose file no longer exists on disk.
 */
package com.belvitro.hdvideodownloader.downloader.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;

import java.io.File;
import java.util.ArrayList;

public class DownloadSQLiteUtility {

	public static void insertObjectToDB(DownloadFileData downloadFileHelper,
										SQLiteDatabase db) {
		// Null records, records without a queue and deleted records are never written.
		if (downloadFileHelper == null
				|| downloadFileHelper.getDownloadQueue() == null
				|| downloadFileHelper.isDeleted()) {
			return;
		}
		String result;
		long dbId;
		// Serializes the record and reads its id while holding the queue's monitor. Block workers
		// hold that same monitor when they poll or re-queue blocks.
		synchronized (downloadFileHelper.getDownloadQueue()) {
			result = new Gson().toJson(downloadFileHelper);
			dbId = downloadFileHelper.getId();
		}

		if (result == null) {
			return;
		}

		// An id of -1 means the record has no row yet. SQLiteDatabase.insert also returns -1 when
		// it fails, so after a failed insert the id stays -1 and the next save tries to insert
		// again.
		if (dbId == -1) {
			long id = insertDataToDB(result, db);
			downloadFileHelper.setId(id);
		} else {
			updateDBData(dbId, result, db);
		}
	}

	private static long insertDataToDB(String json, SQLiteDatabase db) {
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(VideoDownloadColumnData.VideoEntry.COLUMN_NAME_DOWN_JSON,
				json);

		// Insert the new row, returning the primary key value of the new row
		return db.insert(VideoDownloadColumnData.VideoEntry.TABLE_NAME, null,
				values);
	}

	/**
	 * Returns the number of rows changed, which callers here ignore.
	 */
	private static long updateDBData(long id, String json, SQLiteDatabase db) {
		// New value for one column
		ContentValues values = new ContentValues();
		values.put(VideoDownloadColumnData.VideoEntry.COLUMN_NAME_DOWN_JSON,
				json);

		// Which row to update, based on the id
		String selection = VideoDownloadColumnData.VideoEntry._ID + " LIKE ?";
		String[] selectionArgs = {String.valueOf(id)};
		return db.update(VideoDownloadColumnData.VideoEntry.TABLE_NAME, values,
				selection, selectionArgs);
	}

	public static ArrayList<DownloadFileData> getAllEntries(SQLiteDatabase db) {
		ArrayList<DownloadFileData> objectList = new ArrayList<>();

		String[] projection = {VideoDownloadColumnData.VideoEntry._ID,
				VideoDownloadColumnData.VideoEntry.COLUMN_NAME_DOWN_JSON};
		// Rows come back with the largest _ID first.
		String sortOrder = VideoDownloadColumnData.VideoEntry._ID + " DESC";

		Cursor cursor = db.query(VideoDownloadColumnData.VideoEntry.TABLE_NAME,
				projection, null,
				null, null, null, sortOrder);

		if (cursor.moveToFirst()) {
			Gson gson = new Gson();
			long itemId;
			do { // cursor.move will iterate the table
				itemId = cursor.getLong(cursor
						.getColumnIndexOrThrow(VideoDownloadColumnData.VideoEntry._ID));
				String json = cursor
						.getString(cursor
								.getColumnIndex(VideoDownloadColumnData.VideoEntry.COLUMN_NAME_DOWN_JSON));

				DownloadFileData downloadFileData = gson.fromJson(json,
						DownloadFileData.class);

				// The row's _ID is set after deserializing, so it replaces any id that was stored
				// inside the JSON.
				downloadFileData.handleHalfDownloaded();
				downloadFileData.setId(itemId);
				if (!downloadFileData.isDeleted() && isFileExists(downloadFileData)) {
					objectList.add(downloadFileData);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return objectList;
	}

	/**
	 * Builds the path as location + "/" + fileName. Any exception while checking counts as
	 * "exists", so the entry is kept.
	 */
	public static boolean isFileExists(DownloadFileData downloadFileData) {
		try {
			String filePath = downloadFileData.getLocation() + "/" + downloadFileData.getFileName();
			File file = new File(filePath);
			return file.exists();
		} catch (Exception e) {
			return true;
		}
	}


	/**
	 * Returns the number of rows deleted, or 0 if the delete throws.
	 */
	public static int deleteDataFromDB(long id, SQLiteDatabase db) {
		try {
			// Define 'where' part of query.
			String selection = VideoDownloadColumnData.VideoEntry._ID + " LIKE ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = {String.valueOf(id)};
			// Issue SQL statement.
			return db.delete(VideoDownloadColumnData.VideoEntry.TABLE_NAME,
					selection, selectionArgs);
		} catch (Exception e) {
			return 0;
		}
	}
}
