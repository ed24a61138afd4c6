// Stand-in for the push SDK's PushManager (not served): keeps what it is given.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public Class<? extends PushService> pushService;
    public Class<? extends GTIntentService> intentService;
    public String alias;
    /** Null until a run sets it, as the push server would give one. */
    public String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends PushService> service) {
        pushService = service;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /**
     * Ignores alias and onlyThis, just clearing the stored alias; the SDK sends an unbind request
     * for the given one.
     */
    public boolean unBindAlias(Context context, String alias, boolean onlyThis) {
        this.alias = null;
        return true;
    }
}
