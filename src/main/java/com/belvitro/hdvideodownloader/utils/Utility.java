package com.belvitro.hdvideodownloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.downloader.entity.WebpageVideoSizeData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small static helpers: formatting of sizes, speeds and times, file types and MIME types, views,
 * connectivity, and the server probe that sizes a video found in a web page.
 */
public class Utility {

    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_AUDIO = 2;

    private static final int META_INFO_TIMEOUT = 15 * 1000;

    /**
     * Extensions the platform MIME table may not know (it is empty under some runtimes), in the
     * order used to pick an extension for a content type: the first entry of a type wins.
     */
    private static final Map<String, String> MIME_TYPES = new LinkedHashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("ts", "video/mp2t");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("m3u8", "application/x-mpegurl");
    }

    /**
     * True when a package of that name is installed; false for a null or empty name.
     */
    public static boolean checkPackageInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            VideoDownloadApplication.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * 512 gives "512 B", 1536 gives "1.5 KB", 1572864 gives "1.5 MB". Negative sizes give
     * "0 B".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Bytes per second as "1.5 MB/s".
     */
    public static String formatSpeed(float bytesPerSecond) {
        return formatBytes((long) bytesPerSecond) + "/s";
    }

    /**
     * The folder a download of that content type goes to: audio goes to location/Audio, anything
     * else to the location itself.
     */
    public static String getLocationForContentType(String contentType, String location) {
        if (contentType != null && contentType.trim().toLowerCase(Locale.US).startsWith("audio")) {
            return location + "/Audio";
        }
        return location;
    }

    /**
     * The url's host without a leading "www.", or null when the url has no host.
     */
    public static String getDomainName(String url) {
        if (url == null) {
            return null;
        }
        try {
            String host = Uri.parse(url.trim()).getHost();
            if (host == null) {
                return null;
            }
            host = host.toLowerCase(Locale.US);
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * FILE_TYPE_VIDEO, FILE_TYPE_AUDIO or FILE_TYPE_OTHER, from the name's extension.
     */
    public static int getFileType(String fileName) {
        String mimeType = getMimeType(fileName);
        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                return FILE_TYPE_VIDEO;
            }
            if (mimeType.startsWith("audio/")) {
                return FILE_TYPE_AUDIO;
            }
        }
        return FILE_TYPE_OTHER;
    }

    /**
     * A bitmap drawable per file type (also decoded as the notification's large icon).
     */
    public static int getIconForFileType(int fileType) {
        switch (fileType) {
            case FILE_TYPE_VIDEO:
                return R.drawable.ic_file_video;
            case FILE_TYPE_AUDIO:
                return R.drawable.ic_file_audio;
            default:
                return R.drawable.ic_file_other;
        }
    }

    public static int getInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * -1 when the value is absent or not a number.
     */
    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Asks the server about a media url with a HEAD request (a GET when HEAD is refused). The
     * content type is kept only when it is audio or video; the size is the Content-Length or -1;
     * the file name comes from Content-Disposition. An error status gives neither type nor size;
     * an exception gives null.
     */
    public static WebpageVideoSizeData getMediaMetaInfo(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openMetaConnection(url, "HEAD");
            int responseCode = conn.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                conn.disconnect();
                conn = openMetaConnection(url, "GET");
                responseCode = conn.getResponseCode();
            }
            // any answer but a 2xx (an error, or a redirect to another scheme) tells nothing
            if (responseCode / 100 != 2) {
                return new WebpageVideoSizeData(null, null, -1, null);
            }

            String contentType = conn.getContentType();
            if (contentType != null) {
                contentType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (!contentType.startsWith("video/") && !contentType.startsWith("audio/")) {
                    contentType = null;
                }
            }
            long size = getLong(conn.getHeaderField("content-length"));
            String fileName = getDispositionFileName(conn.getHeaderField("content-disposition"));

            return new WebpageVideoSizeData(contentType, size > 0 ? formatBytes(size) : null,
                    size, fileName);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection openMetaConnection(String url, String method)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(META_INFO_TIMEOUT);
        conn.setReadTimeout(META_INFO_TIMEOUT);
        return conn;
    }

    /**
     * The file name of a Content-Disposition header: filename*=UTF-8''name is preferred over
     * filename="name". Null when there is none.
     */
    private static String getDispositionFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        String plainName = null;
        for (String part : disposition.split(";")) {
            String param = part.trim();
            int eq = param.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = param.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = param.substring(eq + 1).trim();
            if (key.equals("filename*")) {
                int quote = value.indexOf("''");
                try {
                    String charset = quote > 0 ? value.substring(0, quote) : "UTF-8";
                    String name = URLDecoder.decode(quote >= 0 ? value.substring(quote + 2) : value,
                            charset);
                    if (!name.isEmpty()) {
                        return name;
                    }
                } catch (Exception ignored) {
                }
            } else if (key.equals("filename")) {
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (!value.isEmpty()) {
                    plainName = value;
                }
            }
        }
        return plainName;
    }

    /**
     * The MIME type of a path or url from its extension, or null when unknown.
     */
    public static String getMimeType(String path) {
        String extension = getExtension(path);
        if (extension == null) {
            return null;
        }
        String mimeType = null;
        try {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception ignored) {
        }
        return mimeType != null ? mimeType : MIME_TYPES.get(extension);
    }

    /**
     * The extension (without the dot) for a content type such as "video/mp4; codecs=...", or
     * null when unknown.
     */
    static String getExtensionForMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        String extension = null;
        try {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        } catch (Exception ignored) {
        }
        if (extension != null) {
            return extension;
        }
        for (Map.Entry<String, String> entry : MIME_TYPES.entrySet()) {
            if (entry.getValue().equals(mimeType)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The lower-case extension of the last path segment, or null. For a url ("scheme://...") the
     * query and fragment are dropped first; a file name keeps its '?' and '#'.
     */
    static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        if (path.contains("://")) {
            int query = path.indexOf('?');
            if (query >= 0) {
                end = query;
            }
            int fragment = path.indexOf('#');
            if (fragment >= 0 && fragment < end) {
                end = fragment;
            }
        }
        String name = path.substring(0, end);
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 40 gives "40 sec", 150 gives "2 min", 3900 gives "1 hr 5 min"; a negative time gives null.
     */
    public static String getTimeLeftToDownload(int seconds) {
        if (seconds < 0) {
            return null;
        }
        if (seconds < 60) {
            return seconds + " sec";
        }
        if (seconds < 3600) {
            return (seconds / 60) + " min";
        }
        int minutes = (seconds % 3600) / 60;
        return (seconds / 3600) + " hr" + (minutes > 0 ? " " + minutes + " min" : "");
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline() {
        try {
            ConnectivityManager manager = (ConnectivityManager) VideoDownloadApplication
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Shows the text, or hides the view (GONE) when the text is null or empty.
     */
    public static void setTextWithVisibility(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A toast telling that there is no network, posted to the main thread.
     */
    public static void showNetworkError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoDownloadApplication.getContext(),
                        R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
