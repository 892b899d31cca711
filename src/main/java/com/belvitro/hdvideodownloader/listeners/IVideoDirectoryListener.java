package com.belvitro.hdvideodownloader.listeners;

import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;

import java.util.ArrayList;

/**
 * Gets the video folders of the device; partial is true while the scan still runs.
 */
public interface IVideoDirectoryListener {
    void setDirectoryData(ArrayList<VideoCollectionData> data, boolean partial);
}
