package com.belvitro.hdvideodownloader.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileBlock;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadDataSqliteHelper;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadSQLiteUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network and file helpers of the download manager: fetching a url's body, creating the target
 * file, downloading one block's byte range into it, naming files and saving a download's state.
 */
public class NetworkUtility {

    /**
     * Size of one download block, 512 KB.
     */
    public static final long BLOCK_SIZE = 524288L;

    /** Connect and read timeout of the download connections, 60 seconds. */
    public static final int TIMEOUT = 60 * 1000;

    private static final int BUFFER_SIZE = 8 * 1024;

    private static final String DEFAULT_FILE_NAME = "video";

    /**
     * The body of a 200 answer, or null for any other status or an error.
     */
    public static byte[] getDataFromServer(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Number of 512 KB blocks for a file of that size: 1,200,000 bytes give 3.
     */
    public static long getBlockCount(long size) {
        if (size <= 0) {
            return 0;
        }
        return (size + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    /**
     * Creates the download's file and returns the name used. The folder is created; characters a
     * file name cannot hold become '_'; a name without a known extension gets the one its content
     * type implies (or, without a content type, the url's). With pickFreeName an existing file is
     * never reused: "a.mp4" becomes "a (1).mp4", "a (2).mp4", ... A known size (> 0) makes the file
     * that long at once. With hide, a ".nomedia" file keeps the folder out of media scans.
     *
     * @throws IOException when the folder or the file cannot be created (the message then holds
     *                     "No such file or directory" for a missing or unwritable folder)
     */
    public static String createNewRandomAccessFile(String location, String fileName, long size,
                                                   boolean pickFreeName, String url,
                                                   String contentType, boolean hide)
            throws IOException {
        File folder = new File(location);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        if (hide) {
            File noMedia = new File(folder, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException ignored) {
                }
            }
        }

        String name = sanitizeFileName(fileName);
        String extension = contentType != null ? Utility.getExtensionForMimeType(contentType)
                : Utility.getExtension(url);
        if (extension != null && isPlainExtension(extension) && !hasExtension(name, extension)) {
            name = name + "." + extension;
        }

        if (pickFreeName) {
            name = getFreeName(folder, name);
        }

        RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw");
        try {
            if (size > 0) {
                file.setLength(size);
            }
        } finally {
            file.close();
        }
        return name;
    }

    /**
     * The name itself when no such file exists in the folder, else the first free "base (n).ext".
     */
    private static String getFreeName(File folder, String name) {
        if (!new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + suffix;
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    private static String sanitizeFileName(String fileName) {
        String name = fileName == null ? ""
                : fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        // a name made only of dots would hide the file or name the folder itself
        if (name.replace(".", "").isEmpty()) {
            return DEFAULT_FILE_NAME;
        }
        return name;
    }

    /**
     * Whether the name already ends with that extension or with another known media/file type
     * ("My page 2.0" has none, "clip.webm" has one).
     */
    private static boolean hasExtension(String name, String extension) {
        return name.toLowerCase().endsWith("." + extension) || Utility.getMimeType(name) != null;
    }

    private static boolean isPlainExtension(String extension) {
        return extension.length() <= 5 && extension.matches("[a-z0-9]+");
    }

    /**
     * Downloads one block's remaining bytes, asking for "Range: bytes=(start + already
     * downloaded)-end" and writing them at that offset of location/fileName. Every read is
     * reported to the block (setProgress) and to the download (notifyProgress).
     * <p>
     * When the download is stopped (or deleted) mid-block, the block goes back to the head of the
     * queue with its progress kept, so a resume continues where it stopped, and it leaves the
     * downloading list. A finished block leaves the downloading list. On an IOException the block
     * is left to the caller, which re-queues it from zero.
     *
     * @throws IOException on a network or file error, a refused range, or a stream that ends before
     *                     the block does
     */
    public static void downloadNetworkData(String url, long start, long end, String location,
                                           String fileName, DownloadFileData data,
                                           DownloadFileBlock block) throws IOException {
        long from = start + block.mDownloadedSize;
        if (from > end) {
            removeDownloading(data, block);
            return;
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Range", "bytes=" + from + "-" + end);

            int responseCode = conn.getResponseCode();
            // A 200 carries the whole file, which is only right for a range starting at 0.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL
                    && !(responseCode == HttpURLConnection.HTTP_OK && from == 0)) {
                throw new IOException("Server answered " + responseCode + " for bytes " + from
                        + "-" + end);
            }

            file = new RandomAccessFile(new File(location, fileName), "rw");
            file.seek(from);
            in = new BufferedInputStream(conn.getInputStream());

            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = end - from + 1;
            while (remaining > 0) {
                if (data.ismIsStopped() || data.isDeleted()) {
                    synchronized (data.getDownloadQueue()) {
                        data.getDownloadQueue().addFirst(block);
                        data.removeDownloading(block);
                    }
                    return;
                }

                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read == -1) {
                    throw new EOFException("Stream ended with " + remaining
                            + " bytes of block " + block.mInBlockNo + " left");
                }
                file.write(buffer, 0, read);
                remaining -= read;

                block.setProgress(read);
                // the block threads share one byte counter
                synchronized (data) {
                    data.notifyProgress(read);
                }
            }

            removeDownloading(data, block);
        } finally {
            closeQuietly(in);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Under the queue lock, the lock under which the block threads mark blocks as downloading.
     */
    private static void removeDownloading(DownloadFileData data, DownloadFileBlock block) {
        synchronized (data.getDownloadQueue()) {
            data.removeDownloading(block);
        }
    }

    /**
     * With a title: the title plus the url's audio or video extension ("My page" and
     * ".../v.mp4?x=1" give "My page.mp4"). Without one: the url's last path segment, decoded
     * (".../a%20b.mp4?x=1" gives "a b.mp4"); "video" for a url without path.
     */
    public static String getFileName(String url, String title) {
        // only a media extension: a page's ".php" or ".html" says nothing about the video
        String extension = Utility.getExtension(url);
        String mimeType = Utility.getMimeType(url);
        if (extension != null && (!isPlainExtension(extension) || mimeType == null
                || !(mimeType.startsWith("video/") || mimeType.startsWith("audio/")
                || mimeType.toLowerCase().contains("mpegurl")))) {
            extension = null;
        }

        if (title != null && !title.trim().isEmpty()) {
            String name = sanitizeFileName(title);
            return extension != null && !hasExtension(name, extension) ? name + "." + extension
                    : name;
        }

        String segment = null;
        try {
            // decoded, with the query and fragment left out
            segment = Uri.parse(url).getLastPathSegment();
        } catch (Exception ignored) {
        }
        if (segment == null || segment.trim().isEmpty()) {
            return DEFAULT_FILE_NAME;
        }
        return sanitizeFileName(segment);
    }

    /**
     * Whether text found in a page (not starting with http) can be turned into a url: no blanks,
     * quotes or markup characters, not a javascript/data/mailto link, and either a path ("/x",
     * "//host/x", "://host/x", or holding "://") or a host with a dot before the path
     * ("host.com/x.mp4"); a bare file name such as "x.mp4" is relative, not a host.
     */
    public static boolean isValidUrlSubstring(String text) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        if (value.isEmpty() || value.matches(".*[\\s\"'<>{}|\\\\^`].*")) {
            return false;
        }
        String lower = value.toLowerCase();
        if (lower.startsWith("javascript:") || lower.startsWith("data:")
                || lower.startsWith("mailto:") || lower.startsWith("about:")) {
            return false;
        }
        int dot = value.indexOf('.');
        return value.startsWith("/") || value.contains("://") || (dot >= 0 && dot < value.indexOf('/'));
    }

    /**
     * Saves the download's state through the shared database helper (insert when it has no id
     * yet, else update). Not locked here: the block threads call it while holding the queue lock,
     * which insertObjectToDB takes too.
     */
    public static void storeObjectInDB(DownloadFileData data) {
        try {
            DownloadSQLiteUtility.insertObjectToDB(data,
                    DownloadDataSqliteHelper.getInstance().getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bytes to the app's cache folder as folder/name (the folder under the cache dir).
     */
    public static void cacheFile(String name, byte[] data, String folder) {
        if (name == null || data == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(VideoDownloadApplication.getContext().getCacheDir(), folder);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(new File(dir, name));
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The bitmap as PNG bytes, or null without one.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
