package com.belvitro.hdvideodownloader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.threads.VideoThumbFromNetThread;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Web thumbnails: downloads them on one VideoThumbFromNetThread, and keeps their bytes in the
 * app's cache folder under NET_THUMB_IMAGES, named by the url's hash code.
 */
public class VideoThumbStore {

    public static final String NET_THUMB_IMAGES = "NetThumbImages";
    private static final int TIMEOUT_MS = 15000;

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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            byte[] bytes = out.toByteArray();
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
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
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
