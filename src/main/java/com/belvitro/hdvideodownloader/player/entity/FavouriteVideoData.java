package com.belvitro.hdvideodownloader.player.entity;

/**
 * A video the user liked, as stored in the Favorate table: id, name, thumbnail url, video url,
 * the time it was liked and the path of its subtitle file (may be null).
 */
public class FavouriteVideoData {

    private final long mId;
    private final String mName;
    private final String mThumbUrl;
    private final String mUrl;
    private final long mInsertedTime;
    private final String mSubTitlePath;

    public FavouriteVideoData(long id, String name, String thumbUrl, String url,
                              long insertedTime, String subTitlePath) {
        mId = id;
        mName = name;
        mThumbUrl = thumbUrl;
        mUrl = url;
        mInsertedTime = insertedTime;
        mSubTitlePath = subTitlePath;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getInsertedTime() {
        return mInsertedTime;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }
}
