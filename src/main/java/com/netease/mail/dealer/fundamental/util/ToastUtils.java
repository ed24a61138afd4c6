package com.netease.mail.dealer.fundamental.util;

import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(String s) {
        // Shows a short toast using the application context. A new Toast is made on every call.
        Toast.makeText(AppUtils.getContext(), s, Toast.LENGTH_SHORT).show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
