package com.belvitro.hdvideodownloader.player.entity;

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
     * "1 Video" or "3 Videos".
     */
    public String getNoOfVideosTxt(boolean withSize) {
        int count = mVideoList.size();
        return count + (count == 1 ? " Video" : " Videos");
    }
}
