package com.belvitro.hdvideodownloader.listeners;

import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

/**
 * Gets the videos found so far while a scan of the device runs.
 */
public interface IPartialVideoList {
    /**
     * @return false when nobody wants the results any more.
     */
    boolean onVideoObtained(ArrayList<PhoneVideoFileData> videos);
}
