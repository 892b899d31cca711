package com.belvitro.hdvideodownloader.threads;

import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileBlock;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadServiceStartListener;
import com.belvitro.hdvideodownloader.downloader.listeners.IDownloadStartListener;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * This class is responsible for calculating and figuring out about a particular
 * url whether it can be downloaded in a single thread or in multiple concurrent threads. It 
 * makes use of Http header information to ascertain that both are possible. 
 *
 */
public class InitDownloadThread extends Thread {
	/**
	 * Used for both the connect and the read timeout, 60 seconds each.
	 */
	public static final int CONNECT_TIMEOUT = 60 * 1000;
	private String mLocation;
	private String mFileName;
	private String mUrl;
	private final String mWebPageUrl;
	private IDownloadStartListener mHtmlDownloadListener;
	private final int mNoOfThreads;
	private final boolean mIsHideFile;
	private IDownloadServiceStartListener mDownloadListener;

	public InitDownloadThread(String url, String fileName, String location,
			String webPage, IDownloadStartListener callBack, int noOfThreads, boolean isHide) {
		mLocation = location;
		mFileName = fileName;
		mUrl = url;
		mHtmlDownloadListener = callBack;
		mNoOfThreads = noOfThreads;
		mIsHideFile = isHide;
		mWebPageUrl = webPage;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(mUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The timeouts must be set before a header is read, as that opens the connection.
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(CONNECT_TIMEOUT);
			// Size and type come from this first response.
			long size = Utility.getLong(conn
					.getHeaderField("content-length"));


			String contentType = conn.getContentType();

			int responseCode = conn.getResponseCode();

			String newUrl = null;
			// Only 301, 302, 303, 307 and 308 are followed; any other non-200 code leaves newUrl
			// null, and it is reported below unless the response is a page.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
						|| responseCode == 307 || responseCode == 308) { // 307
																			// and
																			// 308
					newUrl = conn.getHeaderField("Location");
				}
			}
			conn.disconnect();

			if (newUrl != null) {
				int retryCount = 0;
				// Requests the redirect target until it answers 200 or five tries are made; mUrl
				// and url keep that target for everything below, and a last answer other than 200
				// is reported as an error.
				do {
					mUrl = newUrl;
					url = new URL(mUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(CONNECT_TIMEOUT);
					size = Utility.getLong(conn
							.getHeaderField("content-length"));

					contentType = conn.getContentType();
					retryCount++;
					responseCode = conn.getResponseCode();
					conn.disconnect();
				} while (responseCode != HttpURLConnection.HTTP_OK
						&& retryCount < 5);

			} 
			
			// An HTML response is handed back as a page link instead of being downloaded.
			if (contentType != null && contentType.contains("text/html")) {
				 if (mHtmlDownloadListener != null){
					mHtmlDownloadListener.onHtmlLink(mUrl);
					mHtmlDownloadListener = null;
					mDownloadListener = null;
				} 
			 }   else {
				// An error answer that is not a page would be saved as the file, so it is reported.
				if (responseCode != HttpURLConnection.HTTP_OK)
					throw new IOException("Server answered " + responseCode);

				// A size of 10 or less is too small for the range probe and goes to the
				// single-thread path.
				if (size > 10) {

					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(CONNECT_TIMEOUT);

					// Asks for the last bytes of the file, e.g. size 1000 gives "bytes=990-1000";
					// a 206 reply means the server honours ranges, so blocks can be fetched
					// separately.
					String bytesInput = "bytes=" + (size - 10) + "-" + (size);

					conn.setRequestProperty("Range", bytesInput);
					responseCode = conn.getResponseCode();
					conn.disconnect();

					if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						long start, end;
						LinkedList<DownloadFileBlock> list = new LinkedList<DownloadFileBlock>();
						long blockCount = NetworkUtility.getBlockCount(size);

						// create a rondom access file with diff type for video
						// and audio
						mLocation = Utility.getLocationForContentType(contentType, mLocation);
						mFileName = NetworkUtility.createNewRandomAccessFile(
								mLocation, mFileName, size, true, mUrl,
								contentType, mIsHideFile);

						// blocks of 512 KB each; the last one ends at the end of the file
						for (int i = 0; i < blockCount; i++) {
							// Blocks are 524288 bytes (512 KB). With size 1,200,000 and a block
							// count of 3 they are 0-524287, 524288-1048575 and 1048576-1199999.
							start = i * NetworkUtility.BLOCK_SIZE;

							if (i < (blockCount - 1))
								end = start + NetworkUtility.BLOCK_SIZE - 1;
							else
								end = size - 1;

							list.add(new DownloadFileBlock(i, start, end));
						}

						DownloadFileData downloadFileData = new DownloadFileData(list,
								mUrl, mLocation, mFileName, contentType,
								mWebPageUrl, mNoOfThreads, size, false);

						downloadFileData.setNoOfBytes(Utility.formatBytes(size));

						// setDownloadListener must have been called before start; otherwise this
						// throws and the generic catch reports an error.
						mDownloadListener.startBGDownloadService(downloadFileData);

						NetworkUtility.storeObjectInDB(downloadFileData);
						if (mHtmlDownloadListener != null)
							mHtmlDownloadListener.onBgDownloadStarted(mUrl);
					} else {
						// single thread download
							downloadFileInSingleThread(size, contentType);
					}
				} else {
					// A size of 1 to 10 downloads in one thread; size -1 does too when a content
					// type is present; anything else is an error.
					if (size > 0)
						downloadFileInSingleThread(size, contentType);
					else if (contentType!=null && !contentType.isEmpty()
							&& size == -1) {
						downloadFileInSingleThread(size, contentType);
					} else {
						mHtmlDownloadListener.onDownloadError(mUrl, null);
						mHtmlDownloadListener = null;
						mDownloadListener = null;
						return;
					}

				}
				// Listeners are dropped after the hand-off so the thread keeps no references to
				// them.
				mHtmlDownloadListener = null;
			}

			mDownloadListener = null;

		} catch (IOException e) {
			// Only I/O failures pass their message on; other failures report null.
			if (mHtmlDownloadListener != null)
				mHtmlDownloadListener.onDownloadError(mUrl, e.getMessage());
		} catch (Exception e) {
			if (mHtmlDownloadListener != null)
				mHtmlDownloadListener.onDownloadError(mUrl, null);
		}
	}

	/**
	 * Single-stream download: empty block list, one thread, and the last flag true. An exception
	 * is reported to the caller as a download error.
	 */
	private void downloadFileInSingleThread(long size, String contentType) {
		try {
			LinkedList<DownloadFileBlock> list = new LinkedList<DownloadFileBlock>();

			// create a rondom access file with diff type for video and audio
			mFileName = NetworkUtility.createNewRandomAccessFile(mLocation,
					mFileName, size, true, mUrl, null, mIsHideFile);


			DownloadFileData downloadFileData = new DownloadFileData(list, mUrl,
					mLocation, mFileName, contentType, mWebPageUrl, 1, size,
					true);


			mDownloadListener.startBGDownloadService(downloadFileData);
			NetworkUtility.storeObjectInDB(downloadFileData);
			if (mHtmlDownloadListener != null)
				mHtmlDownloadListener.onBgDownloadStarted(mUrl);

			mDownloadListener = null;

		} catch (Exception e) {
			if (mHtmlDownloadListener != null)
				mHtmlDownloadListener.onDownloadError(mUrl, e.getMessage());
		}

	}

	/**
	 * Must be called before the thread is started.
	 */
	public void setDownloadListener(IDownloadServiceStartListener listener) {
		mDownloadListener = listener;
	}
}
