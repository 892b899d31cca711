package com.belvitro.hdvideodownloader.downloader.entity;

import java.io.Serializable;

/** this is a Block of Downloading file. every File is containing multiple blocks
 * which are used for Multi Thread Downloading. Two important thing in this class
 * is StartAddr and EndAddr it is very important.
 *
 */
public class DownloadFileBlock implements Serializable {

    public long mBlockFirstAddr, mBlockLastAddr;

    public int mInBlockNo;

    public long mDownloadedSize;

    /**
     * A block starts with nothing downloaded, whatever its address range.
     */
    public DownloadFileBlock(int blockNo, long aStartAddr, long aEndAddr) {
        mInBlockNo = blockNo;
        mBlockFirstAddr = aStartAddr;
        mBlockLastAddr = aEndAddr;
        mDownloadedSize = 0;
    }

    /**
     * Adds to mDownloadedSize instead of replacing it, so callers pass the bytes read since the
     * last call, not a running total.
     */
    public void setProgress(long aProgress) {
        mDownloadedSize += aProgress;
    }

}
