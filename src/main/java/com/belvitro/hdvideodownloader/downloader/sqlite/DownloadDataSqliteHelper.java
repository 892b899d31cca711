/*
 * Creates and opens the SQLite database that keeps downloads as rows with an integer id and one
 * JSON text column. Callers get it through a lazily built, process-wide instance that is tied to
 * the application context.
 */
package com.belvitro.hdvideodownloader.downloader.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;

public class DownloadDataSqliteHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "FastVideoDownload.db";
	private static final String TEXT_TYPE = " TEXT";
	/**
	 * Builds the statement that creates the single table, with _ID as INTEGER PRIMARY KEY and one
	 * TEXT column that holds the serialized download.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ VideoDownloadColumnData.VideoEntry.TABLE_NAME + " ("
			+ VideoDownloadColumnData.VideoEntry._ID
			+ " INTEGER PRIMARY KEY,"
			+ VideoDownloadColumnData.VideoEntry.COLUMN_NAME_DOWN_JSON
			+ TEXT_TYPE + " )";
	private static DownloadDataSqliteHelper smInstance;

	private DownloadDataSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling this for the first time still build only one
	 * helper.
	 */
	public static synchronized DownloadDataSqliteHelper getInstance() {
		if (smInstance == null) {
			smInstance = new DownloadDataSqliteHelper(
					VideoDownloadApplication.getContext());
		}
		return smInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Sends a downgrade to onUpgrade. Overriding this replaces SQLiteOpenHelper's default, which
	 * throws when the stored version is newer.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
}
