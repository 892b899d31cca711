/*
 * Orders videos found on a page best first, because a negative result puts o1 ahead. A known size
 * on either side decides, larger first. Otherwise a resolution tag in the name ranks the two, then
 * a /mp4/ or /3gp/ folder in the URL, then an .mp4 name, and finally size again.
 */
package com.belvitro.hdvideodownloader.browser.utils;

import com.belvitro.hdvideodownloader.downloader.entity.VideoInWebpageData;

import java.util.Comparator;

public class WebPageVideoSorter implements Comparator<VideoInWebpageData> {

    @Override
    public int compare(VideoInWebpageData o1, VideoInWebpageData o2) {
        // A null on either side compares as equal to anything.
        if (o1 == null || o2 == null) {
            return 0;
        }
        try {
            String o1Name = o1.getName().toLowerCase();
            String o2Name = o2.getName().toLowerCase();
            // Sizes 5000 and 0 give -1, which puts the 5000 entry first.
            if (o2.getSize() > 0 || o1.getSize() > 0) {
                return o2.getSize() < o1.getSize() ? -1 : o2.getSize() == o1.getSize() ? 0 : 1;
            }

            int o1Val, o2Val;

            // Higher tags rank higher, from 2160p at 12 down to 144p at 5, but the first tag
            // checked wins, so a name holding both "1080p" and "2160p" ranks 10.
            if (o1Name.contains("1080p")) {
                o1Val = 10;
            } else if (o1Name.contains("720p")) {
                o1Val = 9;
            } else if (o1Name.contains("480p")) {
                o1Val = 8;
            } else if (o1Name.contains("360p")) {
                o1Val = 7;
            } else if (o1Name.contains("240p")) {
                o1Val = 6;
            } else if (o1Name.contains("144p")) {
                o1Val = 5;
            } else if (o1Name.contains("1440p")) {
                o1Val = 11;
            } else if (o1Name.contains("2160p")) {
                o1Val = 12;
            } else {
                o1Val = -1;
            }

            if (o2Name.contains("1080p")) {
                o2Val = 10;
            } else if (o2Name.contains("720p")) {
                o2Val = 9;
            } else if (o2Name.contains("480p")) {
                o2Val = 8;
            } else if (o2Name.contains("360p")) {
                o2Val = 7;
            } else if (o2Name.contains("240p")) {
                o2Val = 6;
            } else if (o2Name.contains("144p")) {
                o2Val = 5;
            } else if (o2Name.contains("1440p")) {
                o2Val = 11;
            } else if (o2Name.contains("2160p")) {
                o2Val = 12;
            } else {
                o2Val = -1;
            }

            // Names ending in "_fb.mp4" lose any resolution rank.
            if (o1Name.endsWith("_fb.mp4")) {
                o1Val = -1;
            }

            if (o2Name.endsWith("_fb.mp4")) {
                o2Val = -1;
            }

            // Only when neither name is ranked does the URL folder give 2 for /mp4/ and 1 for
            // /3gp/.
            if (o1Val == -1 && o2Val == -1) {
                String o1Url = o1.getUrl();
                String o2Url = o2.getUrl();
                if (o1Url != null) {
                    if (o1Url.contains("/mp4/")) {
                        o1Val = 2;
                    } else if (o1Url.contains("/3gp/")) {
                        o1Val = 1;
                    }
                }
                if (o2Url != null) {
                    if (o2Url.contains("/mp4/")) {
                        o2Val = 2;
                    } else if (o2Url.contains("/3gp/")) {
                        o2Val = 1;
                    }
                }
            }

            if (o1Val > -1 && o2Val > -1) {
                return Integer.compare(o2Val, o1Val);
            }

            // A ranked entry goes ahead of an unranked one.
            if (o1Val > -1) {
                return -1;
            }

            if (o2Val > -1) {
                return 1;
            }

            if (o2Name.endsWith(".mp4") && !o1Name.endsWith(".mp4")) {
                return 1;
            }

            if (!o2Name.endsWith(".mp4") && o1Name.endsWith(".mp4")) {
                return -1;
            }

        } catch (Exception e) {
            // Any exception, such as a null name, makes the two compare equal.
            return 0;
        }
        // Both sizes here are zero or less, so a size of 0 sorts ahead of -1.
        return o2.getSize() < o1.getSize()
                ? -1 : o2.getSize() == o1.getSize() ? 0 : 1;
    }
}
