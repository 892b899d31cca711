package com.belvitro.hdvideodownloader.player.entity;

import com.belvitro.hdvideodownloader.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder and the videos found in it. The list is kept as given, so removing a video from it
 * (as the collection screen does on delete) changes the collection too.
 */
public class VideoCollectionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mVideoFolderName;
    private final ArrayList<PhoneVideoFileData> mVideoList;

    public VideoCollectionData(String videoFolderName, ArrayList<PhoneVideoFileData> videoList) {
        mVideoFolderName = videoFolderName;
        mVideoList = videoList != null ? videoList : new ArrayList<PhoneVideoFileData>();
    }

    public String getVideoFolderName() {
        return mVideoFolderName;
    }

    public ArrayList<PhoneVideoFileData> getVideoList() {
        return mVideoList;
    }

    /**
     * "1 Video" or "3 Videos"; with withSize the total size of the videos follows, as in
     * "3 Videos, 12.4 MB".
     */
    public String getNoOfVideosTxt(boolean withSize) {
        int count = mVideoList.size();
        String text = count + (count == 1 ? " Video" : " Videos");
        if (withSize) {
            long total = 0;
            for (PhoneVideoFileData video : mVideoList) {
                if (video != null && video.getFileSize() > 0) {
                    total += video.getFileSize();
                }
            }
            text += ", " + Utility.formatBytes(total);
        }
        return text;
    }
}
