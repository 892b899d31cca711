package com.belvitro.hdvideodownloader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.threads.VideoThumbFromNetThread;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.io.File;

/**
 * Web thumbnails: downloads them on one VideoThumbFromNetThread, and keeps their bytes in the
 * app's cache folder under NET_THUMB_IMAGES, named by the url's hash code.
 */
public class VideoThumbStore {

    public static final String NET_THUMB_IMAGES = "NetThumbImages";

    private static VideoThumbFromNetThread sVideoThumbFromNetThread;

    private VideoThumbStore() {
    }

    /**
     * Hands the view to the running download thread, or starts one for it.
     */
    public static synchronized void loadImage(IVVideoThumbView view, boolean cache) {
        if (sVideoThumbFromNetThread == null) {
            sVideoThumbFromNetThread = new VideoThumbFromNetThread(view, cache);
            sVideoThumbFromNetThread.start();
        } else {
            sVideoThumbFromNetThread.download(view, cache);
        }
    }

    /**
     * Called by the download thread when it ends, so that the next request starts a new one.
     */
    public static synchronized void clearThreadVariable(VideoThumbFromNetThread thread) {
        if (sVideoThumbFromNetThread == thread) {
            sVideoThumbFromNetThread = null;
        }
    }

    /**
     * The bitmap stored as cacheDir/folder/fileName, or null when there is none.
     */
    public static Bitmap getStoredBitmap(String fileName, String folder) {
        try {
            File file = new File(new File(VideoDownloadApplication.getContext().getCacheDir(),
                    folder), fileName);
            if (file.isFile()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The image at the url, or null when it cannot be had. With cache, a stored copy is used
     * when present, and a downloaded image is stored.
     */
    public static Bitmap getImageFromUrl(String url, boolean cache) {
        String fileName = String.valueOf(url.hashCode());
        if (cache) {
            Bitmap stored = getStoredBitmap(fileName, NET_THUMB_IMAGES);
            if (stored != null) {
                return stored;
            }
        }
        byte[] bytes = NetworkUtility.getDataFromServer(url);
        if (bytes == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && cache) {
                try {
                    NetworkUtility.cacheFile(fileName, bytes, NET_THUMB_IMAGES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Remembers the bitmap of the url in memory (shared with VideoThumbUtility).
     */
    public static void addImage(String url, Bitmap bitmap) {
        VideoThumbUtility.setBitmap(url, bitmap);
    }
}
