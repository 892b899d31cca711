/*
 * Describes a video found on a web page, identified by its URL: equals and hashCode both use the
 * URL. Once a WebpageVideoSizeData is attached, its server file name and byte size take precedence
 * over the values stored here. The size display string is copied from it on attach, or set
 * separately through setSize.
 */
package com.belvitro.hdvideodownloader.downloader.entity;

import com.belvitro.hdvideodownloader.utils.Utility;

public class VideoInWebpageData {

    private WebpageVideoSizeData mMediaInfo;
    private String mSizeStr, mName, mUrl;
    private int mLongSize;
    private boolean mIsDownloading;

    public VideoInWebpageData(String aUrl, String aName) {

        mUrl = aUrl;
        mName = aName;
    }

    // prefers the file name reported by the server
    public String getName() {
        if(mMediaInfo != null) {
            if(mMediaInfo.mServerFileName != null) {
                return mMediaInfo.mServerFileName;
            }
        }

        return mName;
    }

    public String getSizeStr() { return mSizeStr; }

    /**
     * The display size is copied at once, so a null argument throws here.
     */
    public void setMediaInfo(WebpageVideoSizeData mediaInfo) {
        mMediaInfo = mediaInfo;
        mSizeStr = mMediaInfo.getStrSize();

    }

    @Override
    public int hashCode() {
        if(mUrl != null)
            return mUrl.hashCode();
        else return super.hashCode();
    }

    /**
     * Objects with the same URL are equal. If the other object's URL is null, the exception is
     * caught and identity comparison decides.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if(obj != null && obj instanceof VideoInWebpageData) {
                return ((VideoInWebpageData) obj).getUrl().equals(mUrl);
            }
        } catch (Exception e) {}

        return super.equals(obj);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Attached media info wins. Otherwise it returns the int stored by setLongSize, which is 0 if
     * never set.
     */
    public long getSize() {
        if(mMediaInfo != null) {
            return mMediaInfo.getSize();
        }

        return mLongSize;
    }

    /**
     * Only the display string changes; getSize is unaffected.
     */
    public void setSize(long size) {
        mSizeStr = Utility.formatBytes(size);
    }

    public void setLongSize(int size) {
        mLongSize = size;
    }

    public void setIsDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }
}
