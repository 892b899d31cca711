/*
 * Builds, posts and cancels the download notifications on one channel. getNotificationBuilder
 * makes a progress builder whose tap opens the downloads tab and whose action sends the download
 * id to VideoDownloadService. The public notify fills that builder with a title, text and percent,
 * notifyFinished posts a completion notice, and cancel removes a notification. Every post and
 * cancel uses the tag NewDownload with an int id, so they address the same notification only when
 * given the same id. On Android O and later, createNotificationChannel must have run for posts on
 * CHANNEL_ID_PRIMARY to appear.
 */
package com.belvitro.hdvideodownloader.downloader.helper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.belvitro.hdvideodownloader.NavigationMainActivity;
import com.belvitro.hdvideodownloader.R;
import com.belvitro.hdvideodownloader.VideoDownloadApplication;
import com.belvitro.hdvideodownloader.VideoDownloadService;
import com.belvitro.hdvideodownloader.downloader.entity.DownloadFileData;

public class DownloadNotificationHelper {




    private static final String NOTIFICATION_TAG = "NewDownload";
    public static final String CHANNEL_ID_PRIMARY = "com.belvitro.hdvideodownloader.downloader.helper.DownloadNotificationHelper";

    /**
     * Returns null when there is no application context or any step throws, so callers must check
     * before use.
     */
    public static NotificationCompat.Builder getNotificationBuilder(int logoIcon, long inId) {
        try{
            Context context = VideoDownloadApplication.getContext();
            if (context == null) return null;
            Resources resource = context.getResources();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and hands it the
            // intent instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(context, NavigationMainActivity.class);
            intent.putExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, R.id.nav_video_download);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID_PRIMARY);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(BitmapFactory.decodeResource(resource, logoIcon))
                    .setNumber(0)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            Intent pauseSpecificIntent = new Intent();
            pauseSpecificIntent.setClass(context, VideoDownloadService.class);
            pauseSpecificIntent.putExtra(VideoDownloadService.DOWNLOAD_ITEM_ID,inId);
            pauseSpecificIntent.putExtra(VideoDownloadService.ACTION_NOTIFICATION_BTN,
                    VideoDownloadService.CANCEL_DOWNLOAD);
            // The request code (int) inId keeps only the low 32 bits of the id, so ids 4294967297
            // and 1 map to the same PendingIntent.
            builder.addAction(
                    android.R.drawable.ic_media_pause,
                    resource.getString(R.string.pause),
                    // one request code a download: with a shared one, FLAG_UPDATE_CURRENT gave
                    // every notification's pause the extras of the newest download
                    PendingIntent.getService(context,
                            (int) inId,  pauseSpecificIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            return builder;
        }
        catch (Exception ex){
            return null;
        }
    }
    /**
     * Posts under the download's own id, so it replaces a progress notification posted with that
     * id. A null item or context, or any exception, leaves nothing posted.
     */
    public static void notifyFinished(DownloadFileData inDData,
            NotificationManager notificationManager) {
        try{
            Context context = VideoDownloadApplication.getContext();
            if(inDData == null || context == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(context, NavigationMainActivity.class);
            intent.putExtra(NavigationMainActivity.INT_EXTRA_CUR_TAB, R.id.nav_video_download);
            Resources resource=context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID_PRIMARY);
            builder.setContentTitle(inDData.getFileName())
                    .setContentText("Finished Download.")
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setLargeIcon(BitmapFactory.decodeResource(resource, inDData.getLogoFileResId()))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true);
            notify(context,builder.build(), (int) inDData.getId(), notificationManager);
        }catch (Exception ignored){

        }
    }

    /**
     * The tag and id together identify the notification: posting the same pair again replaces it,
     * and cancel must use the same pair. An exception from a null manager is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification,
            int inDownloadId,NotificationManager notificationManager) {
        try{
            notificationManager.notify(NOTIFICATION_TAG, inDownloadId, notification);
        }catch (Exception ignored){

        }
    }

    /**
     * Progress is determinate and out of 100. fileName becomes the title and tickerText the ticker.
     * Any failure is swallowed, so the update is dropped.
     */
    public static void notify(NotificationManager notificationManager,
                              String fileName, String contentText, String tickerText,
            int progress, int inDownloadId, NotificationCompat.Builder notificationBuilder) {
        // The passed builder is changed in place, so the title, ticker and text set here carry
        // into later builds from it.
        try{
            Context context = VideoDownloadApplication.getContext();
            notificationBuilder.setContentTitle(fileName)
                    .setTicker(tickerText)
                    .setContentText(contentText)
                    .setProgress(100, progress, false);
            notify(context,notificationBuilder.build(), inDownloadId, notificationManager);
        }catch (Exception ignored){

        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(int inId) {
        // A missing application context throws inside the try, so the cancel is skipped without
        // notice.
        try{
            NotificationManager notificationManager = (NotificationManager) VideoDownloadApplication
                    .getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager!=null) {
                notificationManager.cancel(NOTIFICATION_TAG, inId);
            }
        }catch (Exception ignored){

        }

    }

    /**
     * IMPORTANCE_LOW shows the channel's notifications without sound. Both Exceptions and Errors
     * are swallowed, so a failure leaves no channel and no trace.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context){
        try {
            String name = "Video Download";
            String description = "Status for all video downloads";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_PRIMARY, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }catch (Exception | Error ignored){
        }
    }
}
