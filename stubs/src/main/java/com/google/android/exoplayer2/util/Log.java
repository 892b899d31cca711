package com.google.android.exoplayer2.util;

/**
 * Stands in for ExoPlayer's logging wrapper (ExoPlayer is not part of this build): hands each
 * message on to {@link android.util.Log}.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
