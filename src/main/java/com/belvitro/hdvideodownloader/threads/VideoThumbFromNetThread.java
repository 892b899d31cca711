/*
 * Loads thumbnails for queued views from their URLs on a worker thread, newest first. Each view is
 * held only through a WeakReference, so a discarded view is skipped. A run handles up to fifteen
 * entries, and each one is counted even when it fails.
 */
package com.belvitro.hdvideodownloader.threads;

import android.graphics.Bitmap;

import com.belvitro.hdvideodownloader.cache.VideoThumbStore;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class VideoThumbFromNetThread extends Thread {
	private Stack<WeakReference<IVVideoThumbView>> mStack = new Stack<WeakReference<IVVideoThumbView>>();
	private int maxDownload;
	private static final int MAX_COUNT = 15;
	private boolean mCache;

	public VideoThumbFromNetThread(IVVideoThumbView view, boolean cache) {
		if (view != null)
			mStack.add(new WeakReference<IVVideoThumbView>(view));
		maxDownload = MAX_COUNT;
		mCache = cache;
	}

	@Override
	public void run() {
		while (mStack != null && !mStack.isEmpty() && maxDownload > 0) {
			try {
				IVVideoThumbView view = mStack.pop().get();
				if (view != null) {
					String url = view.getUrl();
					if (url != null)  {
						Bitmap bmp = VideoThumbStore.getImageFromUrl(url, mCache);
						String newUrl = view.getUrl();
						if (view != null) {
							if (newUrl != null && url.equalsIgnoreCase(newUrl))
									view.setBitmapImage(bmp);
							VideoThumbStore.addImage(url, bmp);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			maxDownload--;
		} 
		VideoThumbStore.clearThreadVariable(this);
	}

	public void download(IVVideoThumbView imageView, boolean cache) {
		// The cache flag is shared, so the latest call sets it for every entry still queued.
		mCache = cache;
		try {
			if (mStack != null) {
				if (mStack.size() > MAX_COUNT)
					mStack.clear();
				mStack.add(new WeakReference<IVVideoThumbView>(imageView));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New requests only raise a low budget: 3 becomes 4, while 7 stays 7.
		if (maxDownload < 5)
			maxDownload++;
	}

}
