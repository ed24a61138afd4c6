/*
 * Starts the push SDK only when the app holds storage and phone-state permissions. initPush checks
 * both, then initializes the SDK with DealerPushService and registers the caller's intent service
 * class to receive its messages.
 */
package com.netease.mail.dealer.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.igexin.sdk.GTIntentService;
import com.netease.mail.dealer.push.service.DealerPushService;

public class PushManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Both arguments are required; a null one raises IllegalArgumentException. Below API 23 the
     * permission results are ignored, because the early return only applies from M onward, so the
     * SDK is always initialized there.
     */
    public void initPush(Context context, Class<? extends GTIntentService> clz){
        if (context == null || clz == null) {
            throw new IllegalArgumentException("context or clz can't be null");
        }

        PackageManager pkgManager = context.getPackageManager();

        // Both checks ask the package manager about this app's own package, so they report what is
        // granted right now without prompting the user.
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneStatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;


        // On API 23 and above, both permissions must already be granted. Otherwise push stays
        // uninitialized and nothing here retries it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!sdCardWritePermission || !phoneStatePermission)) {
            return;
        }
        // The application context is passed so the push SDK does not keep a reference to an
        // Activity.
        com.igexin.sdk.PushManager.getInstance().initialize(context.getApplicationContext(), DealerPushService.class);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), clz);
    }
}
