package com.belvitro.hdvideodownloader.comparator;

import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;

import java.util.Comparator;

/**
 * Orders videos newest first by the date they were added.
 */
public class VideoFileComparator implements Comparator<PhoneVideoFileData> {

    @Override
    public int compare(PhoneVideoFileData first, PhoneVideoFileData second) {
        return Long.compare(second.getDateAdded(), first.getDateAdded());
    }
}
