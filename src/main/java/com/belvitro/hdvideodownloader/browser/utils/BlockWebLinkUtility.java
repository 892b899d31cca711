package com.belvitro.hdvideodownloader.browser.utils;

import android.net.Uri;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.utils.NetworkUtility;
import com.belvitro.hdvideodownloader.utils.Utility;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells ad requests apart by host. The ad-host list (one host a line; "#" starts a comment, and a
 * hosts-file line "0.0.0.0 host" gives its last word) is fetched once on a background thread from
 * DownloaderConfigInfo.getAdBlUrl(). Until it has arrived no url counts as an ad; a failed fetch
 * is tried again on a later check, at most once every RETRY_INTERVAL_MS.
 */
public class BlockWebLinkUtility {
    private static final long RETRY_INTERVAL_MS = 60 * 1000;

    private volatile Set<String> mAdHosts;
    private boolean mIsLoading;
    private long mLastLoadTime;

    /**
     * Starts fetching the list at once when the config turns ad blocking on.
     */
    public BlockWebLinkUtility() {
        if (DownloaderConfigInfo.isShowAdbl()) {
            loadAdHosts();
        }
    }

    /**
     * The url's host without "www." (Utility.getDomainName), null when it has none.
     */
    public static String getDomainName(String url) {
        return Utility.getDomainName(url);
    }

    /**
     * True when the url's host, or a domain it belongs to (ads.example.com belongs to
     * example.com), is in the ad-host list. Called on the WebView's request thread.
     */
    public boolean isAd(String url) {
        Set<String> adHosts = mAdHosts;
        if (adHosts == null) {
            loadAdHosts();
            return false;
        }
        if (url == null || adHosts.isEmpty()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (adHosts.contains(host)) {
            return true;
        }
        // Parent domains, down to the last two labels.
        int dot = host.indexOf('.');
        while (dot >= 0 && host.indexOf('.', dot + 1) > 0) {
            host = host.substring(dot + 1);
            if (adHosts.contains(host)) {
                return true;
            }
            dot = host.indexOf('.');
        }
        return false;
    }

    private synchronized void loadAdHosts() {
        long now = System.currentTimeMillis();
        if (mAdHosts != null || mIsLoading || (mLastLoadTime > 0 && now - mLastLoadTime < RETRY_INTERVAL_MS)) {
            return;
        }
        final String listUrl = DownloaderConfigInfo.getAdBlUrl();
        if (listUrl == null || listUrl.isEmpty()) {
            return;
        }
        mIsLoading = true;
        mLastLoadTime = now;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> hosts = null;
                try {
                    hosts = parseHosts(NetworkUtility.getDataFromServer(listUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (BlockWebLinkUtility.this) {
                    if (hosts != null) {
                        mAdHosts = hosts;
                    }
                    mIsLoading = false;
                }
            }
        }, "AdHostListLoader").start();
    }

    private static Set<String> parseHosts(byte[] body) {
        if (body == null) {
            return null;
        }
        Set<String> hosts = new HashSet<>();
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            int comment = line.indexOf('#');
            if (comment >= 0) {
                line = line.substring(0, comment);
            }
            String[] words = line.trim().split("\\s+");
            String host = words[words.length - 1];
            if (!host.isEmpty()) {
                hosts.add(host.toLowerCase(Locale.ROOT));
            }
        }
        return hosts;
    }
}
