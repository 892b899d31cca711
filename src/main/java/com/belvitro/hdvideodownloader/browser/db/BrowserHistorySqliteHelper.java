package com.belvitro.hdvideodownloader.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;

import java.util.ArrayList;
import java.util.List;

/**
 * Browser database with two tables of the same shape (url, title, time): the visited links and
 * the bookmarks. Each url is stored once per table; storing it again replaces the row with the
 * newest time. Reads return rows newest first. The database is opened on first use and again
 * after close(), so a closed helper still answers.
 */
public class BrowserHistorySqliteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "browser_history.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_VISITED_LINKS = "visited_links";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_TIME = "time";

    private static final String[] LINK_COLUMNS = {COLUMN_URL, COLUMN_TITLE};
    private static final String ORDER_NEWEST_FIRST = COLUMN_TIME + " DESC, " + COLUMN_ID + " DESC";

    private boolean mClosed;

    public BrowserHistorySqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableSql(TABLE_VISITED_LINKS));
        db.execSQL(getCreateTableSql(TABLE_BOOKMARKS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISITED_LINKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        onCreate(db);
    }

    private static String getCreateTableSql(String table) {
        return "CREATE TABLE " + table + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_URL + " TEXT NOT NULL UNIQUE, " +
                COLUMN_TITLE + " TEXT, " +
                COLUMN_TIME + " INTEGER);";
    }

    /**
     * False once close() has run, until the next read or write opens the database again.
     */
    public synchronized boolean isOpen() {
        return !mClosed;
    }

    @Override
    public synchronized void close() {
        mClosed = true;
        super.close();
    }

    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        mClosed = false;
        return db;
    }

    /**
     * Stores the visited page, replacing an older row of the same url so it moves to the top.
     */
    public synchronized void visitHistoryItem(String url, String title) {
        storeLink(TABLE_VISITED_LINKS, url, title);
    }

    public synchronized void addBookmark(String url, String title) {
        storeLink(TABLE_BOOKMARKS, url, title);
    }

    private void storeLink(String table, String url, String title) {
        if (url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_TIME, System.currentTimeMillis());
        getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Visited links, newest first. A non-null filter keeps the rows whose url or title holds it
     * (ignoring case); a limit of 0 or less means no limit.
     */
    public synchronized List<WebHistoryLinkData> getVisitedLinks(String filter, int limit) {
        String selection = null;
        String[] args = null;
        if (filter != null) {
            String pattern = "%" + filter.replace("\\", "\\\\").replace("%", "\\%")
                    .replace("_", "\\_") + "%";
            selection = COLUMN_URL + " LIKE ? ESCAPE '\\' OR " + COLUMN_TITLE + " LIKE ? ESCAPE '\\'";
            args = new String[]{pattern, pattern};
        }
        return readLinks(TABLE_VISITED_LINKS, selection, args, limit);
    }

    public synchronized List<WebHistoryLinkData> getAllBookmarks() {
        return readLinks(TABLE_BOOKMARKS, null, null, 0);
    }

    private List<WebHistoryLinkData> readLinks(String table, String selection, String[] args, int limit) {
        List<WebHistoryLinkData> links = new ArrayList<>();
        Cursor cursor = getDatabase().query(table, LINK_COLUMNS, selection, args, null, null,
                ORDER_NEWEST_FIRST, limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                links.add(new WebHistoryLinkData(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return links;
    }

    public synchronized void deleteVisitedLink(String url) {
        deleteLink(TABLE_VISITED_LINKS, url);
    }

    public synchronized void deleteBookmark(String url) {
        deleteLink(TABLE_BOOKMARKS, url);
    }

    private void deleteLink(String table, String url) {
        if (url != null) {
            getDatabase().delete(table, COLUMN_URL + " = ?", new String[]{url});
        }
    }

    public synchronized void deleteAllUserVisitedLink() {
        getDatabase().delete(TABLE_VISITED_LINKS, null, null);
    }

    public synchronized void deleteAllBookmark() {
        getDatabase().delete(TABLE_BOOKMARKS, null, null);
    }
}
