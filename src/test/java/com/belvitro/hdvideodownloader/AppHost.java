package com.belvitro.hdvideodownloader;

import android.content.ComponentName;
import android.content.Intent;

import com.belvitro.hdvideodownloader.config.DownloaderConfigInfo;
import com.belvitro.hdvideodownloader.downloader.sqlite.DownloadDataSqliteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;

import stubs.server.LocalWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric: Robolectric does not create a service for
 * bindService, so this creates VideoDownloadService and hands its binder to whoever binds it; and
 * it starts the local web server of stubs/ that stands in for the sites and the config host.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Also drops the download database helper, a process-wide single instance that would keep an
     * earlier test's application and database.
     */
    public static VideoDownloadService createDownloadService() {
        ReflectionHelpers.setStaticField(DownloadDataSqliteHelper.class, "smInstance", null);
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), VideoDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), VideoDownloadService.class), name,
                service.onBind(null));
        return service;
    }

    /**
     * Hands what the app gave to startService for VideoDownloadService (also through a pending
     * intent) to that service's onStartCommand, as the system would.
     */
    public static void runStartedServices(VideoDownloadService service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            if (VideoDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Starts the local web server on a free port and points the app's config fetch at it.
     */
    public static LocalWebServer startServer() throws IOException {
        LocalWebServer server = new LocalWebServer();
        server.start(0);
        VideoDownloadApplication.getDefaultPref().edit()
                .putString(DownloaderConfigInfo.CONFIG_URL, server.getBaseUrl() + "/config.json").commit();
        return server;
    }

    /**
     * As after a new process start with this raw config stored (null: none): the app's parsed
     * copy, a static that outlives a Robolectric test, is dropped so the getters read the store.
     */
    public static void storeConfig(String json) throws ReflectiveOperationException {
        VideoDownloadApplication.getDefaultPref().edit().putString("players_supported", json).commit();
        Field cached = DownloaderConfigInfo.class.getDeclaredField("mConfigData");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
