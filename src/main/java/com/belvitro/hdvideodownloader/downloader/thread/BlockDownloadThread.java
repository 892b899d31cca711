/*
 * A worker thread that keeps taking the next block from a download's shared queue and fetches that
 * block's byte range into the download's file. It stops when the record is stopped, the device is
 * offline, the thread is force stopped, or the queue is empty. Workers that share one
 * DownloadFileData coordinate through the queue's monitor. The worker for which
 * countRunningThreads reports 1 records the finished, network-error or paused state and saves the
 * record. A failed block goes back to the front of the queue with its partial progress subtracted,
 * and too many errors report a download error.
 */
package com.belvitro.hdvideodownloader.downloader.thread;

import com.belvitro.hdvideodownloader.VideoDownloadService;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileBlock;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.io.IOException;

public class BlockDownloadThread extends Thread {

	/**
	 * Set by stopThread or when the queue runs dry; checked before each block.
	 */
	private boolean isForceStopped;
	private DownloadFileData mDownloadFileData;

	public BlockDownloadThread(DownloadFileData downloadFileData) {
		this.mDownloadFileData = downloadFileData;
	}

	@Override
	public void run() {
		while (!mDownloadFileData.ismIsStopped() && Utility.isOnline()
				&& !isForceStopped) {
			DownloadFileBlock downloadChunkHelper = null;
			synchronized (mDownloadFileData.getDownloadQueue()) {
				try {
					downloadChunkHelper = mDownloadFileData.getDownloadQueue().poll();
				} catch (Exception ignored) {
				}

				if (downloadChunkHelper != null) {
					// Polling and marking the block as downloading happen under one lock, so the
					// block is never both queued and unclaimed.
					mDownloadFileData.setDownloading(downloadChunkHelper);
				}

				if (downloadChunkHelper == null) {
					// Sets the force-stop flag before handleIsFinished. With the queue empty, the
					// last worker takes the finished branch.
					isForceStopped = true;
					mDownloadFileData.countRunningThreads();
					handleIsFinished(true);
					removeCurThread(mDownloadFileData);
					// Clears the reference so the thread no longer holds the download after it
					// exits.
					mDownloadFileData = null;
					return;
				}
			}

			try {
				NetworkUtility.downloadNetworkData(mDownloadFileData.getUrl(),
						downloadChunkHelper.mBlockFirstAddr, downloadChunkHelper.mBlockLastAddr,
						mDownloadFileData.getLocation(), mDownloadFileData.getFileName(),
						mDownloadFileData, downloadChunkHelper);
				// The error count is shared by all workers, and any successful block clears it.
				// MAX_ERROR_COUNT therefore limits failures in a row across the whole download.
				mDownloadFileData.resetErrorCount();

			} catch (IOException e) {
				e.printStackTrace();
				handleError(downloadChunkHelper);
			} catch (Exception e) {
				e.printStackTrace();
				handleError(downloadChunkHelper);
			}
		}

		// Under the queue lock, as on the empty-queue path above, so that of the workers stopping
		// together exactly one sees itself as the last one and records the pause.
		synchronized (mDownloadFileData.getDownloadQueue()) {
			handleIsFinished(true);
			mDownloadFileData.countRunningThreads();
			removeCurThread(mDownloadFileData);
		}
		mDownloadFileData = null;
	}

	/**
	 * Both callers pass true, so whichever state is recorded is also saved to the database.
	 */
	private void handleIsFinished(boolean isFromError) {
		try {
			int threadLeft = mDownloadFileData.countRunningThreads();

			// Only when countRunningThreads reports 1 does this worker record the final state:
			// finished if nothing is queued, otherwise network error or paused.
			if (threadLeft == 1 && mDownloadFileData.getDownloadQueue().size() == 0) {
				mDownloadFileData.setFinished(true);
				if (isFromError)
					NetworkUtility.storeObjectInDB(mDownloadFileData);
			} else if (threadLeft == 1) {
				if (!Utility.isOnline()) {
					mDownloadFileData.setNetworkError();
					if (isFromError)
						NetworkUtility.storeObjectInDB(mDownloadFileData);
				} else if (mDownloadFileData.ismIsStopped() || isForceStopped) {
					mDownloadFileData.notifyDownloadPaused();
					if (isFromError)
						NetworkUtility.storeObjectInDB(mDownloadFileData);
				}
			}
		} catch (Exception ignored) {
		}
	}

	private void removeCurThread(DownloadFileData downloadFileData) {
		try {
			downloadFileData.removeThread(this);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Puts the block back in the queue, drops it from the in-progress set, and reports a download
	 * error once the count is strictly greater than MAX_ERROR_COUNT.
	 */
	private void handleError(DownloadFileBlock downloadFileChunk) {
		int errorCount = addItem(downloadFileChunk);
		mDownloadFileData.removeDownloading(downloadFileChunk);

		if (errorCount > VideoDownloadService.MAX_ERROR_COUNT) {
			mDownloadFileData.onDownloadError();
		}
	}

	private int addItem(DownloadFileBlock downloadFileChunk) {
		synchronized (mDownloadFileData.getDownloadQueue()) {
			// addFirst makes the failed block the next one polled. Its progress is taken back
			// because a retry downloads again from mBlockFirstAddr.
			mDownloadFileData.getDownloadQueue().addFirst(downloadFileChunk);
			mDownloadFileData.incrementErrorCount();
			if (downloadFileChunk.mDownloadedSize > 0) {
				mDownloadFileData
						.subtractProgess(downloadFileChunk.mDownloadedSize);
				downloadFileChunk.mDownloadedSize = 0;
			}
		}

		// Read after releasing the lock, so the value may include increments made by other
		// workers.
		return mDownloadFileData.getErrorCount();
	}

	public void resetForceStop() {
		this.isForceStopped = false;
	}

	public void stopThread() {
		this.isForceStopped = true;
	}
}
