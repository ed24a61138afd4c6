package com.netease.mail.dealer.fundamental.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.mail.dealer.fundamental.handler.Preconditions;
import com.netease.mail.dealer.fundamental.log.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 系统信息。
 */

public final class OsUtils {

    private OsUtils() {
    }

    public static String getInstallId(Context context) {
        return loadOrCreateInstallId(context);
    }

    private static String installId = "";

    /**
     * After the first call the cached id is returned. Otherwise the id is read from INSTALL_ID in
     * the files dir. If that is missing or empty, a random UUID is generated and written there.
     * Read and write errors are only logged, so a generated id is still returned for this process
     * even if it was not saved. After a failed read the file is left as it is.
     */
    public static String loadOrCreateInstallId(Context context) {
        Preconditions.checkNotNull(context);

        if (!TextUtils.isEmpty(installId)) {
            return installId;
        }

        // The lock makes concurrent first callers read or create the file one at a time, so a
        // later caller picks up the file an earlier caller wrote.
        synchronized (OsUtils.class) {
            final File saveTo = new File(context.getFilesDir(), "INSTALL_ID");
            boolean readFailed = false;
            try {
                if (saveTo.exists()) {
                    try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(saveTo))) {
                        installId = source.readUtf8();
                    }
                }
            } catch (IOException e) {
                LogManager.error("OsUtils", e);
                readFailed = true;
            }

            try {
                if (TextUtils.isEmpty(installId)) {
                    installId = UUID.randomUUID().toString();
                    if (!readFailed) {
                        try (okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(saveTo))) {
                            sink.writeUtf8(installId).flush();
                        }
                    }
                }
            } catch (IOException e) {
                LogManager.error("OsUtils", e);
            }
        }
        return installId;
    }

    public static boolean isAppInstalled(String packageName) {
        return isAppInstalledAtLeast(packageName, -1);
    }

    /**
     * A minVersionCode of 0 or less skips the version check. Returns false when the package is not
     * installed.
     */
    public static boolean isAppInstalledAtLeast(String packageName, int minVersionCode) {
        try {
            PackageInfo packageInfo = AppUtils.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null
                    && (minVersionCode <= 0 || packageInfo.versionCode >= minVersionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }
}
