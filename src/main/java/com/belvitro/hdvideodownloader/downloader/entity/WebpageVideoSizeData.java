/*
 * Immutable record of what a server reported for a media URL: content type, size in bytes and as
 * display text, and a server file name. The file name may be null, and VideoInWebpageData then
 * keeps its own name.
 */
package com.belvitro.hdvideodownloader.downloader.entity;

public class WebpageVideoSizeData {

    private final String mContentType;

    private final String mStrSize;

    private final long mSize;

    public final String mServerFileName;

    public WebpageVideoSizeData(String contentType, String strSize, long aSize, String aServeFileName) {
        mContentType = contentType;
        mStrSize = strSize;
        mSize = aSize;
        mServerFileName = aServeFileName;
    }

    public String getContentType() {
        return mContentType;
    }

    public long getSize() {
        return mSize;
    }

    public String getStrSize() {
        return mStrSize;
    }
}
