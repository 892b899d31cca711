package com.belvitro.hdvideodownloader.player.entity;

import java.io.Serializable;

/**
 * A video file found on the device. Two entries are equal when they have the same file path.
 */
public class PhoneVideoFileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mFilePath;
    private String mFileName;
    private final long mFileSize;
    private final long mDateAdded;

    /**
     * @param dateAdded the time the file was added, in milliseconds.
     */
    public PhoneVideoFileData(String filePath, String fileName, long fileSize, long dateAdded) {
        mFilePath = filePath;
        mFileName = fileName;
        mFileSize = fileSize;
        mDateAdded = dateAdded;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getDateAdded() {
        return mDateAdded;
    }

    /**
     * Called after the file was renamed on disk.
     */
    public void setRenamedFile(String filePath, String fileName) {
        mFilePath = filePath;
        mFileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneVideoFileData)) {
            return false;
        }
        String otherPath = ((PhoneVideoFileData) o).mFilePath;
        return mFilePath == null ? otherPath == null : mFilePath.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return mFilePath == null ? 0 : mFilePath.hashCode();
    }
}
