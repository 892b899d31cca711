package com.belvitro.hdvideodownloader.player.entity;

import java.io.File;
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
    private final String mFolderPath;

    public VideoCollectionData(String videoFolderName, ArrayList<PhoneVideoFileData> videoList) {
        mVideoFolderName = videoFolderName;
        mVideoList = videoList != null ? videoList : new ArrayList<PhoneVideoFileData>();
        mFolderPath = mVideoList.isEmpty() ? null : new File(mVideoList.get(0).getFilePath()).getParent();
    }

    /**
     * The folder of the videos it was made with; it stays when they are removed.
     */
    public String getFolderPath() {
        return mFolderPath;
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
