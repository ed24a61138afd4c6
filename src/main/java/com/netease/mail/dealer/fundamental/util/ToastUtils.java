package com.netease.mail.dealer.fundamental.util;

import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(String s) {
        // Shows a short toast using the application context. A new Toast is made on every call and
        // kept for cancelToast.
        toast = Toast.makeText(AppUtils.getContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
