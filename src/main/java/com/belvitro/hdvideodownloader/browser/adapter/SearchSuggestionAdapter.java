/*
 * Builds the address box's drop-down rows for the typed text. SuggestionFilter gathers the rows on
 * the filter thread: history comes from the database helper, bookmarks from an in-memory copy, and
 * phrases from a network request. publishResults then swaps them into mRows on the UI thread,
 * where getView draws them. History and bookmark rows appear only after setDBHandlerAndBookmark
 * has been called; before that, only phrase rows can show. The fields that setter writes are
 * volatile because the filter thread reads them.
 */
package com.belvitro.hdvideodownloader.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.browser.db.BookmarkSqliteUtlity;
import com.belvitro.hdvideodownloader.browser.db.BrowserHistorySqliteHelper;
import com.belvitro.hdvideodownloader.browser.entity.WebHistoryLinkData;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Drop-down rows of the browser's address box. For the typed text it lists matching visited
 * links, then matching bookmarks, then the phrases the suggestion url returns for the text
 * (JSON ["text", ["phrase", ...]]). A phrase row holds the phrase as its title and the
 * "suggestion" label as its url.
 */
public class SearchSuggestionAdapter extends BaseAdapter implements Filterable {
    /**
     * Each source is capped on its own, so one filtering gives at most 15 rows: up to 5 history
     * rows, 5 bookmarks and 5 phrases.
     */
    private static final int MAX_HISTORY_ROWS = 5;
    private static final int MAX_BOOKMARK_ROWS = 5;
    private static final int MAX_SUGGESTION_ROWS = 5;

    private final LayoutInflater mInflater;
    private final String mSuggestionUrl;
    private final String mSuggestionLabel;
    private List<WebHistoryLinkData> mRows = new ArrayList<>();
    private volatile BrowserHistorySqliteHelper mHistoryHelper;
    private volatile BookmarkSqliteUtlity mBookmarkHandler;
    /**
     * Replaced whole by refreshBookmarks and never changed in place, so the filter thread loops
     * over a list that stays the same during the loop.
     */
    private volatile List<WebHistoryLinkData> mBookmarks = new ArrayList<>();
    private Filter mFilter;

    public SearchSuggestionAdapter(Context context, boolean isPrivateMode, String suggestionUrl) {
        mInflater = LayoutInflater.from(context);
        mSuggestionUrl = suggestionUrl;
        // The url of every phrase row; isPhraseRow compares against this string, so any row whose
        // url equals it counts as a phrase.
        mSuggestionLabel = context.getString(R.string.suggestion);
    }

    public void setDBHandlerAndBookmark(BrowserHistorySqliteHelper helper, BookmarkSqliteUtlity bookmarks) {
        mHistoryHelper = helper;
        mBookmarkHandler = bookmarks;
        refreshBookmarks();
    }

    /**
     * Takes a new copy of the bookmarks, for example after one was added.
     */
    public void refreshBookmarks() {
        // Reads the volatile field once, so the null check and the call use the same handler.
        BookmarkSqliteUtlity handler = mBookmarkHandler;
        mBookmarks = handler != null ? handler.getBookmarks() : new ArrayList<WebHistoryLinkData>();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public WebHistoryLinkData getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.browser_suggestion_item, parent, false);
        }
        WebHistoryLinkData row = getItem(position);
        String title = row.getTitle();
        ((TextView) view.findViewById(R.id.title)).setText(title != null && !title.isEmpty() ? title : row.getUrl());
        ((TextView) view.findViewById(R.id.url)).setText(row.getUrl());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SuggestionFilter();
        }
        return mFilter;
    }

    private boolean isPhraseRow(WebHistoryLinkData row) {
        return mSuggestionLabel.equals(row.getUrl());
    }

    /**
     * Runs performFiltering on the filter's own thread, so the database and the network are
     * asked there.
     */
    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<WebHistoryLinkData> rows = new ArrayList<>();
            // Whitespace-only input trims to empty and yields no rows, which publishResults treats
            // as an invalidation.
            String text = constraint != null ? constraint.toString().trim() : "";
            if (!text.isEmpty()) {
                // Shared by the history and bookmark steps, so a bookmark whose url was already
                // listed from history is skipped. Phrase rows are never checked against it.
                HashSet<String> urls = new HashSet<>();
                addHistoryRows(text, rows, urls);
                addBookmarkRows(text, rows, urls);
                addPhraseRows(text, rows);
            }
            FilterResults results = new FilterResults();
            results.values = rows;
            results.count = rows.size();
            return results;
        }

        private void addHistoryRows(String text, List<WebHistoryLinkData> rows, HashSet<String> urls) {
            BrowserHistorySqliteHelper helper = mHistoryHelper;
            // Still null before setDBHandlerAndBookmark, so history is skipped.
            if (helper == null) {
                return;
            }
            // A failing query is only logged, so the bookmark and phrase rows still get added.
            try {
                for (WebHistoryLinkData link : helper.getVisitedLinks(text, MAX_HISTORY_ROWS)) {
                    if (urls.add(link.getUrl())) {
                        rows.add(link);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void addBookmarkRows(String text, List<WebHistoryLinkData> rows, HashSet<String> urls) {
            // Lowered once with Locale.ROOT, so the match does not depend on the device language;
            // contains lowers each field the same way.
            String lowerText = text.toLowerCase(Locale.ROOT);
            int added = 0;
            for (WebHistoryLinkData bookmark : mBookmarks) {
                // Only added rows count toward the cap, so skipped duplicates do not use up slots.
                if (added >= MAX_BOOKMARK_ROWS) {
                    break;
                }
                if ((contains(bookmark.getUrl(), lowerText) || contains(bookmark.getTitle(), lowerText))
                        && urls.add(bookmark.getUrl())) {
                    rows.add(bookmark);
                    added++;
                }
            }
        }

        private boolean contains(String value, String lowerText) {
            return value != null && value.toLowerCase(Locale.ROOT).contains(lowerText);
        }

        private void addPhraseRows(String text, List<WebHistoryLinkData> rows) {
            if (mSuggestionUrl == null || mSuggestionUrl.isEmpty()) {
                return;
            }
            try {
                // The encoded text is appended directly to mSuggestionUrl, so typing "a b" adds
                // "a+b" at its end.
                byte[] body = NetworkUtility.getDataFromServer(mSuggestionUrl + URLEncoder.encode(text, "UTF-8"));
                if (body == null) {
                    return;
                }
                // Takes element 1 of the top-level array; optJSONArray gives null when it is
                // missing or not an array, and then no phrases are added.
                JSONArray phrases = new JSONArray(new String(body, StandardCharsets.UTF_8)).optJSONArray(1);
                if (phrases == null) {
                    return;
                }
                // i counts positions, not added rows, so empty entries among the first five reduce
                // the number of phrases.
                for (int i = 0; i < phrases.length() && i < MAX_SUGGESTION_ROWS; i++) {
                    String phrase = phrases.optString(i, null);
                    if (phrase != null && !phrase.isEmpty()) {
                        rows.add(new WebHistoryLinkData(mSuggestionLabel, phrase));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; results without values become an empty list, so getCount
            // never sees null.
            mRows = results != null && results.values != null
                    ? (List<WebHistoryLinkData>) results.values : new ArrayList<WebHistoryLinkData>();
            // An empty result invalidates the list, which lets the drop-down close; otherwise it
            // redraws with the new rows.
            if (mRows.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * The text put in the box for a chosen row: the phrase for a phrase row, else the url.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue instanceof WebHistoryLinkData) {
                WebHistoryLinkData row = (WebHistoryLinkData) resultValue;
                // Choosing the phrase row for "cats" puts "cats" in the box, not the label.
                return isPhraseRow(row) ? row.getTitle() : row.getUrl();
            }
            return super.convertResultToString(resultValue);
        }
    }
}
