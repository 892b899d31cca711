/*
 * Makes video thumbnails for queued views on a worker thread, taking the most recently queued view
 * first from a stack. Each run handles at most six entries and stops before the next entry once
 * stopThread is called. A bitmap is read from the VideoThumbImages store under the URL's hash
 * code, or else made with ThumbnailUtils and saved there. A view only gets the bitmap if its URL
 * is unchanged.
 */
package com.belvitro.hdvideodownloader.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.belvitro.hdvideodownloader.cache.VideoThumbStore;
import com.belvitro.hdvideodownloader.cache.VideoThumbUtility;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.views.IVVideoThumbView;

import java.util.Stack;

public class ThumbNailCreatorThread extends Thread {
	public static final String VIDEO_THUMB_IMAGES = "VideoThumbImages";
	private Stack<IVVideoThumbView> mDownloadList;
	/**
	 * Entries left for this run; null views and failed entries also use one up.
	 */
	private int mAtmost=6;
	private boolean mStopped;

	public ThumbNailCreatorThread(IVVideoThumbView view) {
		if (view != null) {
			mDownloadList = new Stack<IVVideoThumbView>();
			mDownloadList.push(view);
		}
	}

	@Override
	public void run() {
		try {
			String thumbUrl;
			Bitmap thumbImage;
			String thumbFileName;
			IVVideoThumbView view;
			while (!mDownloadList.isEmpty() && mAtmost > 0 && !mStopped) {
				view = mDownloadList.pop();
				if (view != null) {
					try {
						thumbUrl = view.getUrl();
						thumbFileName = String.valueOf(thumbUrl.hashCode());
						thumbImage = VideoThumbStore.getStoredBitmap(
								thumbFileName, VIDEO_THUMB_IMAGES);
						if (thumbImage == null) {
							thumbImage = ThumbnailUtils
									.createVideoThumbnail(thumbUrl, MediaStore.Video.Thumbnails.MINI_KIND);
							if (thumbImage != null) {
								byte[] imageData = NetworkUtility
										.getBytesFromBitmap(thumbImage);
								NetworkUtility.cacheFile(thumbFileName,
										imageData, VIDEO_THUMB_IMAGES);
							}
						}

						String elementUrl = view.getUrl();
						// The URL is read again because the view may show another one by now; the
						// bitmap is still recorded for the old URL.
						if (elementUrl != null &&
								elementUrl.equalsIgnoreCase(thumbUrl))
							view.setBitmapImage(thumbImage);

						VideoThumbUtility.setBitmap(thumbUrl, thumbImage);
					} catch (Exception | Error e) {

					}
				}

				mAtmost--;
			}
		} catch (Exception e) {

		}
		VideoThumbUtility.clearThreadVariable();
	}

	public void addItem(IVVideoThumbView view) {
		// With more than ten queued, for example eleven, all pending views are dropped before the
		// new one is pushed.
		if (mDownloadList != null && mDownloadList.size() > 10)
			mDownloadList.clear();

		if (mDownloadList != null &&  view != null
				&& !mDownloadList.contains(view))
			mDownloadList.push(view);
	}

	public void stopThread() {
		mStopped = true;
	}
}
