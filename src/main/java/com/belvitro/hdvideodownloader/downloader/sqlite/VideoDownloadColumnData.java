package com.belvitro.hdvideodownloader.downloader.sqlite;

import android.provider.BaseColumns;

/**
 * Defines table and column names for the items downloaded database.
 */
public class VideoDownloadColumnData {
	// To prevent someone from accidentally instantiating the contract class,
	// make the constructor private.
	private VideoDownloadColumnData() {
	}

	/* Inner class that defines the table contents */
	public static class VideoEntry implements BaseColumns {
		/**
		 * Existing databases keep these names, because onCreate runs only when the database file
		 * is first created.
		 */
		public static final String TABLE_NAME = "downloaddatastringsqlite";
		public static final String COLUMN_NAME_DOWN_JSON = "download_data_json";
	}
}
