package com.belvitro.hdvideodownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvitro.hdvideodownloader.NavigationMainActivity;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.adapters.DownloadsRecyclerViewAdapter;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads tab: the list of downloads that the bound VideoDownloadService holds, with a
 * loading indicator until the service has read its database and an empty text when it has none.
 */
public class VideoDownloadListFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private DownloadsRecyclerViewAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mAdapter = new DownloadsRecyclerViewAdapter(new ArrayList<DownloadFileData>(), mListener, this);
        return ListScreen.inflate(inflater, container, mAdapter, R.string.no_downloads_yet);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof NavigationMainActivity) {
            ((NavigationMainActivity) getActivity()).getServiceConnection().updateFragmentsDataFromService();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onDownloadData(ArrayList<DownloadFileData> downloadList) {
        if (mAdapter != null) {
            mAdapter.setData(downloadList);
        }
    }

    public void handleProgress(List<DownloadFileData> downloadList) {
        ListScreen.loaded(getView(), downloadList == null || downloadList.isEmpty());
    }

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * rowTap is true for a tap on the row and false for the information menu entry.
         */
        void onListFragmentInteraction(DownloadFileData item, boolean rowTap);

        void postRunnable(Runnable runnable);

        void onItemDeleted(DownloadFileData item);
    }
}
