package com.belvitro.hdvideodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvitro.hdvideodownloader.utils.Utility;

/**
 * Registered by VideoDownloadService for connectivity changes. When the device is online again it
 * starts the service with NETWORK_AVAILABLE_RESUME_DOWNLOAD, which resumes the downloads that
 * stopped for want of a network.
 */
public class NetChangeBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utility.isOnline()) {
            Intent serviceIntent = new Intent(context, VideoDownloadService.class);
            serviceIntent.putExtra(VideoDownloadService.NETWORK_AVAILABLE_RESUME_DOWNLOAD, true);
            context.startService(serviceIntent);
        }
    }
}
