package com.belvitro.hdvideodownloader.utils;

import android.content.Context;
import android.os.Environment;

import com.belvitro.hdvideodownloader.comparator.VideoFileComparator;
import com.belvitro.hdvideodownloader.listeners.IPartialVideoList;
import com.belvitro.hdvideodownloader.player.entity.PhoneVideoFileData;
import com.belvitro.hdvideodownloader.player.entity.VideoCollectionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the video files on the device by walking external storage, and groups them by folder.
 */
public class MediaUtility {

    /**
     * Deeper folders are not walked (guards against link loops).
     */
    private static final int MAX_DEPTH = 16;

    /**
     * Every video file under external storage, found by extension, newest first. Hidden folders
     * (".name") are skipped. After each folder that adds videos, a copy of the
     * list found so far goes to the listener, until it answers false.
     *
     * @param context  the caller's context (the walk needs none beyond storage access)
     * @param listener gets the partial lists; may be null
     */
    public static ArrayList<PhoneVideoFileData> getVideoFiles(Context context,
                                                              IPartialVideoList listener) {
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.isDirectory()) {
            walk(root, 0, videos, new IPartialVideoList[]{listener});
        }
        Collections.sort(videos, new VideoFileComparator());
        return videos;
    }

    /**
     * The folders holding videos, as from getVideoFolders on the full walk; partial lists of
     * videos go to the listener as in getVideoFiles.
     */
    public static ArrayList<VideoCollectionData> getMediaFolders(Context context,
                                                                 IPartialVideoList listener) {
        return getVideoFolders(getVideoFiles(context, listener));
    }

    /**
     * Groups videos by their folder: each collection is named after its folder and lists its
     * videos newest first; collections come in the order of their newest video. Folders of the
     * same name at different paths stay separate. The given list is not changed.
     */
    public static ArrayList<VideoCollectionData> getVideoFolders(
            ArrayList<PhoneVideoFileData> videos) {
        ArrayList<VideoCollectionData> folders = new ArrayList<>();
        if (videos == null) {
            return folders;
        }
        ArrayList<PhoneVideoFileData> sorted = new ArrayList<>(videos);
        Collections.sort(sorted, new VideoFileComparator());

        Map<String, ArrayList<PhoneVideoFileData>> byFolder = new LinkedHashMap<>();
        for (PhoneVideoFileData video : sorted) {
            if (video == null || video.getFilePath() == null) {
                continue;
            }
            String folderPath = new File(video.getFilePath()).getParent();
            if (folderPath == null) {
                folderPath = "/";
            }
            ArrayList<PhoneVideoFileData> list = byFolder.get(folderPath);
            if (list == null) {
                list = new ArrayList<>();
                byFolder.put(folderPath, list);
            }
            list.add(video);
        }

        for (Map.Entry<String, ArrayList<PhoneVideoFileData>> entry : byFolder.entrySet()) {
            String folderName = new File(entry.getKey()).getName();
            folders.add(new VideoCollectionData(folderName.isEmpty() ? entry.getKey() : folderName,
                    entry.getValue()));
        }
        return folders;
    }

    /**
     * The listener sits in a one-element array so that a false answer can clear it for the rest
     * of the walk.
     */
    private static void walk(File folder, int depth, ArrayList<PhoneVideoFileData> videos,
                             IPartialVideoList[] listener) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        boolean added = false;
        for (File file : files) {
            if (file.isFile() && Utility.getFileType(file.getName()) == Utility.FILE_TYPE_VIDEO) {
                videos.add(new PhoneVideoFileData(file.getAbsolutePath(), file.getName(),
                        file.length(), file.lastModified()));
                added = true;
            }
        }
        if (added && listener[0] != null && !listener[0].onVideoObtained(new ArrayList<>(videos))) {
            listener[0] = null;
        }

        if (depth >= MAX_DEPTH) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                walk(file, depth + 1, videos, listener);
            }
        }
    }
}
