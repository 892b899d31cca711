package com.belvitro.hdvideodownloader.downloader.thread;

import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class helps to spawn a thread and helps to download a non resume able
 * downloads <b>Downloads using only one thread</b>
 */
public class SingleThreadSerialDownloadThread extends Thread {

	private boolean isForceStopped;
	private final DownloadFileData mDownloadFileData;

	public SingleThreadSerialDownloadThread(DownloadFileData downloadFileData) {
		this.mDownloadFileData = downloadFileData;
		// Progress is reset because the whole file is fetched again from byte 0.
		downloadFileData.resetDownloads();

	}

	@Override
	public void run() {
		try {
			URL url = new URL(mDownloadFileData.getUrl());
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setConnectTimeout(NetworkUtility.TIMEOUT);
			httpConnection.setReadTimeout(NetworkUtility.TIMEOUT);

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					|| httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				RandomAccessFile randomDownLoadFile = new RandomAccessFile(
						mDownloadFileData.getLocation() + "/"
								+ mDownloadFileData.getFileName(), "rw");
				randomDownLoadFile.seek(0);

				BufferedInputStream bis = new BufferedInputStream(
						httpConnection.getInputStream());
				byte buff[] = new byte[512];
				float unknownProgress = 0;
				int bytesRead;
				while ((bytesRead = bis.read(buff, 0, 512)) != -1) {
					if (mDownloadFileData.ismIsStopped() || isForceStopped) {
						break;
					}

					if (mDownloadFileData.isDeleted()) {
						// Returning here skips the finished bookkeeping below.
						randomDownLoadFile.close();
						bis.close();
						return;
					}

					randomDownLoadFile.write(buff, 0, bytesRead);
					// A size of -1 means the length is unknown. Progress is then synthetic and
					// rises by 0.0005 per read, e.g. 2000 reads of up to 512 bytes reach 1.0.
					if (mDownloadFileData.mFileSize == -1) {
						if (bytesRead > -1) {
							unknownProgress+=0.0005f;
							mDownloadFileData.notifyUnKnowProgress(bytesRead, unknownProgress);
						}
					} else {
						mDownloadFileData.notifyProgress(bytesRead);
					}

					if (Thread.interrupted()) {
						break;
					}
				}

				// With an unknown size, completion is reported only if the stream reached its end.
				// A stop or an interrupt breaks out with bytesRead still positive.
				if (mDownloadFileData.mFileSize == -1 && bytesRead==-1) {
					mDownloadFileData.notifyDownloadFinished();
				}
				randomDownLoadFile.close();
				bis.close();
			} else {
				mDownloadFileData.onDownloadError();
			}
		} catch (Exception e) {
			mDownloadFileData.setNetworkError();
		}

		// Marked finished and saved when no error, stop or force stop happened; a stop or force
		// stop without an error is a pause, reported and saved as the block workers do.
		if (!mDownloadFileData.ismError() && !mDownloadFileData.ismIsStopped()
				&& !isForceStopped) {
			mDownloadFileData.setFinished(true);
			NetworkUtility.storeObjectInDB(mDownloadFileData);
		} else if (!mDownloadFileData.ismError()) {
			mDownloadFileData.notifyDownloadPaused();
			NetworkUtility.storeObjectInDB(mDownloadFileData);
		}
	}

	/**
	 * The interrupt lets the read loop leave at its Thread.interrupted check after the current
	 * read.
	 */
	public void forceStop() {
		isForceStopped = true;
		interrupt();
	}

}
