package com.belvitro.hdvideodownloader.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitro.hdvideodownloader.R;

import java.util.List;

/**
 * The list screen that the main screen's tabs share: a list, a loading indicator, and an empty
 * text that shows once loading is done and the list is empty.
 */
final class ListScreen {

    private ListScreen() {
    }

    /**
     * The empty text also shows when a row removal leaves the list empty.
     */
    static View inflate(LayoutInflater inflater, ViewGroup container, final RecyclerView.Adapter<?> adapter,
                        int emptyText) {
        final View view = inflater.inflate(R.layout.fragment_video_download_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.txt_empty_list)).setText(emptyText);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                loaded(view, adapter.getItemCount() == 0);
            }
        });
        return view;
    }

    static void loaded(View view, boolean isEmpty) {
        if (view != null) {
            view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            view.findViewById(R.id.txt_empty_list).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows what a scan found so far, on the UI thread; the final list (partial false) ends the
     * loading.
     */
    static <T> void show(final Fragment fragment, final List<T> shown, final List<T> found,
                         final boolean partial, final RecyclerView.Adapter<?> adapter) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shown.clear();
                    shown.addAll(found);
                    adapter.notifyDataSetChanged();
                    if (!partial) {
                        loaded(fragment.getView(), shown.isEmpty());
                    }
                }
            });
        }
    }
}
