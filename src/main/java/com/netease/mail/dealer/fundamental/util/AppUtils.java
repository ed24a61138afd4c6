package com.netease.mail.dealer.fundamental.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;

/**
 * Holds the application context given to init, which must run before any other call.
 */
public final class AppUtils {

    private static Context context;

    private AppUtils() {
    }

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Asks the media scanner to add the file, so it shows up in the gallery.
     */
    public static void scanMediaFile(File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean isNotificationAllowed() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
