/*
 * Runs an in-app web browser that watches the pages it loads for video links and lets the user
 * download them through a bound background service. Page HTML reaches Java through a JavaScript
 * bridge registered as HTMLLINKPARSER. After every page load, storePageVideos caches the found
 * videos and raises a snackbar and a counter badge. An explicit request goes through processHTML,
 * which opens a chooser dialog. Media URLs requested while a page plays are collected in
 * shouldInterceptRequest and merged into those lists, and a WebPageVideoSizeCalculateThread fills
 * file sizes into a map it shares with this activity; downloads start through InitDownloadThread,
 * which reports to the service once it is connected.
 */
package com.belvitro.hdvideodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.belvitro.hdvideodownloader.adapters.WebPageVideoAdapter;
import com.belvitro.hdvideodownloader.browser.adapter.SearchSuggestionAdapter;
import com.belvitro.hdvideodownloader.browser.db.BookmarkSqliteUtlity;
import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;
import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;
import com.belvitro.hdvideodownloader.browser.listener.WebPageVideoSizeCalculateListener;
import com.belvitro.hdvideodownloader.browser.utils.BlockWebLinkUtility;
import com.belvitro.hdvideodownloader.browser.utils.WebBrowserUtility;
import com.belvitro.hdvideodownloader.browser.utils.WebHistoryUpdateTask;
import com.belvitro.hdvideodownloader.browser.utils.WebPageVideoSorter;
import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.config.UserPreferedSettingsInfo;
import com.belvitro.hdvideodownloader.downloader.DownloadServiceBinder;
import com.belvitro.hdvideodownloader.downloader.entity.VideoInWebpageData;
import com.belvitro.hdvideodownloader.downloader.entity.WebpageVideoSizeData;
import com.belvitro.hdvideodownloader.downloader.helper.DownloadDialogUtility;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadDialogEventListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadStartListener;
import com.belvitro.hdvideodownloader.downloader.thread.WebPageVideoSizeCalculateThread;
import com.belvitro.hdvideodownloader.threads.InitDownloadThread;
import com.belvitro.hdvideodownloader.utils.Constants;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.PermissionUtility;
import com.belvitro.hdvideodownloader.utils.Settings;
import com.belvitro.hdvideodownloader.utils.StartActivityUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

/**
 * Implements the download-dialog, download-start, click, dialog-dismiss, swipe-refresh and
 * size-calculation callbacks itself, so it passes itself as the listener to the download dialog,
 * the video adapter, the popup header buttons, the snackbar action and the size thread.
 */
public class WebBrowserActivity extends BaseActivity implements
        IDownloadDialogEventListener, IDownloadStartListener, View.OnClickListener,
        DialogInterface.OnDismissListener, SwipeRefreshLayout.OnRefreshListener, WebPageVideoSizeCalculateListener {
    /**
     * Last started URL that begins with "http"; a non-http start such as about:blank keeps the
     * previous value. It is the page URL given to video extraction and to a newly started size
     * thread.
     */
    private String mCurrentPageUrl;
    /**
     * Set in onDestroy; download dialogs raised from WebView callbacks are skipped once it is
     * true.
     */
    private boolean isDestroyed;
    /**
     * Most recent download initializer, kept so the service connection can hand it the service if
     * binding completes after the download was started.
     */
    private InitDownloadThread mInitDownloadThread;
    /**
     * Media URLs seen in intercepted requests for the current page, capped at ten by
     * addUrlToVideoList and cleared when the page changes; created lazily, so it may be null.
     */
    private Stack<String> mStoredUrlPlayingInWeb;
    /**
     * Set by the service connection and null until binding completes.
     */
    private VideoDownloadService mBGVideoDownloadService;
    /**
     * Videos found in the current page by the last extraction; null before any page finished,
     * empty when none were found.
     */
    private ArrayList<VideoInWebpageData> mVideoInWebpageDataList;
    /**
     * URLs whose download has started, used to flag list entries as already downloading.
     */
    private final ArrayList<String> mCurDownloadingUrl = new ArrayList<>();
    private BookmarkSqliteUtlity mBookmarkHandler;
    private WebView mWebView;
    private EditText mUrlDisplayEditText;
    private ImageView mHeaderForward;
    private ImageView mHeaderMenuBack;
    private ImageView mHeaderBookmark;
    private ImageView mMoreOptionsView;
    private TextView mTextViewNoOfVideos;
    private ListPopupWindow mOptionMenuPopupWindow;
    private String mPageTitle;
    private View mMainLayout;
    /**
     * URL of the page as reported when its title arrives; used for bookmarking, for the
     * page-change check in request interception and for special-URL removal.
     */
    private String mCurPageUrl;
    /**
     * Page URL the cached video list was built for; handed to the adapter when the list opens from
     * the snackbar or the back key.
     */
    private String mCachedLinksWebpageUrl;
    private Snackbar mSnackBar;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;
    private View mHelpGuideRelativeLayoutParent;
    private LinearLayout mAutoCompleteLinearLayoutParent;
    private SearchSuggestionAdapter mSearchSuggestionAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    private View mSearchIndicatorView;
    /**
     * URL captured when the user asked for videos, so the chooser names the page the request was
     * made on even if navigation happens before the bridge answers.
     */
    private String mVideoWebpageUrl;
    private WebPageVideoAdapter mWebPageVideoAdapter;
    private AlertDialog mVideoListDialog;
    private WebPageVideoSizeCalculateThread mWebPageVideoSizeCalculateThread;
    /**
     * Sizes and content types keyed by video URL, shared with the size thread; every access in
     * this class locks on the map itself.
     */
    private final HashMap<String, WebpageVideoSizeData> mVideoFileSizeInfoHash = new HashMap();
    /**
     * True when leaving was deferred until an interstitial closes; mAdListener then finishes the
     * activity.
     */
    private boolean mIsActivityFinishing;
    /**
     * Set when the video list dialog opens and cleared when a download is initialized; onDismiss
     * re-shows the found-videos snackbar only while it is set.
     */
    private boolean mVideoDetectorIgnored;
    /**
     * Set once the list dialog has been shown; from then on the back key no longer opens it
     * automatically.
     */
    private boolean mIsVideoUrlListShown;
    private BlockWebLinkUtility mBlockWebLinkUtility;
    private BrowserHistorySqliteHelper mBrowserHtrySqliteHelper;
    private SwipeRefreshLayout mSwipeToRefresh;
    /**
     * Every URL whose load starts, about:blank included; used to pick the hint toast when a page
     * looks empty.
     */
    private String mCurUrl;
    /**
     * Binding is asynchronous, so a download started before it completes gets a null listener;
     * onServiceConnected passes the service to the existing initializer once it arrives.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            WebBrowserActivity.this.mBGVideoDownloadService = ((DownloadServiceBinder) service)
                    .getService();
            if (WebBrowserActivity.this.mInitDownloadThread != null) {
                WebBrowserActivity.this.mInitDownloadThread
                        .setDownloadListener(WebBrowserActivity.this.mBGVideoDownloadService);
            }
        }
    };

    /**
     * Finishes the activity after the interstitial closes if the user was leaving when it was
     * shown; otherwise closing the ad just returns to the page.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mIsActivityFinishing) {
                finish();
            }
        }
    };

    /**
     * The service is started and bound before any view exists so it has time to connect before a
     * download starts. The autocomplete view must be found and initBookmark must run before
     * initializeSearchSuggestions, which hands mBookmarkHandler to the adapter. initialize creates
     * the WebView that later listeners use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startBGVideoDownloadService();
        setContentView(R.layout.activity_web_browser_layout);
        this.mBlockWebLinkUtility = new BlockWebLinkUtility();
        // Keeps the keyboard down on entry; the search layout opens it explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.mWebPageVideoAdapter = new WebPageVideoAdapter(this, null, this);
        this.mSwipeToRefresh = findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefresh.setOnRefreshListener(this);
        this.mMainLayout = findViewById(R.id.private_browser_main_layout);
        this.mHelpGuideRelativeLayoutParent = findViewById(R.id.rl_step_by_step_guide_text);
        // The help overlay keeps its layout visibility unless the launching intent asks to show
        // it.
        if (getIntent().getBooleanExtra(WebBrowserUtility.IS_SHOW_HELP, false)) {
            this.mHelpGuideRelativeLayoutParent.setVisibility(View.VISIBLE);
        }
        this.mAutoCompleteLinearLayoutParent = findViewById(R.id.ll_autocomplete_view_holder);
        this.mUrlDisplayEditText = findViewById(R.id.edit_text_search_type_url);
        View searchBarView = findViewById(R.id.browser_search_bar_top_view);
        this.mMoreOptionsView = findViewById(R.id.iv_more_menu_options);
        findViewById(R.id.rl_no_of_videos_present_view).setOnClickListener(this);
        this.mTextViewNoOfVideos = findViewById(R.id.txt_no_of_videos_present);
        findViewById(R.id.iv_clear_auto_complete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebBrowserActivity.this.mAutoCompleteTextView.setText("");
            }
        });
        this.mSearchIndicatorView = findViewById(R.id.search_edit_text_divider);
        searchBarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAutoCompleteTextLayout();
            }
        });
        // Long press opens the same search layout; returning false leaves the event unconsumed, so
        // default long-click handling still runs.
        searchBarView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                showAutoCompleteTextLayout();
                return false;
            }
        });
        this.mAutoCompleteTextView = findViewById(R.id.ac_search_video_display);
        initBookmark();
        initializeSearchSuggestions(this.mAutoCompleteTextView);
        this.mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Accepts any IME submit action or a hardware Enter key-down; anything else
                // returns false so the editor's default handling runs.
                if ((action == EditorInfo.IME_ACTION_GO) || (action == EditorInfo.IME_ACTION_DONE) || (action == EditorInfo.IME_ACTION_NEXT) || (action == EditorInfo.IME_ACTION_SEND) || (action == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    Editable text = mAutoCompleteTextView.getText();
                    // Empty text is consumed without loading anything, so the search layout stays
                    // open.
                    if ((text != null) && (text.toString().isEmpty())) {
                        return true;
                    }
                    // The text is copied into the URL bar because showUrl reads it from there, not
                    // from the autocomplete view.
                    mAutoCompleteLinearLayoutParent.setVisibility(View.GONE);
                    mUrlDisplayEditText.setText(text);
                    showUrl();
                    hideKeyBoard();
                    mAutoCompleteTextView.dismissDropDown();
                    hideAutoCompleteLayout();
                    return true;
                }
                return false;
            }
        });
        this.mSearchIndicatorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideAutoCompleteLayout();
                hideKeyBoard();
            }
        });
        FloatingActionButton fabAddVideo = findViewById(R.id.fab_add_new_download);
        // When the config disables the download button it is hidden, and the counter badge opens
        // the downloads screen instead of the video list.
        if (DownloaderConfigInfo.isDownloadBtnEnabled()) {
            fabAddVideo
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showVideosInPage();
                        }
                    });
        } else {
            fabAddVideo.hide();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initialize();
        loadAdMobBannerAds();
        // An interstitial is loaded up front so the back key or Exit can show it; the listener
        // defers finishing until it closes.
        loadAdMobInterstitialAd(this.mAdListener, "ca-app-pub-0000000000000000/0000000000");
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        }
        // Needs mMoreOptionsView, found above, to attach the menu click.
        initOptionsPopup();
    }

    /**
     * Loading about:blank halts the current page's media and scripts before the activity goes. The
     * service is unbound but was also started, so it keeps running. A null argument stops the size
     * thread whatever page it belongs to.
     */
    protected void onDestroy() {
        stopProgressDialog();
        if ((this.mVideoListDialog != null) && (this.mVideoListDialog.isShowing())) {
            this.mVideoListDialog.dismiss();
        }
        this.mWebView.loadUrl("about:blank");
        unbindService(this.mServiceConnection);
        this.isDestroyed = true;
        stopMediaSizeInfoCalculatorThread(null);
        super.onDestroy();
    }

    /**
     * Bookmarks deleted on the bookmarks screen meanwhile leave the star and the suggestions.
     */
    protected void onRestart() {
        // getHistoryHandler reopens the helper that onPause closed.
        super.onRestart();
        this.mBookmarkHandler.initialize(getHistoryHandler());
        this.mSearchSuggestionAdapter.refreshBookmarks();
    }

    /**
     * Closes the history database on each pause and drops the reference; getHistoryHandler builds
     * a new helper the next time history, bookmarks or suggestions need it.
     */
    protected void onPause() {
        super.onPause();
        try {
            if (this.mBrowserHtrySqliteHelper != null) {
                if (this.mBrowserHtrySqliteHelper.isOpen()) {
                    this.mBrowserHtrySqliteHelper.close();
                }
                this.mBrowserHtrySqliteHelper = null;
            }
        } catch (Exception localException) {
        }
    }

    private void stopProgressDialog() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    /**
     * With a null URL any running size thread is stopped; with a URL it is stopped only when it
     * was started for a different page, compared case-insensitively. Example: the thread runs for
     * page A and a title arrives for page B, so it stops; a title arriving again for A leaves it
     * running.
     */
    private void stopMediaSizeInfoCalculatorThread(String currentPageUrl) {
        try {
            if ((this.mWebPageVideoSizeCalculateThread != null) && (this.mWebPageVideoSizeCalculateThread.isAlive())) {
                if (currentPageUrl == null) {
                    this.mWebPageVideoSizeCalculateThread.stopDownload();
                } else if (!this.mWebPageVideoSizeCalculateThread.mPageUrl.equalsIgnoreCase(currentPageUrl)) {
                    this.mWebPageVideoSizeCalculateThread.stopDownload();
                }
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Results without data are ignored. A history pick loads the chosen URL; request code 101 is
     * forwarded to DownloadDialogUtility.onFolderChosen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case StartActivityUtility.REQUEST_CODE_WEB_HISTORY:
                    String url = data.getStringExtra("url");
                    if (url != null) {
                        loadUrl(url);
                    }
                    break;
                case 101:
                    DownloadDialogUtility.onFolderChosen(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * One handler serves the counter badge, the popup header buttons, the menu button and the
     * snackbar's SHOW action; any exception is swallowed.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_close_help_guide:
                    hideHelp();
                    break;
                case R.id.rl_no_of_videos_present_view:
                    if (DownloaderConfigInfo.isDownloadBtnEnabled()) {
                        showVideosInPage();
                    } else {
                        showDownloads();
                    }
                    break;
                case R.id.iv_browser_action_back:
                    // With no history left the button is greyed and disabled; the menu button
                    // re-enables it the next time the popup opens.
                    if (goBack()) {
                        if (this.mOptionMenuPopupWindow != null) {
                            this.mOptionMenuPopupWindow.dismiss();
                        }
                    } else {
                        v.setEnabled(false);
                        this.mHeaderMenuBack.setColorFilter(WebBrowserUtility.BUTTON_DISABLED_COLOR, PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case R.id.iv_browser_action_foreword:
                    if (goForword()) {
                        if (this.mOptionMenuPopupWindow != null) {
                            this.mOptionMenuPopupWindow.dismiss();
                        }
                    } else {
                        v.setEnabled(false);
                        this.mHeaderForward.setColorFilter(WebBrowserUtility.BUTTON_DISABLED_COLOR, PorterDuff.Mode.SRC_IN);
                    }
                    break;
                case R.id.iv_browser_action_refresh:
                    if (this.mOptionMenuPopupWindow != null) {
                        this.mOptionMenuPopupWindow.dismiss();
                    }
                    refreshPage();
                    break;
                case R.id.iv_browser_action_bookmark:
                    // Local file pages are not bookmarked. The bookmark is saved and tinted only
                    // when both URL and title of the current page are known, but suggestions are
                    // refreshed either way.
                    if ((this.mWebView.getUrl() != null) && (!this.mWebView.getUrl().startsWith("file://"))) {
                        if ((this.mCurPageUrl != null) && (this.mPageTitle != null)) {
                            this.mBookmarkHandler.addBookmark(new WebHistoryLinkData(this.mCurPageUrl, this.mPageTitle), getHistoryHandler());
                            this.mHeaderBookmark.setColorFilter(WebBrowserUtility.BOOKMARKED_COLOR, PorterDuff.Mode.SRC_IN);
                        }
                        this.mSearchSuggestionAdapter.refreshBookmarks();
                    }
                    break;
                case R.id.iv_more_menu_options:
                    // The popup's ListView exists only after show, so the header is added
                    // afterwards, once, and the popup is shown again so the header appears.
                    this.mOptionMenuPopupWindow.show();
                    ListView lv = this.mOptionMenuPopupWindow.getListView();
                    if ((lv != null) && (lv.getHeaderViewsCount() == 0)) {
                        View headerView = LayoutInflater.from(this).inflate(R.layout.browser_search_box_layout, lv, false);
                        this.mHeaderMenuBack = headerView.findViewById(R.id.iv_browser_action_back);
                        this.mHeaderMenuBack.setOnClickListener(this);
                        this.mHeaderForward = headerView.findViewById(R.id.iv_browser_action_foreword);
                        this.mHeaderForward.setOnClickListener(this);
                        this.mHeaderBookmark = headerView.findViewById(R.id.iv_browser_action_bookmark);
                        this.mHeaderBookmark.setOnClickListener(this);
                        headerView.findViewById(R.id.iv_browser_action_refresh).setOnClickListener(this);
                        lv.addHeaderView(headerView);
                        this.mOptionMenuPopupWindow.show();
                    }
                    // Back and forward state and the bookmark tint are recomputed on every opening
                    // from the WebView's history and the bookmark table.
                    if (this.mHeaderForward != null) {
                        if (this.mWebView.canGoForward()) {
                            this.mHeaderForward.setEnabled(true);
                            this.mHeaderForward.setColorFilter(WebBrowserUtility.BUTTON_ENABLED_COLOR, PorterDuff.Mode.SRC_IN);
                        } else {
                            this.mHeaderForward.setEnabled(false);
                            this.mHeaderForward.setColorFilter(WebBrowserUtility.BUTTON_DISABLED_COLOR, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    if (this.mHeaderMenuBack != null) {
                        if (this.mWebView.canGoBack()) {
                            this.mHeaderMenuBack.setEnabled(true);
                            this.mHeaderMenuBack.setColorFilter(WebBrowserUtility.BUTTON_ENABLED_COLOR, PorterDuff.Mode.SRC_IN);
                        } else {
                            this.mHeaderMenuBack.setEnabled(false);
                            this.mHeaderMenuBack.setColorFilter(WebBrowserUtility.BUTTON_DISABLED_COLOR, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    String url = this.mWebView.getUrl();
                    if (url != null) {
                        if ((this.mBookmarkHandler != null) && (this.mBookmarkHandler.isUrlPresent(url))) {
                            this.mHeaderBookmark.setColorFilter(WebBrowserUtility.BOOKMARKED_COLOR, PorterDuff.Mode.SRC_IN);
                        } else {
                            this.mHeaderBookmark.setColorFilter(WebBrowserUtility.BUTTON_ENABLED_COLOR, PorterDuff.Mode.SRC_IN);
                        }
                    }
                    break;
                default:
                    // Snackbar "SHOW" action
                    if (!PermissionUtility.hasPermission(this)) {
                        PermissionUtility.requestPermission(this);
                    } else {
                        showVideoListDialog(getCachedEmbeddedVideos(), this.mCachedLinksWebpageUrl);
                    }
                    break;
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Each press undoes one thing in this order: close the search layout, hide help, open a not
     * yet shown video list, go back in page history, then leave. Example: with the download button
     * enabled, a page with three cached videos and no dialog shown yet, the first press opens the
     * list instead of navigating.
     */
    public void onBackPressed() {
        if (this.mAutoCompleteLinearLayoutParent.getVisibility() == View.VISIBLE) {
            hideAutoCompleteLayout();
        } else if (isHelpShown()) {
            hideHelp();
        } else if ((DownloaderConfigInfo.isDownloadBtnEnabled()) && (showVideoListIfNotShown())) {
            return;
        } else {
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
                hideSnackBar();
            } else if (!showInterstitial()) {
                finish();
            } else {
                this.mIsActivityFinishing = true;
            }
        }
    }

    /**
     * Only a storage-permission denial is reported; other request codes are ignored. An empty
     * result array counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((requestCode == PermissionUtility.REQUEST_CODE_STORAGE) &&
                ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))) {
            Snackbar.make(findViewById(R.id.fab_add_new_download), getString(R.string.the_app_requires_storage_permission_to_save), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    private void hideAutoCompleteLayout() {
        if ((this.mAutoCompleteLinearLayoutParent != null) && (this.mAutoCompleteLinearLayoutParent.getVisibility() != View.GONE)) {
            this.mAutoCompleteLinearLayoutParent.setVisibility(View.GONE);
        }
        if ((this.mSearchIndicatorView != null) && (this.mSearchIndicatorView.getVisibility() != View.GONE)) {
            this.mSearchIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Any failure, such as a missing view, reads as not shown.
     */
    public boolean isHelpShown() {
        try {
            return this.mHelpGuideRelativeLayoutParent.getVisibility() == View.VISIBLE;
        } catch (Exception localException) {
        }
        return false;
    }

    private void hideHelp() {
        try {
            if (this.mHelpGuideRelativeLayoutParent != null) {
                this.mHelpGuideRelativeLayoutParent.setVisibility(View.GONE);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Returns true only when it opened the dialog, telling onBackPressed the press was used.
     */
    private boolean showVideoListIfNotShown() {
        if ((this.mIsVideoUrlListShown) || (this.mVideoInWebpageDataList == null) || (this.mVideoInWebpageDataList.isEmpty())) {
            return false;
        }
        showVideoListDialog(getCachedEmbeddedVideos(), this.mCachedLinksWebpageUrl);
        return true;
    }

    private void hideSnackBar() {
        if ((this.mSnackBar != null) && (this.mSnackBar.isShown())) {
            try {
                this.mSnackBar.dismiss();
            } catch (Exception localException) {
            }
        }
    }

    /**
     * A null or empty list gives the generic no-video toast, because the marker text passed is not
     * the empty-page HTML. The shared adapter receives the list and page URL, the dialog reports
     * its dismissal to onDismiss, and each opening loads a fresh interstitial.
     */
    private void showVideoListDialog(ArrayList<VideoInWebpageData> videoList, String webPageUrl) {
        if ((videoList != null) && (!videoList.isEmpty())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_link_in_webpage, null);
            Toolbar mToolbar = (Toolbar) Utility.findViewById(dialogView, R.id.toolbar);
            mToolbar.setTitle("Videos");
            RecyclerView recyvlerView = dialogView.findViewById(R.id.recycle_view_video_list);
            if (recyvlerView != null) {
                this.mWebPageVideoAdapter.setData(videoList, false, webPageUrl);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyvlerView.setLayoutManager(layoutManager);
                recyvlerView.setAdapter(this.mWebPageVideoAdapter);
                recyvlerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
            }
            builder.setView(dialogView);
            builder.setOnDismissListener(this);
            this.mVideoListDialog = builder.create();
            this.mVideoListDialog.show();
            this.mIsVideoUrlListShown = true;
            this.mVideoDetectorIgnored = true;
            loadAdMobInterstitialAd(this.mAdListener, "ca-app-pub-0000000000000000/0000000000");
        } else {
            showNoVideoPresentError("showDialogFragment");
        }
    }

    /**
     * Fills in size info from the shared map for entries still lacking a size string, so sizes the
     * thread found after the list was built show up; returns the same list, which may be null.
     */
    private ArrayList<VideoInWebpageData> getCachedEmbeddedVideos() {
        if (this.mVideoInWebpageDataList != null) {
            for (int i = 0; i < this.mVideoInWebpageDataList.size(); i++) {
                VideoInWebpageData videoData = this.mVideoInWebpageDataList.get(i);
                if ((videoData != null) && (videoData.getSizeStr() == null)) {
                    synchronized (this.mVideoFileSizeInfoHash) {
                        WebpageVideoSizeData webpageVideoData = this.mVideoFileSizeInfoHash.get(videoData.getUrl());
                        if (webpageVideoData != null) {
                            videoData.setMediaInfo(webpageVideoData);
                        }
                    }
                }
            }
        }
        return this.mVideoInWebpageDataList;
    }

    /**
     * Chooses the toast by the HTML text. The bridge wraps innerHTML in head tags, so a document
     * with an empty head and body arrives as exactly the compared string, and the hint then
     * depends on whether a real page was started. Any other text, including the marker passed by
     * showVideoListDialog, means nothing was found.
     */
    private void showNoVideoPresentError(String html) {
        if ((html != null) && (!html.isEmpty())) {
            if (html.equalsIgnoreCase("<head><head></head><body></body></head>")) {
                // No page or about:blank means the user must open a video page first; otherwise
                // the page is asked to finish loading.
                if ((this.mCurUrl == null) || (this.mCurUrl.equalsIgnoreCase("about:blank"))) {
                    Toast.makeText(this, R.string.search_video_and_go_to_video_page_wait_till_video_page_loads_fully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.wait_till_the_video_page_loads_fully, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.sorry_app_is_not_able_to_detect_video_present_in_this_webpage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.sorry_app_is_not_able_to_detect_video_present_in_this_webpage, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNewAppRequiredDialog(String message, final String fileName, final String fileUrl, final String location, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message == null ? "New Dowloader is required to download youtube videos. Please download youtube downloader & Install after downloading" : message);
        builder.setTitle(title);
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                int threadCount = UserPreferedSettingsInfo.getThreadCount();
                if (fileUrl.isEmpty()) {
                    Toast.makeText(WebBrowserActivity.this, R.string.please_provide_a_valid_url, Toast.LENGTH_SHORT).show();
                } else {
                    WebBrowserActivity.this.onDownloadInitialized(location, fileName, fileUrl, null, threadCount, false);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Starts the initializer with whatever service is bound; if that is still null, the connection
     * callback sets it later. The list dialog closes and a snackbar confirms the queued download.
     */
    public void onDownloadInitialized(String downloadLocation, String fileName, String url, String referrer, int threadCount, boolean isHideFile) {
        this.mInitDownloadThread = new InitDownloadThread(url, fileName, downloadLocation, referrer, this, threadCount, isHideFile);
        this.mInitDownloadThread.setDownloadListener(this.mBGVideoDownloadService);
        this.mInitDownloadThread.start();
        if ((this.mVideoListDialog != null) && (this.mVideoListDialog.isShowing())) {
            this.mVideoListDialog.dismiss();
        }
        this.mVideoDetectorIgnored = false;
        Snackbar.make(findViewById(R.id.fab_add_new_download), "Please wait... Download of " + fileName + " starts soon...", Snackbar.LENGTH_SHORT).show();
    }

    public void playVideo(Activity mActivity, String mediaUrl) {
        StartActivityUtility.launchPlayer(this, mediaUrl, null, false, -1);
    }

    private void loadUrl(String url) {
        this.mWebView.loadUrl(url);
    }

    /**
     * Without permission only the request is made. Otherwise the current URL is saved for the
     * chooser, the page HTML is sent to processHTML, and a wait dialog shows until that call ends
     * on the UI thread.
     */
    private void showVideosInPage() {
        if (!PermissionUtility.hasPermission(this)) {
            PermissionUtility.requestPermission(this);
        } else {
            this.mVideoWebpageUrl = this.mWebView.getUrl();
            // Hands the page HTML to MyJavascriptInterface.processHTML
            this.mWebView.loadUrl("javascript:window.HTMLLINKPARSER.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            this.startPleaseWaitInitializingDialog();
        }
    }

    /**
     * Starting as well as binding keeps the service alive after unbindService in onDestroy, so
     * downloads continue without this screen.
     */
    private void startBGVideoDownloadService() {
        Intent service = new Intent();
        service.setClass(this, VideoDownloadService.class);
        startService(service);
        bindService(service, this.mServiceConnection, BIND_AUTO_CREATE);
    }

    public void onRefresh() {
        refreshPage();
    }

    private void initBookmark() {
        try {
            this.mBookmarkHandler = new BookmarkSqliteUtlity();
            this.mBookmarkHandler.initialize(getHistoryHandler());
        } catch (Exception localException) {
        }
    }

    /**
     * The search field starts with the URL bar's text; any failure leaves the layout as it is and
     * skips the keyboard.
     */
    private void showAutoCompleteTextLayout() {
        try {
            this.mAutoCompleteTextView.setText(this.mUrlDisplayEditText.getText());
            this.mAutoCompleteLinearLayoutParent.setVisibility(View.VISIBLE);
            this.mSearchIndicatorView.setVisibility(View.VISIBLE);
            this.mAutoCompleteTextView.requestFocus();
        } catch (Exception localException) {
            return;
        }
        showKeyBoard();
    }

    /**
     * Reuses the dialog if present; it is cancelable, and stopProgressDialog clears the reference
     * when processHTML finishes.
     */
    private void startPleaseWaitInitializingDialog() {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = ProgressDialog.show(this, "Loading", "Please wait... Finding Video.", true, true);
        }
        mProgressDialog.show();
    }

    private void showKeyBoard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.showSoftInput(this.mAutoCompleteTextView, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Text starting with "http" loads as typed; anything else goes through getAttachedUrl, is
     * URL-encoded as UTF-8 and handed to Constants.getDefaultSearchEngine. Example: a space in the
     * returned text becomes a plus sign in the query. If encoding throws, the unencoded text is
     * used. Blank text only shows a toast.
     */
    private void showUrl() {
        hideAutoCompleteLayout();
        String viewtext = this.mUrlDisplayEditText.getText().toString();
        if (!viewtext.trim().isEmpty()) {
            if (viewtext.startsWith("http")) {
                this.mWebView.loadUrl(viewtext);
            } else {
                viewtext = DownloaderConfigInfo.getAttachedUrl(viewtext);
                try {
                    viewtext = URLEncoder.encode(viewtext, "UTF-8");
                } catch (Exception localException) {
                }
                this.mWebView.loadUrl(Constants.getDefaultSearchEngine(viewtext));
            }
        } else {
            Toast.makeText(this, "Please enter valid URL", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyBoard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(this.mAutoCompleteTextView.getWindowToken(), 0);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Wires the WebView: the page client handles blocking, video detection and ad requests, the
     * chrome client handles progress, titles and history, and the bridge receives page HTML.
     * JavaScript must be enabled for the injected calls to run. Finally an http or https link from
     * the launching intent is loaded.
     */
    @SuppressLint({"AddJavascriptInterface"})
    private void initialize() {
        this.mProgressBar = ((ProgressBar) Utility.findViewById(this, R.id.progress_indicator));
        this.mWebView = ((WebView) Utility.findViewById(this, R.id.web));
        this.mWebView.setWebViewClient(new WebViewClient() {
            // Page URL seen on the previous intercepted request, used to detect a page change from
            // the request thread.
            private String mPrevInterceptRequestUrl;

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Unless special URLs are enabled, loads whose domain contains "youtube." are
                // stopped with a toast. Because the domain is tested, a URL with that text only in
                // its path or query still loads, and a parsing exception also lets the load go on.
                if ((!DownloaderConfigInfo.isSpecialUrlEnabled()) && (url.contains("youtube."))) {
                    try {
                        if (BlockWebLinkUtility.getDomainName(url).contains("youtube.")) {
                            view.stopLoading();
                            Toast.makeText(WebBrowserActivity.this, R.string.youtube_viewing_or_downloading_not_allowed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception localException) {
                    }
                }
                // mCurUrl takes any URL, while mCurrentPageUrl only advances on http(s).
                WebBrowserActivity.this.mCurUrl = url;
                WebBrowserActivity.this.mCurrentPageUrl = ((url != null) && (url.startsWith("http")) ? url : WebBrowserActivity.this.mCurrentPageUrl);
                if ((WebBrowserActivity.this.mUrlDisplayEditText != null) && (url != null)) {
                    WebBrowserActivity.this.mUrlDisplayEditText.setText(url);
                    WebBrowserActivity.this.hideSnackBar();
                    WebBrowserActivity.this.hideVideoNotificationView();
                }
                // A direct video URL is not shown as a page: loading stops and the download dialog
                // opens for it.
                if (WebBrowserUtility.isVideo(url)) {
                    view.stopLoading();
                    if (!WebBrowserActivity.this.isDestroyed) {
                        DownloadDialogUtility.showDownloadDialog(WebBrowserActivity.this, WebBrowserActivity.this, url, null, null, true);
                    }
                }
            }

            // After each load the progress bar resets, the swipe spinner stops, and the HTML goes
            // to storePageVideos, which updates the cached list and badge without a dialog.
            public void onPageFinished(WebView view, String url) {
                WebBrowserActivity.this.mProgressBar.setProgress(0);
                WebBrowserActivity.this.setRefreshing(false);
                // Hands the page HTML to MyJavascriptInterface.storePageVideos
                WebBrowserActivity.this.mWebView.loadUrl("javascript:window.HTMLLINKPARSER.storePageVideos('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            // Runs for every resource request, off the UI thread. When the config and the user
            // setting both allow it, requests matched by the block list get an empty text response
            // instead of being fetched. Returning null lets the WebView load the resource
            // normally.
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    if ((DownloaderConfigInfo.isShowAdbl()) && (Settings.isBlockAds()) && (WebBrowserActivity.this.mBlockWebLinkUtility.isAd(url))) {
                        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                    }
                    if ((DownloaderConfigInfo.isExtractPlayingVideo()) && (url != null)) {
                        String curPageUrl = WebBrowserActivity.this.mCurPageUrl;
                        if ((curPageUrl != null) && (this.mPrevInterceptRequestUrl != null) && (!this.mPrevInterceptRequestUrl.equalsIgnoreCase(curPageUrl))) {
                            // Page changed: forget the videos seen on the previous one
                            this.mPrevInterceptRequestUrl = curPageUrl;
                            if (WebBrowserActivity.this.mStoredUrlPlayingInWeb != null) {
                                WebBrowserActivity.this.mStoredUrlPlayingInWeb.clear();
                            }
                        } else {
                            this.mPrevInterceptRequestUrl = curPageUrl;
                        }
                        // Keeps media-looking requests, skipping any URL containing ".ts",
                        // "google" or "youtube". Example: a request ending in clip.mp4 is kept;
                        // one ending in segment.mp4.ts is skipped.
                        if (((url.contains(".mp4")) || (url.contains(".webm")) || (url.contains(".flv"))) && (!url.contains(".ts")) && (!url.contains("google")) && (!url.contains("youtube"))) {
                            WebBrowserActivity.this.addUrlToVideoList(url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (WebBrowserActivity.this.mProgressBar != null) {
                    WebBrowserActivity.this.mProgressBar.setProgress(newProgress);
                }
            }

            // mCurPageUrl updates on every title. History is written only when enabled and the URL
            // does not start with "about", and the size-thread check for a changed page runs
            // inside that same branch.
            public void onReceivedTitle(WebView view, String title) {
                WebBrowserActivity.this.mPageTitle = title;
                WebBrowserActivity.this.mCurPageUrl = view.getUrl();
                if ((Settings.isStoreHistory()) && (title != null) && (WebBrowserActivity.this.mCurPageUrl != null) && (!WebBrowserActivity.this.mCurPageUrl.startsWith("about"))) {
                    WebBrowserActivity.this.updateHistory(title, view.getUrl());
                    WebBrowserActivity.this.stopMediaSizeInfoCalculatorThread(WebBrowserActivity.this.mCurPageUrl);
                }
            }
        });
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        // A download the WebView cannot render opens the app's download dialog with the page
        // title, unless the activity is gone.
        this.mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!WebBrowserActivity.this.isDestroyed) {
                    DownloadDialogUtility.showDownloadDialog(WebBrowserActivity.this, WebBrowserActivity.this, url, WebBrowserActivity.this.mPageTitle, null, true);
                }
            }
        });
        // The name must match window.HTMLLINKPARSER in the injected scripts.
        this.mWebView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLLINKPARSER");
        Intent intent = getIntent();
        String sharedTxt = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Shared text takes precedence: when present, the intent data is not consulted, even if
        // the text is not a web link.
        if (sharedTxt != null) {
            if (isWebScheme(Uri.parse(sharedTxt.trim()))) {
                this.mWebView.loadUrl(sharedTxt.trim());
            }
        } else {
            Uri myWebLink = intent.getData();
            if ((myWebLink != null) && (isWebScheme(myWebLink))) {
                this.mWebView.loadUrl(myWebLink.toString());
            }
        }
    }

    /**
     * The scheme compare is case-insensitive; text without a scheme yields null and is rejected.
     */
    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return (scheme != null) && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    private void hideVideoNotificationView() {
        try {
            if ((this.mTextViewNoOfVideos != null) && (this.mTextViewNoOfVideos.getVisibility() != View.GONE)) {
                this.mTextViewNoOfVideos.setVisibility(View.GONE);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Bounded at ten entries. Stack.push appends at the end, so at ten entries remove(9) drops the
     * most recently pushed URL and the new one takes its place. Example: pushing u1 to u10 and
     * then u11 leaves u1 to u9 and u11.
     */
    private void addUrlToVideoList(String url) {
        try {
            if (this.mStoredUrlPlayingInWeb == null) {
                this.mStoredUrlPlayingInWeb = new Stack<>();
            }
            if (this.mStoredUrlPlayingInWeb.size() < 10) {
                this.mStoredUrlPlayingInWeb.push(url);
            } else {
                this.mStoredUrlPlayingInWeb.remove(9);
                this.mStoredUrlPlayingInWeb.push(url);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Written through WebHistoryUpdateTask, with the helper reopened if onPause closed it.
     */
    private void updateHistory(String title, String url) {
        new WebHistoryUpdateTask(title, url, getHistoryHandler()).execute();
    }

    /**
     * Routes to the UI thread; when called from processHTML's posted runnable it runs at once,
     * since that already is the UI thread.
     */
    private void showVideoChoices(final ArrayList<VideoInWebpageData> vids, final String webPageUrl) {
        runOnUiThread(new Runnable() {
            public void run() {
                WebBrowserActivity.this.showVideoListDialog(vids, webPageUrl);
            }
        });
    }

    /**
     * Reported as an unknown download error, because both arguments are null.
     */
    public void onHtmlLink(String name) {
        onDownloadError(null, null);
    }

    /**
     * Reloads by loading the current URL again; with no URL the spinner is turned off so a swipe
     * does not leave it spinning.
     */
    private void refreshPage() {
        try {
            String cururl = this.mWebView.getUrl();
            if (cururl != null) {
                setRefreshing(true);
                this.mWebView.loadUrl(cururl);
            } else {
                setRefreshing(false);
            }
        } catch (Exception e) {
            setRefreshing(false);
        }
    }

    /**
     * Offered only while the activity is in the foreground. Retry resets the download folder to
     * its default, derives the file name from the URL, and restarts with the user's thread count.
     */
    private void createRestSettingsDialog(final String url) {
        if (this.mActivityRunningInFG) {
            new AlertDialog.Builder(this).setTitle("Problem creating file").setMessage("In some phones writing to External Sdcard is not supported. So changing the download directory to internal storage might work.").setPositiveButton("Reset Setting & Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(WebBrowserActivity.this, "Downloading restarted with Internal storage as default storage", Toast.LENGTH_SHORT).show();
                    String filePath = UserPreferedSettingsInfo.resetDownloadLocation();
                    String outFileName = NetworkUtility.getFileName(url, null);
                    int mMaxConnectionPerUrl = UserPreferedSettingsInfo.getThreadCount();
                    WebBrowserActivity.this.onDownloadInitialized(filePath, outFileName, url, null, mMaxConnectionPerUrl, false);
                }
            }).create().show();
        }
    }

    /**
     * Called from the download side, so UI work is posted. The URL is remembered so lists built
     * later mark that video as downloading.
     */
    public void onBgDownloadStarted(final String url) {
        runOnUiThread(new Runnable() {
            public void run() {
                WebBrowserActivity.this.showAdsDisplayMsg();
                Toast.makeText(WebBrowserActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                if (url != null) {
                    WebBrowserActivity.this.mCurDownloadingUrl.add(url);
                }
            }
        });
    }

    /**
     * A message containing "no such file or directory", compared in lower case, points to the
     * storage location and offers the reset dialog; a null message gets a generic text.
     */
    public void onDownloadError(final String url, final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if ((msg != null) && (msg.toLowerCase().contains("no such file or directory"))) {
                    Snackbar.make(WebBrowserActivity.this.findViewById(R.id.fab_add_new_download), "Some problem while creating video file. Please check weather there is space in your phone or Reset the downloader settings to default and retry.", Snackbar.LENGTH_SHORT).show();
                    WebBrowserActivity.this.createRestSettingsDialog(url);
                } else {
                    Snackbar.make(WebBrowserActivity.this.findViewById(R.id.fab_add_new_download), msg != null ? msg : "Unknown Error while downloading. Please try some other link.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setRefreshing(boolean value) {
        try {
            if (this.mSwipeToRefresh != null) {
                this.mSwipeToRefresh.setRefreshing(value);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Shows the interstitial only if loaded; if the check throws, it tries to show it anyway.
     */
    private void showAdsDisplayMsg() {
        try {
            if (isInterstitialLoaded()) {
                showInterstitial();
            }
        } catch (Exception e) {
            showInterstitial();
        }
    }

    /**
     * Closing the video list re-raises the found-videos snackbar with the cached count, but only
     * while the detection flag is set.
     */
    public void onDismiss(DialogInterface dialog) {
        if ((this.mVideoInWebpageDataList != null) && (this.mVideoDetectorIgnored)) {
            showSnackBar(this.mVideoInWebpageDataList.size() + " Videos found in this page.");
        }
    }

    /**
     * One snackbar is kept: the first call builds it with a dismiss callback that clears the field
     * and the padding, and later calls change its text in place. It stays until dismissed, its
     * SHOW action reaches onClick's default branch, and bottom padding keeps it from covering the
     * page. Nothing happens when the download button is disabled.
     */
    private void showSnackBar(String text) {
        try {
            if (!DownloaderConfigInfo.isDownloadBtnEnabled()) {
                return;
            }
            if (this.mSnackBar == null) {
                this.mSnackBar = Snackbar.make(findViewById(R.id.fab_add_new_download), text, Snackbar.LENGTH_INDEFINITE);
                BaseTransientBottomBar.BaseCallback<Snackbar> dismissCallback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        WebBrowserActivity.this.mSnackBar = null;
                        WebBrowserActivity.this.setMarginToShowSnackbar(false);
                    }
                };
                this.mSnackBar.addCallback(dismissCallback);
                this.mSnackBar.setAction("SHOW", this);
            } else {
                this.mSnackBar.setText(text);
                this.mSnackBar.setDuration(Snackbar.LENGTH_INDEFINITE);
                this.mSnackBar.setAction("SHOW", this);
            }
            this.mSnackBar.show();
            setMarginToShowSnackbar(true);
        } catch (Exception localException) {
        }
    }

    /**
     * Padding is the dimen value when shown and zero otherwise.
     */
    public void setMarginToShowSnackbar(boolean show) {
        try {
            int margin = show ? (int) getResources().getDimension(R.dimen.activity_web_browser_bottom_padding) : 0;
            this.mMainLayout.setPadding(0, 0, 0, margin);
        } catch (Exception localException) {
        }
    }

    /**
     * Sorts each entry by the shared map: unknown URLs need fetching, cached entries with no size
     * and no content type count as failures, and the rest get their cached info. Failures are
     * removed unless every entry failed, so this step never empties the list. Example: five videos
     * with two failures leave three; two videos that both failed stay. Returns true when nothing
     * needs fetching, otherwise false.
     */
    private boolean startMediaMetaInfoDownloader(ArrayList<VideoInWebpageData> videoList) {
        ArrayList<VideoInWebpageData> mDownloadItem = new ArrayList();
        ArrayList<VideoInWebpageData> mErrorItem = new ArrayList();
        for (int i = 0; i < videoList.size(); i++) {
            try {
                VideoInWebpageData videoInfo = videoList.get(i);
                // Flags entries whose link is already in mCurDownloadingUrl.
                videoInfo.setIsDownloading(WebBrowserUtility.isLinkGettingDownloaded(videoInfo, this.mCurDownloadingUrl));

                String url = videoInfo.getUrl();
                if (url != null) {
                    synchronized (this.mVideoFileSizeInfoHash) {
                        WebpageVideoSizeData cachedVideoInfo = this.mVideoFileSizeInfoHash.get(url);
                        if (cachedVideoInfo == null) {
                            mDownloadItem.add(videoInfo);
                        } else if ((cachedVideoInfo.getSize() <= 0L) && (cachedVideoInfo.getContentType() == null)) {
                            mErrorItem.add(videoInfo);
                        } else {
                            videoInfo.setMediaInfo(cachedVideoInfo);
                        }
                    }
                }
            } catch (Exception localException) {
            }
        }
        try {
            if (videoList.size() > mErrorItem.size()) {
                videoList.removeAll(mErrorItem);
            }
        } catch (Exception localException) {
        }
        if (mDownloadItem.size() > 0) {
            Collections.sort(mDownloadItem, new WebPageVideoSorter());
            try {
                // A live thread still in its loop takes the extra items; once it has left the
                // loop, a new thread is created for the current page.
                if ((this.mWebPageVideoSizeCalculateThread != null) && (this.mWebPageVideoSizeCalculateThread.isAlive()) && (!this.mWebPageVideoSizeCalculateThread.mOutOfWhile)) {
                    this.mWebPageVideoSizeCalculateThread.addDownloadItem(mDownloadItem);
                } else {
                    this.mWebPageVideoSizeCalculateThread = new WebPageVideoSizeCalculateThread(this.mCurrentPageUrl, this.mWebPageVideoAdapter, mDownloadItem, videoList, this.mVideoFileSizeInfoHash, this);
                    this.mWebPageVideoSizeCalculateThread.start();
                }
            } catch (Exception localException) {
            }
            return false;
        }
        return true;
    }

    /**
     * Reopens lazily: onPause closes and drops the helper, and any later caller gets a new one
     * built on the application context.
     */
    public BrowserHistorySqliteHelper getHistoryHandler() {
        if ((this.mBrowserHtrySqliteHelper == null) || (!this.mBrowserHtrySqliteHelper.isOpen())) {
            this.mBrowserHtrySqliteHelper = new BrowserHistorySqliteHelper(VideoDownloadApplication.getContext());
        }
        return this.mBrowserHtrySqliteHelper;
    }

    /**
     * The thread reference is cleared so the next extraction starts a new one. The cached list is
     * re-sorted only if the run was not canceled.
     */
    public void onMetaDataDownloadFinished(boolean isCanceled) {
        this.mWebPageVideoSizeCalculateThread = null;
        try {
            if ((this.mVideoInWebpageDataList != null) && (!isCanceled)) {
                Collections.sort(this.mVideoInWebpageDataList, new WebPageVideoSorter());
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Replaces the cached list; the snackbar and badge update only when the count changed.
     * Example: three cached and three found again shows nothing; zero cached and four found shows
     * "4 Videos found in this page."
     */
    private void updateCachedEmbeddedVideo(ArrayList<VideoInWebpageData> linkList, String webpageUrl) {
        try {
            this.mCachedLinksWebpageUrl = webpageUrl;
            int presentCount = this.mVideoInWebpageDataList != null ? this.mVideoInWebpageDataList.size() : 0;
            this.mVideoInWebpageDataList = linkList;
            if (presentCount != this.mVideoInWebpageDataList.size()) {
                showSnackBar(this.mVideoInWebpageDataList.size() + " Videos found in this page.");
                showVideoNotificationText(this.mVideoInWebpageDataList.size());
            }
        } catch (Exception localException) {
        }
    }

    /**
     * The badge shows only with the download button enabled and a positive count; a zero count
     * leaves it as it is.
     */
    private void showVideoNotificationText(int videoCount) {
        if ((DownloaderConfigInfo.isDownloadBtnEnabled()) && (videoCount > 0)) {
            if (this.mTextViewNoOfVideos.getVisibility() != View.VISIBLE) {
                this.mTextViewNoOfVideos.setVisibility(View.VISIBLE);
            }
            this.mTextViewNoOfVideos.setText(String.valueOf(videoCount));
        }
    }

    /**
     * Suggestions start after one typed character and span the full width. The adapter needs both
     * the history helper and mBookmarkHandler, so initBookmark must have run.
     */
    private synchronized void initializeSearchSuggestions(final AutoCompleteTextView urlText) {
        urlText.setThreshold(1);
        urlText.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        urlText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                try {
                    String url = ((TextView) v.findViewById(R.id.url)).getText().toString();
                    String suggestionText = WebBrowserActivity.this.getString(R.string.suggestion);
                    // Rows whose URL field starts with the suggestion label are search
                    // suggestions, and the text to load is their title with that label removed.
                    // Other rows carry a real URL, which is also put in the search field.
                    if (url.startsWith(suggestionText)) {
                        url = ((TextView) v.findViewById(R.id.title)).getText().toString().replaceAll(suggestionText, "");
                    } else {
                        urlText.setText(url);
                    }
                    WebBrowserActivity.this.mUrlDisplayEditText.setText(url);
                    WebBrowserActivity.this.showUrl();
                    WebBrowserActivity.this.hideKeyBoard();
                } catch (Exception localException) {
                }
            }
        });
        urlText.setSelectAllOnFocus(true);
        this.mSearchSuggestionAdapter = new SearchSuggestionAdapter(this, false, DownloaderConfigInfo.getSearchSuggestionUrl());
        this.mSearchSuggestionAdapter.setDBHandlerAndBookmark(getHistoryHandler(), this.mBookmarkHandler);
        urlText.setAdapter(this.mSearchSuggestionAdapter);
    }

    /**
     * Menu items come from string resources, and the last three appear only when the config
     * enables the browser menu. Clicks are matched by label text, with a fallback on list
     * position.
     */
    private void initOptionsPopup() {
        this.mOptionMenuPopupWindow = new ListPopupWindow(this);
        String refresh = getString(R.string.refresh);
        String share = getString(R.string.share);
        String bookmark = getString(R.string.bookmarks);
        String history = getString(R.string.history);
        String downloads = getString(R.string.downloads);
        String clearData = getString(R.string.clear_history);
        String settings = getString(R.string.settings);
        String showVideos = getString(R.string.show_videos_in_page);
        String help = getString(R.string.show_help);
        String exit = getString(R.string.exit);
        List<String> options = new ArrayList();
        options.add(refresh);
        options.add(share);
        options.add(bookmark);
        options.add(history);
        options.add(downloads);
        options.add(clearData);
        options.add(settings);
        if (DownloaderConfigInfo.isBrowserMenuEnabled()) {
            options.add(showVideos);
            options.add(help);
            options.add(exit);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, options);
        this.mOptionMenuPopupWindow.setAdapter(adapter);
        this.mOptionMenuPopupWindow.setAnchorView(findViewById(R.id.v_options_anchor));
        int width = getResources().getDimensionPixelSize(R.dimen.default_popup_menu_width);
        this.mOptionMenuPopupWindow.setWidth(width);
        this.mOptionMenuPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if ((item instanceof String)) {
                    String option = (String) item;
                    // Labels are compared against the same strings added above, so their order and
                    // the config switch do not matter here.
                    if (option.equalsIgnoreCase(refresh)) {
                        WebBrowserActivity.this.refreshPage();
                    } else if (option.equalsIgnoreCase(downloads)) {
                        WebBrowserActivity.this.showDownloads();
                    } else if (option.equalsIgnoreCase(showVideos)) {
                        WebBrowserActivity.this.showVideosInPage();
                    } else if (option.equalsIgnoreCase(share)) {
                        WebBrowserActivity.this.shareLink(WebBrowserActivity.this.mWebView.getUrl());
                    } else if (option.equalsIgnoreCase(bookmark)) {
                        WebBrowserActivity.this.showBookmarks();
                    } else if (option.equalsIgnoreCase(history)) {
                        WebBrowserActivity.this.showHistory();
                    } else if (option.equalsIgnoreCase(clearData)) {
                        WebBrowserActivity.this.clearBrowsingData();
                    } else if (option.equalsIgnoreCase(settings)) {
                        WebBrowserActivity.this.showSettings();
                    } else if (option.equalsIgnoreCase(help)) {
                        WebBrowserActivity.this.showHelp();
                    } else if (option.equalsIgnoreCase(exit)) {
                        WebBrowserActivity.this.exitBrowser();
                    }
                } else {
                    // Positions are shifted by one because of the header view
                    switch (position) {
                        // Example: with the header at position 0, position 1 is the first item,
                        // refresh.
                        case 1:
                            WebBrowserActivity.this.refreshPage();
                            break;
                        case 5:
                            WebBrowserActivity.this.showDownloads();
                            break;
                        case 8:
                            WebBrowserActivity.this.showVideosInPage();
                            break;
                        case 2:
                            WebBrowserActivity.this.shareLink(WebBrowserActivity.this.mWebView.getUrl());
                            break;
                        case 3:
                            WebBrowserActivity.this.showBookmarks();
                            break;
                        case 4:
                            WebBrowserActivity.this.showHistory();
                            break;
                        case 6:
                            WebBrowserActivity.this.clearBrowsingData();
                            break;
                        case 7:
                            WebBrowserActivity.this.showSettings();
                            break;
                        case 9:
                            WebBrowserActivity.this.showHelp();
                            break;
                        case 10:
                            WebBrowserActivity.this.exitBrowser();
                    }
                }
                // The popup closes after every click, including one that matched nothing.
                WebBrowserActivity.this.mOptionMenuPopupWindow.dismiss();
            }
        });
        this.mMoreOptionsView.setOnClickListener(this);
    }

    private void showHelp() {
        try {
            if (this.mHelpGuideRelativeLayoutParent != null) {
                this.mHelpGuideRelativeLayoutParent.setVisibility(View.VISIBLE);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * If no app can take the share, a toast reports it instead of the activity crashing.
     */
    private void shareLink(String data) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, data);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.sorry_no_external_app_found_to_share, Toast.LENGTH_SHORT).show();
        }
    }

    private void showBookmarks() {
        StartActivityUtility.showBookmarkActivity(this);
    }

    private void showHistory() {
        StartActivityUtility.showHistoryActivity(this);
    }

    /**
     * Opens the main navigation screen on its downloads tab.
     */
    private void showDownloads() {
        Intent intent = new Intent();
        intent.setClass(this, NavigationMainActivity.class);
        intent.putExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, R.id.nav_video_download);
        startActivity(intent);
    }

    /**
     * Asks for confirmation; only OK clears anything.
     */
    private void clearBrowsingData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_browsing_data);
        builder.setMessage(R.string.are_you_sure_want_to_delete_all_the_search);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebBrowserActivity.this.clearBrowserCache();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Clears visited links, saved form data and HTTP auth credentials; below JELLY_BEAN_MR2 it
     * also clears saved passwords and the icon database.
     */
    private void clearBrowserCache() {
        getHistoryHandler().deleteAllUserVisitedLink();
        WebViewDatabase dbInstance = WebViewDatabase.getInstance(this);
        dbInstance.clearFormData();
        dbInstance.clearHttpAuthUsernamePassword();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dbInstance.clearUsernamePassword();
            WebIconDatabase.getInstance().removeAllIcons();
        }
        Toast.makeText(this, "Deleted all browsing data", Toast.LENGTH_SHORT).show();
    }

    private void showSettings() {
        StartActivityUtility.showSettings(this);
    }

    /**
     * Same leaving path as the back key: finish at once, or wait for the interstitial to close.
     */
    private void exitBrowser() {
        if (!showInterstitial()) {
            finish();
        } else {
            this.mIsActivityFinishing = true;
        }
    }

    /**
     * Returns false when there is no forward history or the WebView throws.
     */
    private boolean goForword() {
        boolean isCanGoForward = false;
        try {
            if (this.mWebView.canGoForward()) {
                this.mWebView.goForward();
                isCanGoForward = true;
            }
        } catch (Exception localException) {
        }
        return isCanGoForward;
    }

    /**
     * Hides the snackbar after a successful step back, since its count was for the page left
     * behind.
     */
    private boolean goBack() {
        boolean isCanGoBack = false;
        try {
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
                hideSnackBar();
                isCanGoBack = true;
            }
        } catch (Exception localException) {
        }
        return isCanGoBack;
    }

    class MyJavascriptInterface {
        MyJavascriptInterface() {
        }

        /**
         * Explicit request: extracts videos, then on the UI thread either shows the no-video toast
         * or opens the chooser and caches the list. The wait dialog closes in both cases.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            final ArrayList<VideoInWebpageData> embedUrlList = getEmbededVideos(html);
            WebBrowserActivity.this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (embedUrlList.size() == 0) {
                        WebBrowserActivity.this.showNoVideoPresentError(html);
                    } else {
                        WebBrowserActivity.this.showVideoChoices(embedUrlList, WebBrowserActivity.this.mVideoWebpageUrl);
                        WebBrowserActivity.this.updateCachedEmbeddedVideo(embedUrlList, WebBrowserActivity.this.mVideoWebpageUrl);
                    }
                    WebBrowserActivity.this.stopProgressDialog();
                }
            });
        }

        private ArrayList<VideoInWebpageData> getEmbededVideos(String html) {
            ArrayList<String> embedUrlList = WebBrowserUtility.getVideoUrlFromHtml(html, WebBrowserActivity.this.mCurrentPageUrl);
            ArrayList<VideoInWebpageData> downloadUrlList = new ArrayList<>();
            for (int j = 0; j < embedUrlList.size(); j++) {
                try {
                    String url = embedUrlList.get(j);
                    if ((url != null) && (!url.startsWith("http://data:"))) {
                        String fileName = NetworkUtility.getFileName(url, WebBrowserActivity.this.mPageTitle);
                        downloadUrlList.add(new VideoInWebpageData(url, fileName));
                    }
                } catch (Exception localException) {
                }
            }
            try {
                if (WebBrowserActivity.this.mStoredUrlPlayingInWeb != null) {
                    // A copy, taken under the stack's own lock, so requests pushed meanwhile
                    // cannot break off the loop.
                    for (String url : new ArrayList<>(WebBrowserActivity.this.mStoredUrlPlayingInWeb)) {
                        // Example: a page titled News gives the name hint News-VID; with no title
                        // it is just -VID.
                        String fileName = NetworkUtility.getFileName(url, WebBrowserActivity.this.mPageTitle != null ? WebBrowserActivity.this.mPageTitle + "-VID" : "-VID");
                        VideoInWebpageData vidInweb = new VideoInWebpageData(url, fileName);
                        vidInweb.setLongSize(-1);
                        if (!downloadUrlList.contains(vidInweb)) {
                            downloadUrlList.add(vidInweb);
                        }
                    }
                }
            } catch (Exception localException) {
            }
            // Remove duplicates
            HashSet<VideoInWebpageData> hs = new HashSet();
            // Relies on VideoInWebpageData's equals and hashCode. A HashSet drops the order, which
            // is why the list is sorted afterwards.
            hs.addAll(downloadUrlList);
            downloadUrlList.clear();
            downloadUrlList.addAll(hs);
            if (DownloaderConfigInfo.isRemoveAllGoogleUrl()) {
                WebBrowserUtility.removeAllSpecialUrl(downloadUrlList, WebBrowserActivity.this.mCurPageUrl);
            }
            Collections.sort(downloadUrlList, new WebPageVideoSorter());
            // True only when every size was already cached and just applied, so sorting again
            // reflects the sizes.
            if (WebBrowserActivity.this.startMediaMetaInfoDownloader(downloadUrlList)) {
                Collections.sort(downloadUrlList, new WebPageVideoSorter());
            }
            return downloadUrlList;
        }

        /**
         * Runs after each page load. The result replaces the cached list at once on this bridge
         * thread. An empty result also hides the snackbar; a non-empty one records the page URL
         * and posts the snackbar and badge update.
         */
        @JavascriptInterface
        public void storePageVideos(String html) {
            final ArrayList<VideoInWebpageData> embedUrlList = getEmbededVideos(html);
            if ((embedUrlList == null) || (embedUrlList.isEmpty())) {
                WebBrowserActivity.this.mVideoInWebpageDataList = embedUrlList;
                WebBrowserActivity.this.hideSnackBar();
            } else {
                WebBrowserActivity.this.mVideoInWebpageDataList = embedUrlList;
                WebBrowserActivity.this.mCachedLinksWebpageUrl = WebBrowserActivity.this.mCurrentPageUrl;
                WebBrowserActivity.this.mWebView.post(new Runnable() {
                    public void run() {
                        WebBrowserActivity.this.showSnackBar(embedUrlList.size() + " Videos found in this page.");
                        WebBrowserActivity.this.showVideoNotificationText(embedUrlList.size());
                    }
                });
            }
        }
    }
}
