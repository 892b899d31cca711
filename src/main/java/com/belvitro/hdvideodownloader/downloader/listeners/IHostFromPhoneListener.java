/*
 * Single callback receiving a sorted map of string hosts to integers.
 */
package com.belvitro.hdvideodownloader.downloader.listeners;

import java.util.SortedMap;

public interface IHostFromPhoneListener {
    void onHostsFromPhone(SortedMap<String,Integer> inHosts);
}
