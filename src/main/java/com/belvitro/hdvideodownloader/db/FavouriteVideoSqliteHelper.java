/*
 * Defines the SQLite schema for the stream, favourites and history tables and lets
 * SQLiteOpenHelper create it on first open. onUpgrade drops all three tables and runs onCreate
 * again, so any version bump discards every stored row. Table and column names are public
 * constants so query code can build its SQL from the same strings.
 */
package com.belvitro.hdvideodownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteVideoSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_COMMENTS = "comments";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STREAM_NAME = "stream_name";
    public static final String COLUMN_STREAM_URL = "stream_url";

    /**
     * The file and table names must match what is already on disk; renaming any of them makes
     * existing installs stop finding their stored data.
     */
    private static final String DATABASE_NAME = "commments.db";
    /**
     * Raising this triggers onUpgrade, which wipes all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME_FAVORATE = "Favorate";
    public static final String TABLE_NAME_HISTORY = "History";
    public static final String FAV_NAME = "NAME";
    public static final String FAV_THUMBURL = "THUMBURL";
    public static final String FAV_URL = "URL";
    public static final String FAV_TIME = "favouratetime";

    public static final String FAV_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_COMMENTS +
                    "( " + COLUMN_ID + " int primary key, " +
                    COLUMN_STREAM_NAME + " text not null, " +
                    COLUMN_STREAM_URL + " text not null);";

    /**
     * _id is typed "int primary key", not "integer primary key", so SQLite does not make it a
     * rowid alias and assigns no id itself; callers must supply one.
     */
    private static final String CREATE_FAV =
            "create table " + TABLE_NAME_FAVORATE +
                    "( " + COLUMN_ID + " int primary key, " +
                    FAV_NAME + " text not null, " +
                    FAV_TIME + " long, " +
                    FAV_THUMBURL + " text, " +
                    FAV_URL + " text not null, " +
                    FAV_SUBTITLE_PATH + " text" +
                    ");";

    /**
     * Same columns as the favourites table, so rows of either table share one layout.
     */
    private static final String CREATE_HISTORY =
            "create table " + TABLE_NAME_HISTORY +
                    "( " + COLUMN_ID + " int primary key, " +
                    FAV_NAME + " text not null, " +
                    FAV_TIME + " long, " +
                    FAV_THUMBURL + " text, " +
                    FAV_URL + " text not null, " +
                    FAV_SUBTITLE_PATH + " text" +
                    ");";

    public FavouriteVideoSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_FAV);
        database.execSQL(CREATE_HISTORY);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when a table is absent; onCreate must come
        // after the drops or its create statements would hit tables that still exist.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY);
        onCreate(db);
    }

}
