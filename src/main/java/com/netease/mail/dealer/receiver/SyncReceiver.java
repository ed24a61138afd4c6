package com.netease.mail.dealer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.mail.dealer.appconfig.SyncManager;
import com.netease.mail.dealer.fundamental.log.LogManager;
import com.netease.mail.dealer.fundamental.util.NetworkState;

public class SyncReceiver extends BroadcastReceiver {
    /**
     * -1 means no broadcast has been seen yet. The first broadcast only records the type.
     */
    private static int lastNetType = -1;
    private static boolean notifyPending = false;
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        int currentType = NetworkState.getInstance().getNetType();
        // The first broadcast and the sticky replay delivered at registration only record the
        // current type; they trigger no fetch.
        if ((-1 != lastNetType) && !isInitialStickyBroadcast()) {
            if (notifyPending) {
                LogManager.info("SyncReceiver", "a pending notification is on the way!");
                return;
            }
            // Changes arriving within the 5 second window collapse into one notification. The net
            // type is read again when it fires.
            notifyPending = true;
            LogManager.info("SyncReceiver", "notify changed 5s later");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogManager.info("SyncReceiver", "notify changed");
                        lastNetType = NetworkState.getInstance().getNetType();
                        notifyPending = false;
                        // Config is fetched whenever the state is not 0, which includes the
                        // unknown state 3.
                        if (0 != lastNetType) {
                            SyncManager.INSTANCE.fetchAppConfig();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 5000);
        } else {
            LogManager.info("SyncReceiver", "network state changed, currentType is " + currentType + " preType is " + lastNetType);
            lastNetType = currentType;
        }
    }
}
