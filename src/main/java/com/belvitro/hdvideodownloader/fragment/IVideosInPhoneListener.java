package com.belvitro.hdvideodownloader.fragment;

import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

/**
 * Gets the videos of the device; partial is true while the scan still runs.
 */
public interface IVideosInPhoneListener {
    void onPhoneVideoList(ArrayList<PhoneVideoFileData> videos, boolean partial);
}
