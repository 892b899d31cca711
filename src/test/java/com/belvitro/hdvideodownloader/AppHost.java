package com.belvitro.hdvideodownloader;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric, which does not create a service for bindService:
 * creates VideoDownloadService and hands its binder to whoever binds it.
 */
public final class AppHost {

    private AppHost() {
    }

    public static VideoDownloadService createDownloadService() {
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), VideoDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), VideoDownloadService.class), name,
                service.onBind(null));
        return service;
    }
}
