package com.netease.mail.dealer.fundamental.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.mail.dealer.fundamental.log.LogManager;

public final class NetworkState {

    private String logTag = "NetConnectivityState";

    private static NetworkState instance = null;

    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    private NetworkState() {
        connectivityManager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Created lazily on first use. The system managers are fetched once, from the application
     * context.
     */
    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    public boolean isConnected() {
        // Only 0 counts as disconnected, so the unknown state 3 is reported as connected.
        return getNetType() != NET_STATE_DISCONNECTED;
    }

    public boolean isWifi() {
        return getNetType() == NET_STATE_WIFI;
    }

    //1:wifi，2:mobile，0:disconnected，3:unknown
    private static final int NET_STATE_WIFI = 1;
    private static final int NET_STATE_MOBILE = 2;
    private static final int NET_STATE_DISCONNECTED = 0;
    private static final int NET_STATE_UNKNOWN = 3;

    /**
     * Returns 0 when there is no connectivity manager or no available, connected active network.
     * Returns 1 for wifi, and 2 for mobile only when phone-state permission is held. Any other
     * case, including mobile without that permission, stays 3.
     */
    public int getNetType() {
        int ret = NET_STATE_UNKNOWN;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    ret = NET_STATE_WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // We don't believe that we can get mobile type before we have android.permission.READ_PHONE_STATE
                    if (telephonyManager != null && PermissionUtils.hasPhonePermission(AppUtils.getContext())) {
                        ret = NET_STATE_MOBILE;
                    }
                }
            } else {
                ret = NET_STATE_DISCONNECTED;
            }
        } else {
            ret = NET_STATE_DISCONNECTED;
        }

        LogManager.info(logTag, "current net type = " + ret);
        return ret;
    }

}
