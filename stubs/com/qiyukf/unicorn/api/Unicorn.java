// Stand-in for the customer-service SDK's Unicorn (not served): keeps what it was given.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    public static String appKey;
    public static YSFOptions options;
    public static UnicornImageLoader imageLoader;
    public static YSFUserInfo userInfo;
    /** Title and source of the last opened chat. */
    public static String chatTitle;
    public static ConsultSource chatSource;
    /** What setUserInfo answers; a run may set it to false to see the app retry. */
    public static boolean setUserInfoResult = true;

    public static boolean init(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    /**
     * Only records title and source and opens no screen, unlike the SDK, which starts its chat
     * activity.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        chatTitle = title;
        chatSource = source;
    }

    public static boolean setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        callback.onSuccess(null);
        return setUserInfoResult;
    }

    public static void logout() {
        userInfo = null;
    }
}
