/*
 * Finds video links in the text of a page's HTML and holds small helpers for the browser's list of
 * found videos. getVideoUrlFromHtml joins two passes. The first takes quoted strings around a
 * direct video extension and resolves them through getProperUrl against the page URL cut at its
 * last slash. The second takes whitespace-free tokens holding a video extension and resolves them
 * through correctUrl. When both come back empty it falls back, through getEmbeddedVideo, to the
 * src of <source> tags and then to any src attribute; links starting with "//", "://" or "/", and
 * bare paths, are made absolute, and only constants are kept between calls.
 */
package com.belvitro.hdvideodownloader.browser.utils;

import android.text.Html;

import com.belvitro.hdvideodownloader.downloader.entity.VideoInWebpageData;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBrowserUtility {


    public static final String IS_SHOW_HELP = "IS_SHOW_HELP";
    /**
     * Colors are ARGB ints with full alpha 0xFF: a light grey for a disabled button and a dark
     * grey for an enabled one.
     */
    public static final int BUTTON_DISABLED_COLOR = 0xFFBDBDBD;
    public static final int BUTTON_ENABLED_COLOR = 0xFF424242;

    /**
     * Opaque ARGB blue for the bookmarked state.
     */
    public static final int BOOKMARKED_COLOR = 0xFF304FFE;

    /**
     * Group 1 is the value of a <source src="..."> written with exactly one space and double
     * quotes; the lazy .*? stops at the first quote that follows.
     */
    private static final String PATTERN_HTML5_VIDEO_SOURCE = "<source src=\"(.*?)\"";
    /**
     * Looser fallback: group 1 is any double-quoted src value, image or script tags included,
     * which getEmbeddedVideo then filters by extension.
     */
    private static final String PATTERN_HTML_SRC = "src=\"(.*?)\"";

    /**
     * Searched as plain substrings, one extension at a time, by getAllDirectEmbededVideo, so a
     * link holding two of them can be found once per extension.
     */
    private static final String[] DIRECT_EMBEDDED_VIDEO = {".mp4", ".flv", ".avi", ".mkv", ".webm", ".wmv", ".m4v", ".mov", ".ogg"};

    /**
     * True only when vinfo has a URL equal, ignoring case, to an entry of links; a null or empty
     * list, a null URL or any exception such as a null vinfo gives false.
     */
    public static boolean isLinkGettingDownloaded(VideoInWebpageData vinfo, ArrayList<String> links) {
        boolean isOK = false;
        try {
            if (links != null && !links.isEmpty()) {
                for (String url : links) {
                    if (vinfo.getUrl() != null && vinfo.getUrl().equalsIgnoreCase(url)) {
                        isOK = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isOK;
    }

    /**
     * These are substring tests, so ".rm" matches inside ".rmvb" and a link counts even when the
     * extension sits mid-path or before a query, as in "a.mp4?t=1".
     */
    private static final String[] VIDEO_FILE_EXTENSIONS = {".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};
    /**
     * Looser markers used only by getEmbeddedVideo; the bare "mp4" accepts any link with those
     * three letters anywhere.
     */
    private static final String[] VIDEO_FILE_MORE_EXTENSIONS = {"_mp4", "_flv", "_rm", "_rmvb", "_wmv", "_avi", "_mkv", "_webm", "mp4"};

    /**
     * Returns on the first extension found; a null url throws NullPointerException.
     */
    public static boolean isVideo(String url) {
        boolean isVideo = false;
        for (String extension : VIDEO_FILE_EXTENSIONS) {
            if (url.contains(extension)) {
                isVideo = true;
                break;
            }
        }
        return isVideo;
    }


    /**
     * Gives the array position of the first entry contained in url, not a string offset: "v.webm"
     * against VIDEO_FILE_EXTENSIONS gives 7, and no match gives -1.
     */
    private static int indexOfExtension(String url, String[] endsWith) {
        int i = -1;
        for (String extension : endsWith) {
            i++;
            if (url.contains(extension)) {
                return i;
            }
        }
        return -1;
    }


    private static ArrayList<String> getAlternateVideoUrls(String html, String[] endWith, String pageUrl) {

        // Because (\S+) is greedy, each match is in practice a whole run of non-space characters,
        // so a token like src="a/b.mp4" arrives as one group, quotes included.
        String REGEX = "((ftp|http|https):\\/\\/)?(\\w+:{0,1}\\w*@)?(\\S+)(:[0-9]+)?(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?";

        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(html);
        int counter = 0;
        ArrayList<String> videoUrls = new ArrayList<>();
        // Caps the scan at 10000 tokens, so a very large page still ends.
        while (matcher.find() && counter < 10000) {
            counter++;
            String group = matcher.group().replace("&amp;", "&");
            // Only the first listed extension found in the token is searched for below; other
            // extensions in the same token are not pulled out.
            int index = indexOfExtension(group, endWith);
            if (index > -1) {
                // Pulls each occurrence of that extension out of the token in turn, at most 1000
                // of them.
                int insideCounter = 0;
                do {
                    insideCounter++;
                    if (insideCounter > 1000) {
                        break;
                    }
                    try {
                        String videoType = endWith[index];
                        int extensionStart = group.indexOf(videoType);
                        String substring = group.substring(0, extensionStart);
                        // The link lies between the last quote before the extension and the first
                        // quote after it. For src="a/b.mp4", extensionStart is 8, the opening quote
                        // is at 4 and the closing quote at 12, giving "a/b.mp4". With no closing
                        // quote, substring throws and the catch ends the loop.
                        String alternateVideo = group.substring(substring.lastIndexOf("\"") + 1, group.indexOf("\"", extensionStart));
                        // A null from correctUrl makes startsWith throw, and the catch ends this
                        // token.
                        alternateVideo = correctUrl(alternateVideo, pageUrl);
                        if (alternateVideo.startsWith("http") && !videoUrls.contains(alternateVideo)) {
                            videoUrls.add(alternateVideo);
                        }
                        // Skips the extension and one more character, usually the closing quote;
                        // in the src="a/b.mp4" case newStart is 13, equal to the length, so the
                        // loop ends.
                        int newStart = extensionStart + videoType.length() + 1;
                        if (group.length() > newStart) {
                            group = group.substring(newStart);
                            if (extensionStart < 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                } while (true);
            }
        }
        return videoUrls;
    }

    private static String correctUrl(String url, String pageUrl) {
        // Turns JSON-style "\/" back into "/" before any prefix test.
        url = unEscapeUrl(url);
        // Links already starting with "http" are returned as they are; others must pass
        // NetworkUtility.isValidUrlSubstring or the result is null.
        if (!url.startsWith("http")) {
            if (NetworkUtility.isValidUrlSubstring(url)) {
                // A link that wraps another absolute URL, as in a query parameter, gives that
                // inner URL when extractEmbeddedUrl finds where it ends.
                if (url.contains("http://") || url.contains("https://")) {
                    String decodedUrl = extractEmbeddedUrl(url);
                    if (decodedUrl != null) {
                        return decodedUrl;
                    }
                }
                if (url.startsWith("//")) {
                    url = "http:" + url;
                } else if (url.startsWith("://")) {
                    url = "http" + url;
                } else if (url.startsWith("/")) {
                    url = getSiteUrl(pageUrl) + url;
                } else {
                    url = "http://" + url;
                }
            } else {
                return null;
            }
        }
        return url;
    }

    private static String unEscapeUrl(String url) {
        // Each replaceAll pass, whose regex matches a backslash followed by a slash, strips one
        // level, so "\\/" takes two passes; 20 passes at most.
        int counter = 0;
        while (url.contains("\\/") && counter < 20) {
            counter++;
            url = url.replaceAll("\\\\/", "/");
        }
        return url;
    }

    private static String extractEmbeddedUrl(String url) {
        int https = url.indexOf("https://") == -1 ? url.indexOf("http://") : url.indexOf("https://");
        if (https > -1) {
            int end = url.indexOf("&quot;", https);
            end = end == -1 ? url.indexOf("'", https) : end;
            if (end > -1) {
                return url.substring(https, end);
            }
        }
        return null;
    }

    private static String getBaseUrl(String url) {
        String baseUrl = "";
        try {
            int baseUrlIndex = url.lastIndexOf("/");
            if (baseUrlIndex > -1) {
                baseUrl = url.substring(0, baseUrlIndex);
            }
        } catch (Exception e) {
        }
        return baseUrl;
    }

    /**
     * The scheme://host[:port] of url, to which a link starting with a single "/" is joined.
     */
    private static String getSiteUrl(String url) {
        // A malformed URL gives "", which leaves the link root-relative, such as "/v.mp4".
        try {
            URL aURL = new URL(url);
            return aURL.getProtocol() + "://" + aURL.getAuthority();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Group 1 of regex is the candidate, and it is kept only when it carries a video extension or
     * marker and correctUrl makes a link of it; each link is kept once.
     */
    private static ArrayList<String> getEmbeddedVideo(String html, String regex, String pageUrl) {
        ArrayList<String> videoUrls = new ArrayList<>();
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                // Entity-escaped ampersands are restored before the extension test and before the
                // duplicate check.
                String url = matcher.group(1).replace("&amp;", "&");
                if (indexOfExtension(url, VIDEO_FILE_MORE_EXTENSIONS) > -1 || isVideo(url)) {
                    url = correctUrl(url, pageUrl);
                    // correctUrl returns null for strings NetworkUtility rejects, and those are
                    // dropped.
                    if (url != null && !videoUrls.contains(url)) {
                        videoUrls.add(url);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoUrls;
    }

    public static ArrayList<String> getVideoUrlFromHtml(String html, String pageUrl) {
        // This pass resolves relative links against the page URL cut at its last slash, while the
        // later passes use the full page URL.
        ArrayList<String> videoUrls = getAllDirectEmbededVideo(html, DIRECT_EMBEDDED_VIDEO, getBaseUrl(pageUrl));
        ArrayList<String> altUrls = getAlternateVideoUrls(html, VIDEO_FILE_EXTENSIONS, pageUrl);
        // The lists are joined without a duplicate check, so a link found by both passes appears
        // twice.
        if (altUrls != null && !altUrls.isEmpty()) {
            videoUrls.addAll(altUrls);
        }
        // The src-attribute patterns run only when both passes found nothing, and the generic src
        // pattern runs only when <source> tags also gave nothing.
        if (videoUrls.isEmpty()) {
            videoUrls = getEmbeddedVideo(html, PATTERN_HTML5_VIDEO_SOURCE, pageUrl);
            if (videoUrls.isEmpty()) {
                videoUrls = getEmbeddedVideo(html, PATTERN_HTML_SRC, pageUrl);
            }
        }
        return videoUrls;
    }

    private static ArrayList<String> getAllDirectEmbededVideo(String html, String[] extentions, String baseUrl) {
        ArrayList<String> videoUrls = new ArrayList<>();
        try {
            // Each extension restarts from the full HTML and is followed through at most 100
            // occurrences.
            for (String extension : extentions) {
                String remainingHtml = html;
                int hitCount = 0;
                do {
                    if (remainingHtml == null || remainingHtml.isEmpty()) {
                        break;
                    }
                    hitCount++;
                    if (hitCount > 100) {
                        break;
                    }
                    int extensionStart = remainingHtml.indexOf(extension);
                    if (extensionStart > -1) {
                        // For <video src="/v/a.mp4">, the extension is at 16 and the closing quote
                        // at 20; the last double quote before it is at 11, which gives "/v/a.mp4".
                        int doubleQuoteEnd = remainingHtml.indexOf("\"", extensionStart);
                        int singleQuoteEnd = remainingHtml.indexOf("'", extensionStart);
                        // When both quote kinds follow, the nearer one is taken as the closing
                        // quote, and the link starts after the last quote of that same kind.
                        if (doubleQuoteEnd > -1 && singleQuoteEnd > -1) {
                            if (doubleQuoteEnd < singleQuoteEnd) {
                                String urlSub = remainingHtml.substring(0, doubleQuoteEnd);
                                // remainingHtml keeps the closing quote, which comes after the
                                // extension, so the next indexOf always moves forward.
                                remainingHtml = remainingHtml.substring(doubleQuoteEnd);
                                // Without an opening quote of that kind, this occurrence is
                                // skipped but the scan goes on.
                                int qouteBegin = urlSub.lastIndexOf("\"");
                                if (qouteBegin > -1) {
                                    String extractedUrlLink = urlSub.substring(qouteBegin + 1, doubleQuoteEnd);
                                    addExtractedUrlToList(videoUrls, extractedUrlLink.trim(), baseUrl, extension);
                                }
                            } else {
                                String urlSub = remainingHtml.substring(0, singleQuoteEnd);
                                remainingHtml = remainingHtml.substring(singleQuoteEnd);
                                int qouteBegin = urlSub.lastIndexOf("'");
                                if (qouteBegin > -1) {
                                    String extractedUrlLink = urlSub.substring(qouteBegin + 1, singleQuoteEnd);
                                    addExtractedUrlToList(videoUrls, extractedUrlLink.trim(), baseUrl, extension);
                                }
                            }
                        } else if (doubleQuoteEnd > -1) {
                            String urlSub = remainingHtml.substring(0, doubleQuoteEnd);
                            remainingHtml = remainingHtml.substring(doubleQuoteEnd);
                            int qouteBegin = urlSub.lastIndexOf("\"");
                            if (qouteBegin > -1) {
                                String extractedUrlLink = urlSub.substring(qouteBegin + 1, doubleQuoteEnd);
                                addExtractedUrlToList(videoUrls, extractedUrlLink.trim(), baseUrl, extension);
                            }
                        } else if (singleQuoteEnd > -1) {
                            String urlSub = remainingHtml.substring(0, singleQuoteEnd);
                            remainingHtml = remainingHtml.substring(singleQuoteEnd);
                            int qouteBegin = urlSub.lastIndexOf("'");
                            if (qouteBegin > -1) {
                                String extractedUrlLink = urlSub.substring(qouteBegin + 1, singleQuoteEnd);
                                addExtractedUrlToList(videoUrls, extractedUrlLink.trim(), baseUrl, extension);
                            }
                        } else {
                            // An extension with no quote anywhere after it ends the scan for that
                            // extension.
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }
        } catch (Exception | Error e) {
        }
        // Any exception or error stops all remaining scanning, and the links gathered so far are
        // still returned.
        return videoUrls;
    }

    /**
     * Links still holding ';' or '<' after being made absolute are entity-decoded with
     * Html.fromHtml, turning "&amp;" into "&". Null results are dropped.
     */
    private static void addExtractedUrlToList(ArrayList videoUrls, String extractedUrlLink, String baseUrl, String extension) {
        try {
            String finalExtractedUrlString;
            // getProperUrl gives null for a relative link that does not end with the extension,
            // and such links are not added.
            String properUrl = getProperUrl(extractedUrlLink, baseUrl, extension);
            if (properUrl != null) {
                finalExtractedUrlString = unEscapeUrl(properUrl);
            } else {
                finalExtractedUrlString = properUrl;
            }
            if (finalExtractedUrlString != null) {
                if (finalExtractedUrlString.contains(";") || finalExtractedUrlString.contains("<")) {
                    String decodedUrl = getDecodedUrl(finalExtractedUrlString);
                    if (decodedUrl != null) {
                        videoUrls.add(decodedUrl);
                    }
                } else {
                    videoUrls.add(finalExtractedUrlString);
                }
            }
        } catch (Exception e) {
        }
    }

    private static String getProperUrl(String extractedUrlLink, String baseUrl, String extension) {
        // Anything starting with "http" is kept even when the extension is mid-link; every other
        // form must end exactly with the extension, so "/v.mp4?t=1" is dropped.
        if (extractedUrlLink.startsWith("http")) {
            return extractedUrlLink;
        }
        if (extractedUrlLink.startsWith("//")) {
            if (extractedUrlLink.endsWith(extension)) {
                extractedUrlLink = "http:" + extractedUrlLink;
            } else {
                extractedUrlLink = null;
            }
        } else if (extractedUrlLink.startsWith("://")) {
            if (extractedUrlLink.endsWith(extension)) {
                extractedUrlLink = "http" + extractedUrlLink;
            } else {
                extractedUrlLink = null;
            }
        } else if (extractedUrlLink.startsWith("/")) {
            // A root-relative link takes only the scheme and host from the base URL.
            if (extractedUrlLink.endsWith(extension)) {
                extractedUrlLink = getSiteUrl(baseUrl) + extractedUrlLink;
            } else {
                extractedUrlLink = null;
            }
        } else if (extractedUrlLink.endsWith(extension)) {
            extractedUrlLink = baseUrl + "/" + extractedUrlLink;
        } else {
            extractedUrlLink = null;
        }
        return extractedUrlLink;
    }

    private static String getDecodedUrl(String actualUrl) {
        String decodedUrl;
        try {
            // Html.fromHtml parses the text as HTML, so entities such as "&amp;" are decoded and
            // text after '<' may be taken as markup; any exception gives null.
            decodedUrl = Html.fromHtml(actualUrl).toString();
        } catch (Exception e) {
            decodedUrl = null;
        }
        return decodedUrl;
    }

    public static void removeAllSpecialUrl(ArrayList<VideoInWebpageData> videoList, String pageUrl) {
        try {
            // Filtering happens only on pages whose domain contains "google" or "youtube";
            // elsewhere the list is left as it is.
            String domainName = Utility.getDomainName(pageUrl);
            if (domainName != null && (domainName.contains("google") || domainName.contains("youtube"))) {
                for (int i = 0; i < videoList.size(); i++) {
                    VideoInWebpageData data = videoList.get(i);
                    // A null entry URL throws, and the catch stops filtering, which leaves later
                    // entries in place.
                    if (data.getUrl().contains("google") || data.getUrl().contains("youtube")) {
                        videoList.remove(data);
                        // Stepping back keeps the element that slid into index i from being
                        // skipped.
                        i--;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private String getUrlHost(String url) {
        String host;
        try {
            URL aURL = new URL(url);
            host = aURL.getHost();
            if (!host.startsWith("http")) {
                host = "http://" + host;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            host = "";
        }
        return host;
    }

    /**
     * Keeps, in order, the entries that start with "http"; a null entry throws
     * NullPointerException.
     */
    private ArrayList<String> checkHasValidUrl(ArrayList<String> urlArrayList) {
        ArrayList<String> outLst = new ArrayList<>();
        for (int i = 0; i < urlArrayList.size(); i++) {
            String url = urlArrayList.get(i);
            if (url.startsWith("http")) {
                outLst.add(url);
            }
        }
        return outLst;
    }
}
