/*
 * Lists either browser history or bookmarks, chosen by a boolean intent extra, and lets the user
 * clear all entries or pick one. WebHistoryLoadAsyncTask reads the rows through a SQLite helper
 * and hands them to onDataFromDB, which fills the adapter and shows the empty message or the list.
 * The helper is shared state: it is closed in onPause and onDestroy and created again in onResume,
 * so database calls only work while the screen is resumed. The floating button asks for
 * confirmation, then deletes bookmarks or visited links, along with the WebView's stored form and
 * auth data. Tapping a row returns its URL to the caller under "url".
 */
package com.belvitro.hdvideodownloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewDatabase;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.adapters.WebHistoryAdapter;
import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;
import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;
import com.belvitro.hdvideodownloader.listeners.IUserVisitedSitesFromDBListener;
import com.belvitro.hdvideodownloader.task.WebHistoryLoadAsyncTask;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class WebHistoryListActivity extends BaseActivity implements IUserVisitedSitesFromDBListener,
        View.OnClickListener {
    /**
     * Decides the title, the adapter mode, the task query, the dialog text and what gets deleted.
     */
    private boolean isShowBookMark;

    /**
     * Closed and set to null in onPause, so it must be recreated in onResume before the next use.
     */
    private BrowserHistorySqliteHelper mHistoryDBHandler;
    private WebHistoryAdapter mHistroyRCAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_history_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isShowBookMark = getIntent().getBooleanExtra(StartActivityUtility.EXTRA_IS_DISPLAY_BOOKMARK, false);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (isShowBookMark) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.bookmark);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.history);
            }
        }


        RecyclerView rView = findViewById(R.id.recycle_view_browser_history_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rView.setLayoutManager(mLayoutManager);
        mHistoryDBHandler = new BrowserHistorySqliteHelper(VideoDownloadApplication.getContext());
        mHistroyRCAdapter = new WebHistoryAdapter(isShowBookMark, this);
        rView.setAdapter(mHistroyRCAdapter);
        // When removals empty the adapter, an empty list is passed to onDataFromDB, so the empty
        // message appears.
        mHistroyRCAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (mHistroyRCAdapter.getItemCount() == 0)
                    onDataFromDB(new ArrayList<WebHistoryLinkData>());
            }
        });
        rView.addItemDecoration(new DividerItemDecoration(this, mLayoutManager.getOrientation()));

        FloatingActionButton fab = findViewById(R.id.fab_add_new_download);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowBookMark) {
                    clearBrowsingData();
                } else {
                    clearBrowsingData();
                }
            }
        });

        // Started after the adapter and observer are in place, so the results arrive at a ready
        // list.
        new WebHistoryLoadAsyncTask(mHistoryDBHandler, isShowBookMark, this).execute();
        loadAdMobBannerAds();
    }

    @Override
    protected void onDestroy() {
        cleanUpHistoryHandler();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is released on every pause; onResume creates a new one when it is missing or
        // closed.
        cleanUpHistoryHandler();
    }

    private void cleanUpHistoryHandler() {
        if (mHistoryDBHandler != null) {
            mHistoryDBHandler.close();
            mHistoryDBHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHistoryDBHandler == null || !mHistoryDBHandler.isOpen())
            mHistoryDBHandler = new BrowserHistorySqliteHelper(VideoDownloadApplication.getContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Object mTag = v.getTag();

        // Only views tagged with a WebHistoryLinkData act; other taps are ignored.
        if (mTag != null && mTag instanceof WebHistoryLinkData) {
            WebHistoryLinkData mHistoryItem = (WebHistoryLinkData) mTag;
            Intent mIntent = new Intent();
            mIntent.putExtra("url", mHistoryItem.getUrl());
            // The caller reads the chosen URL from the "url" extra of this result.
            setResult(RESULT_OK, mIntent);

            finish();
        }
    }

    private void clearBrowsingData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isShowBookMark) {
            builder.setTitle("Clear bookmarks");
            builder.setMessage("Are you sure to delete all the bookmarks");
        } else {
            builder.setTitle(R.string.clear_browsing_data);
            builder.setMessage(R.string.are_you_sure_want_to_delete_all_the_search);
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes; cancel just closes the dialog.
                if (isShowBookMark)
                    clearBookmark();
                else
                    clearBrowserCache();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void clearBookmark() {

        // The helper field is used directly and is only valid while the activity is resumed.
        mHistoryDBHandler.deleteAllBookmark();
        onDataFromDB(new ArrayList<WebHistoryLinkData>());
        Toast.makeText(this, "Deleted all bookmarks.", Toast.LENGTH_SHORT).show();

    }

    private void clearBrowserCache() {
        mHistoryDBHandler.deleteAllUserVisitedLink();

        // Clear the databases
        WebViewDatabase mWebViewDatabase = WebViewDatabase.getInstance(this);
        mWebViewDatabase.clearFormData();
        mWebViewDatabase.clearHttpAuthUsernamePassword();
        // Saved passwords and icons are cleared only below API 18; newer versions skip these two
        // calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebViewDatabase.clearUsernamePassword();
            WebIconDatabase.getInstance().removeAllIcons();
        }

        // An empty list shows the history-empty message.
        onDataFromDB(new ArrayList<WebHistoryLinkData>());
        Toast.makeText(this, "Deleted all browsing data", Toast.LENGTH_SHORT).show();
    }

    /**
     * The load, the clear actions and a last-row delete call this. The adapter gets the handler each
     * time because onResume may have replaced it. Exceptions are ignored, leaving the view
     * unchanged.
     */
    @Override
    public void onDataFromDB(List<WebHistoryLinkData> inUserVisitedSitesLinks) {
        try {
            mHistroyRCAdapter.setHistoryHandler(mHistoryDBHandler);
            mHistroyRCAdapter.setData(inUserVisitedSitesLinks);
            // A list of 5 rows notifies insertions at positions 0 to 4; an empty list notifies
            // nothing, and only the empty message is shown.
            mHistroyRCAdapter.notifyItemRangeInserted(0, inUserVisitedSitesLinks.size());

            findViewById(R.id.progress_indicator).setVisibility(View.GONE);
            TextView no_found = findViewById(R.id.txt_search_history_empty);
            if (inUserVisitedSitesLinks.isEmpty()) {
                // The empty text matches the mode, either bookmarks or history.
                no_found.setText(isShowBookMark ? R.string.bookmark_empty : R.string.history_empty);
                no_found.setVisibility(View.VISIBLE);
            } else {
                no_found.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
