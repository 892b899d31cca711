package com.belvitro.hdvideodownloader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that remembers the url (web address or local file path) of the thumbnail it
 * shows, so that loaders can tell whether the view still wants their bitmap.
 */
public class IVVideoThumbView extends AppCompatImageView {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private volatile String mUrl;

    public IVVideoThumbView(Context context) {
        super(context);
    }

    public IVVideoThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IVVideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Shows the bitmap, at once on the UI thread, else posted to it. A posted bitmap is dropped
     * when the view was given another url meanwhile. A non-null bitmap makes the view visible.
     */
    public void setBitmapImage(final Bitmap bitmap) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showBitmap(bitmap);
            return;
        }
        final String url = mUrl;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String current = mUrl;
                if (current == null ? url == null : current.equals(url)) {
                    showBitmap(bitmap);
                }
            }
        });
    }

    private void showBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (bitmap != null && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }
}
