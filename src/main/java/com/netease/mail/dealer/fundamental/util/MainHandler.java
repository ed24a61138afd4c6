package com.netease.mail.dealer.fundamental.util;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs r on the main thread after delayMillis milliseconds.
     */
    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}
