/*
 * Scans the device's media for videos on a worker thread and hands the result to one of two
 * listeners: the video-list listener gets PhoneVideoFileData lists, and the directory listener
 * gets VideoCollectionData folders. Which listener is served depends on the constructor used.
 * run() passes the thread itself to MediaUtility as the IPartialVideoList. onVideoObtained
 * forwards partial lists flagged true at most once per 500 ms, while the final result from run()
 * is flagged false.
 */
package com.belvitro.hdvideodownloader.threads;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.comparator.VideoFileComparator;
import com.belvitro.hdvideodownloader.fragment.IVideosInPhoneListener;
import com.belvitro.hdvideodownloader.listeners.IPartialVideoList;
import com.belvitro.hdvideodownloader.listeners.IVideoDirectoryListener;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;
import com.belvitro.hdvideodownloader.utils.MediaUtility;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneVideoMineThread extends Thread implements IPartialVideoList {

    private IVideosInPhoneListener mIVideosInPhoneListener;
    private IVideoDirectoryListener mIVideoDirectoryListener;
    private boolean mIsCachePresent;
    /**
     * Time in milliseconds of the last forwarded list; starting at zero lets the first call
     * through.
     */
    long prevTime = 0;
    private boolean mIsHiddenVideo;

    public PhoneVideoMineThread(IVideosInPhoneListener listener,
                                boolean isCacheAvailable) {
        mIVideosInPhoneListener = listener;
        mIsCachePresent = isCacheAvailable;

    }

    public PhoneVideoMineThread(boolean isHiddenVideo, IVideoDirectoryListener listener,
                                boolean isCacheAvailable) {
        mIVideoDirectoryListener = listener;
        mIsCachePresent = isCacheAvailable;
        mIsHiddenVideo = isHiddenVideo;
    }

    @Override
    public void run() {
        ArrayList<PhoneVideoFileData> videos = null;

        if (mIVideoDirectoryListener != null) {
            ArrayList<VideoCollectionData> data = MediaUtility.getMediaFolders(
                    VideoDownloadApplication.getContext(), this);
            mIVideoDirectoryListener.setDirectoryData(data,
                    false);
        }

        if (mIVideosInPhoneListener != null) {
            videos = MediaUtility.getVideoFiles(VideoDownloadApplication.getContext(),
                    this);
            mIVideosInPhoneListener.onPhoneVideoList(videos, false);
        }
    }

    @Override
    public boolean onVideoObtained(ArrayList<PhoneVideoFileData> videos) {

        long currentTime = System.currentTimeMillis();

        // Returns false when no listener is set; otherwise it returns true, whether or not the
        // list was forwarded.
        if (mIVideoDirectoryListener == null && mIVideosInPhoneListener == null)
            return false;

        // A list is forwarded only when no cache is present and more than 500 ms have passed since
        // the last one: with prevTime at 1000, a call at 1400 is skipped and one at 1501 is sent.
        if (!mIsCachePresent && prevTime + 500 < currentTime) {
            prevTime = currentTime;
            if (videos != null) {
                // Sorts the passed list in place before handing it on, so the caller's list is
                // reordered too.
                Collections.sort(videos, new VideoFileComparator());
                if (mIVideosInPhoneListener != null)
                    mIVideosInPhoneListener.onPhoneVideoList(videos, true);
                if (mIVideoDirectoryListener != null) {
                    ArrayList<VideoCollectionData> data = MediaUtility
                            .getVideoFolders(videos);
                    mIVideoDirectoryListener.setDirectoryData(data, true);
                }
            }
        }

        return true;
    }

}
