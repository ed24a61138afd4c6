package com.netease.mail.dealer.fundamental.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class PermissionUtils {
    /** 判断是否有READ_PHONE_STATE权限，对Android 6.0 以前版本直接返回true
     * @param context Context
     */
    public static boolean hasPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** 判断是否有权限，对Android 6.0 以前版本直接返回true
     * @param context Context
     * @param permission 权限
     * @return boolean
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below Android 6.0 (M), permissions are granted at install time, so no runtime check is
        // made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty list yields true.
     */
    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }
}
