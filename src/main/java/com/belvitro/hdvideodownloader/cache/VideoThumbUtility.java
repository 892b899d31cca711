package com.belvitro.hdvideodownloader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.belvitro.hdvideodownloader.threads.ThumbNailCreatorThread;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

/**
 * Loads thumbnails into IVVideoThumbView: from memory when known, web thumbnails through
 * VideoThumbStore, thumbnails of local video files through one ThumbNailCreatorThread.
 */
public class VideoThumbUtility {

    /**
     * Bitmaps by url, sized in kilobytes: an eighth of the heap, 64 MB at most.
     */
    private static final LruCache<String, Bitmap> sBitmapCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 64 * 1024)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };

    private static ThumbNailCreatorThread sThumbNailCreatorThread;

    private VideoThumbUtility() {
    }

    /**
     * Call on the UI thread after setting the view's url. A null url clears the image; a
     * remembered bitmap is shown at once; otherwise the image is cleared and loaded in the
     * background.
     */
    public static void getImage(IVVideoThumbView view) {
        if (view == null) {
            return;
        }
        String url = view.getUrl();
        if (url == null) {
            view.setImageBitmap(null);
            return;
        }
        Bitmap bitmap = sBitmapCache.get(url);
        if (bitmap != null) {
            view.setBitmapImage(bitmap);
            return;
        }
        view.setImageBitmap(null);
        if (url.regionMatches(true, 0, "http", 0, 4)) {
            VideoThumbStore.loadImage(view, true);
        } else {
            createLocalThumbnail(view);
        }
    }

    private static synchronized void createLocalThumbnail(IVVideoThumbView view) {
        if (sThumbNailCreatorThread == null) {
            sThumbNailCreatorThread = new ThumbNailCreatorThread(view);
            sThumbNailCreatorThread.start();
        } else {
            sThumbNailCreatorThread.addItem(view);
        }
    }

    /**
     * Remembers the bitmap of the url in memory; a null url or bitmap is ignored.
     */
    public static void setBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            sBitmapCache.put(url, bitmap);
        }
    }

    /**
     * Called by the ThumbNailCreatorThread when it ends, so that the next request starts a new
     * one.
     */
    public static synchronized void clearThreadVariable() {
        if (sThumbNailCreatorThread == null || Thread.currentThread() == sThumbNailCreatorThread) {
            sThumbNailCreatorThread = null;
        }
    }
}
